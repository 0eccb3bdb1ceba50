/*
 * Listener for a caption swap animation on a CategoryViewState. At start it shows the incoming
 * secondView fully transparent. At end it records the new caption state on the owner, hides the
 * outgoing firstView and returns secondView to opaque and unshifted. Either view may be null, and
 * that view's step is then skipped.
 */
package app.channel.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

public final class TextSwapAnimatorListener extends AnimatorListenerAdapter {
    public final CategoryViewState owner;
    public final int visibilityState;
    public final TextView firstView;
    public final int mode;
    public final TextView secondView;

    public TextSwapAnimatorListener(CategoryViewState owner, int visibilityState, TextView firstView, int mode, TextView secondView) {
        super();
        this.owner = owner;
        this.visibilityState = visibilityState;
        this.firstView = firstView;
        this.mode = mode;
        this.secondView = secondView;
    }

    public final void onAnimationEnd(Animator animator) {
        int i = this.visibilityState;
        CategoryViewState categoryViewState = this.owner;
        // Clearing captionAnimator tells the owner that no caption animation is held any more.
        categoryViewState.displayedCaption = i;
        categoryViewState.captionAnimator = null;
        TextView textView = this.firstView;
        if (textView != null) {
            // INVISIBLE hides the view but keeps its layout space.
            textView.setVisibility(View.INVISIBLE);
            // In mode 1 the owner's captionTextView text is cleared as well, but only when
            // firstView is non-null.
            if (this.mode == 1) {
                TextView textView2 = categoryViewState.captionTextView;
                if (textView2 != null) {
                    textView2.setText(null);
                }
            }
        }
        TextView textView3 = this.secondView;
        if (textView3 != null) {
            // Resetting translation and alpha here leaves secondView at rest even if the animation
            // was cut short.
            textView3.setTranslationY(0.0f);
            textView3.setAlpha(1.0f);
        }
    }

    public final void onAnimationStart(Animator animator) {
        TextView textView = this.secondView;
        if (textView != null) {
            // Alpha 0 keeps the view laid out but unseen when the animation begins.
            textView.setVisibility(View.VISIBLE);
            textView.setAlpha(0.0f);
        }
    }
}
