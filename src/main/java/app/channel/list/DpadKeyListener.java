/*
 * Key listener that sends each event to one of four static LiveChannelNavigator handlers, picked
 * by the variant fixed at construction, and returns that handler's result as the consumed flag.
 */
package app.channel.list;

import android.view.KeyEvent;
import android.view.View;

public final class DpadKeyListener implements View.OnKeyListener {
    public final int variant;
    public final LiveChannelNavigator target;

    public DpadKeyListener(LiveChannelNavigator target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (this.variant) {
            case 0:
                return LiveChannelNavigator.handleBackFromCategoryFor(this.target, v, keyCode, event);
            case 1:
                return LiveChannelNavigator.handleRightKeyFor(this.target, v, keyCode, event);
            case 2:
                return LiveChannelNavigator.handleDpadKeyFor(this.target, v, keyCode, event);
            // Every variant other than 0, 1 or 2 falls to the left-key handler.
            default:
                return LiveChannelNavigator.handleLeftKeyFor(this.target, v, keyCode, event);
        }
    }
}
