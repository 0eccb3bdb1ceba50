/*
 * Animator listener that calls end() on an animation whenever it is cancelled.
 */
package app.channel.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class EndOnCancelListener extends AnimatorListenerAdapter {
    @Override
    public final void onAnimationCancel(Animator animator) {
       animator.end();
    }
 }
