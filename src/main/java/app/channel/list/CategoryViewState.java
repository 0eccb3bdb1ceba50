package app.channel.list;

import android.animation.Animator;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The caption shown under a text input layout: the caption state on display, the text view that
 * shows it and the animation that swaps it, while one runs.
 */
public final class CategoryViewState {
    public final TextInputLayout inputLayout;
    public int displayedCaption;
    public Animator captionAnimator;
    public TextView captionTextView;

    public CategoryViewState(TextInputLayout inputLayout) {
        this.inputLayout = inputLayout;
    }
}
