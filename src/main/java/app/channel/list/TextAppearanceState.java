package app.channel.list;

import android.graphics.Typeface;

/**
 * The font of a text appearance: its typeface once loaded, the text style to apply to it, and
 * whether loading has finished.
 */
public final class TextAppearanceState {
    public final int textStyle;
    public Typeface font;
    public boolean fontResolved;

    public TextAppearanceState(int textStyle) {
        this.textStyle = textStyle;
    }
}
