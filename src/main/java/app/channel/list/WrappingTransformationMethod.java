/*
 * Decorates another TransformationMethod so text shown in a view gets emoji spans, and passes
 * focus changes through to the inner method.
 */
package app.channel.list;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * Runs the wrapped transformation, if any, and then replaces emoji in its result with
 * EmojiCompat's spans once EmojiCompat has loaded.
 */
public final class WrappingTransformationMethod implements TransformationMethod {
    public final TransformationMethod wrapped;

    public WrappingTransformationMethod(TransformationMethod wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // In the layout editor the source comes back untouched, and even the wrapped method is
        // skipped.
        if (view.isInEditMode()) {
            return source;
        }
        CharSequence text = this.wrapped != null ? this.wrapped.getTransformation(source, view) : source;
        // Until EmojiCompat is configured and has finished loading, the text is returned
        // unprocessed, and a null result from the wrapped method is passed through.
        if (text != null && EmojiCompat.isConfigured()
                && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return EmojiCompat.get().process(text);
        }
        return text;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        // With no wrapped method, focus changes are ignored.
        if (this.wrapped != null) {
            this.wrapped.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }
}
