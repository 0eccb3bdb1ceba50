/*
 * Carries the fragment, two PIN StringBuilders and two View arrays to a later run. Both kinds pass
 * them to their SettingsFragment bridge in the same order. Any kind other than 0 or 1 does
 * nothing.
 */
package app.channel.list;

import android.view.View;

import com.studio.unionp2br.ui.fragments.SettingsFragment;

/**
 * Delayed steps of the Settings PIN dialog: kind 0 compares the new PIN with its confirmation,
 * kind 1 clears both entries after a mismatch.
 */
public final class DelayedUpdateTask implements Runnable {
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    /**
     * The argument order fixes the casts in run: first and second must be StringBuilder and third
     * and fourth View[], or run throws ClassCastException.
     */
    public DelayedUpdateTask(Object target, Object first, Object second, Object third, Object fourth, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: SettingsFragment.forwardCheckNewPinMatch((SettingsFragment) target, (StringBuilder) first, (StringBuilder) second, (View[]) third, (View[]) fourth); break;
            case 1: SettingsFragment.forwardResetPin((SettingsFragment) target, (StringBuilder) first, (StringBuilder) second, (View[]) third, (View[]) fourth); break;
        }
    }
}
