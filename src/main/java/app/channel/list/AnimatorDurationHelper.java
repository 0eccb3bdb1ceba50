/*
 * Stateless singleton that returns an AnimatorSet's total duration, after passing the set and its
 * parameter name to Checks.requireNotNull.
 */
package app.channel.list;

import android.animation.AnimatorSet;

public final class AnimatorDurationHelper {
    public static final AnimatorDurationHelper INSTANCE = new AnimatorDurationHelper();

    private AnimatorDurationHelper() {
    }

    public final long getTotalDuration(final AnimatorSet animatorSet) {
        Checks.requireNotNull("animatorSet", animatorSet);
        return animatorSet.getTotalDuration();
    }
}
