package app.channel.list;

import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Makes drawables ready to be tinted.
 */
public final class DrawableTintUtils {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private static final int[] EMPTY_STATE = {};

    private DrawableTintUtils() {
    }

    /**
     * On API 21 a VectorDrawable only takes its tint after a state change, so the state is changed
     * and set back.
     */
    public static void prepareDrawable(Drawable drawable) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && "android.graphics.drawable.VectorDrawable".equals(drawable.getClass().getName())) {
            int[] state = drawable.getState();
            drawable.setState(state == null || state.length == 0 ? CHECKED_STATE : EMPTY_STATE);
            drawable.setState(state);
        }
    }
}
