package app.channel.list;

import android.view.View;

import com.studio.unionp2br.ui.fragments.SettingsFragment;

/**
 * The keypad's click listener of two screens: a digit key of the VOD parental prompt
 * (MovieListPresenter) and the save key of the Settings PIN dialog. Each constructor fixes the
 * kind, and onClick calls the matching static bridge on target.
 */
public final class SaveClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public SaveClickListener(MovieListPresenter target, Object entered, Object digit, Object dots,
                             Object dialog, Object category) {
        this(0, target, entered, digit, dots, dialog, category);
    }

    public SaveClickListener(SettingsFragment target, Object stage, Object confirmPassword,
                             Object currentPassword, Object newPassword, Object dialog) {
        this(1, target, stage, confirmPassword, currentPassword, newPassword, dialog);
    }

    private SaveClickListener(int kind, Object target, Object first, Object second, Object third,
                              Object fourth, Object fifth) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 1: SettingsFragment.forwardSavePinIfReady((SettingsFragment) target, (int[]) first, (StringBuilder) second, (StringBuilder) third, (StringBuilder) fourth, (androidx.appcompat.app.AlertDialog) fifth, v); break;
            case 0: MovieListPresenter.relayAppendDigit((MovieListPresenter) target, (StringBuilder) first, (String) second, (View[]) third, (androidx.appcompat.app.AlertDialog) fourth, (String) fifth, v); break;
        }
    }
}
