package app.channel.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Layout params with row and column position, edge-row flags, and pending-scroll and dirty
 * markers.
 */
public final class FlowLayoutParams
        extends ViewGroup.MarginLayoutParams {

    public int rowIndex;
    public int columnIndex;

    public boolean isLastRow;
    public boolean isFirstRow;

    public boolean hasPendingScroll;

    public boolean isDirty;

    /**
     * Class constructor.
     *
     * @param width  width
     * @param height height
     */
    public FlowLayoutParams(final int width, final int height) {
        super(width, height);
    }

    /**
     * Class constructor.
     *
     * @param context context
     * @param attrs   attributes
     */
    public FlowLayoutParams(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Class constructor.
     *
     * @param source source
     */
    public FlowLayoutParams(final ViewGroup.LayoutParams source) {
        super(source);
    }
}
