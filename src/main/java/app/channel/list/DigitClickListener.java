/*
 * Click handler for one digit key of the Settings PIN dialog. It forwards its fixed digit, the
 * dialog's shared state and the clicked view to SettingsFragment.forwardHandlePinDigit. Every key
 * of the dialog gets the same stage array, buffers and dot views, so a digit typed on any key
 * lands in the same state.
 */
package app.channel.list;

import android.view.View;

import com.studio.unionp2br.ui.fragments.SettingsFragment;

/**
 * A digit key of the Settings PIN dialog: hands its digit and the dialog's shared state to the
 * fragment.
 */
public final class DigitClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    /**
     * Held as an array so all keys share one stage value by reference.
     */
    public final int[] stage;
    /**
     * Shared buffers: the current, new and confirm entries each collect their digits across
     * clicks.
     */
    public final StringBuilder currentPassword;
    public final String digit;
    public final View[] currentDots;
    public final View newSection;
    public final StringBuilder newPassword;
    public final View[] newDots;
    public final View confirmSection;
    public final StringBuilder confirmPassword;
    public final View[] confirmDots;

    public DigitClickListener(SettingsFragment fragment, int[] stage, StringBuilder currentPassword, String digit,
                              View[] currentDots, View newSection, StringBuilder newPassword, View[] newDots,
                              View confirmSection, StringBuilder confirmPassword, View[] confirmDots) {
        this.fragment = fragment;
        this.stage = stage;
        this.currentPassword = currentPassword;
        this.digit = digit;
        this.currentDots = currentDots;
        this.newSection = newSection;
        this.newPassword = newPassword;
        this.newDots = newDots;
        this.confirmSection = confirmSection;
        this.confirmPassword = confirmPassword;
        this.confirmDots = confirmDots;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed on last.
        SettingsFragment.forwardHandlePinDigit(fragment, stage, currentPassword, digit, currentDots, newSection,
                newPassword, newDots, confirmSection, confirmPassword, confirmDots, v);
    }
}
