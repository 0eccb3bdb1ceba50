/*
 * Defers one of several focus or scroll operations on a RecyclerView. The view and an integer
 * action code are captured at construction, and run dispatches the code to a static helper. Codes
 * 0 to 5 go to TvFocusNavigator and 6 to 11 go to FocusUtils. Every other value, negatives
 * included, goes to LiveFragment.callScrollToTop.
 */
package app.channel.list;

import androidx.recyclerview.widget.RecyclerView;

import com.studio.unionp2br.ui.fragments.live.LiveFragment;

public final class DelayedGridFocus implements Runnable {
    public final int action;
    public final RecyclerView view;

    public DelayedGridFocus(final RecyclerView view, final int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {
        // The fallback is a default branch rather than a checked code, so any unrecognised action
        // scrolls to the top instead of failing. Keep these codes in step with the code that
        // constructs this object.
        switch (action) {
            // ==========================================
            // DELAYED ACTIONS FOR TvFocusNavigator
            // ==========================================
            case 0 -> TvFocusNavigator.guardLastVodList(view);
            case 1 -> TvFocusNavigator.guardFirstCategories(view);
            case 2 -> TvFocusNavigator.guardLastCategories(view);
            case 3 -> TvFocusNavigator.guardFirstChannelsIfIdle(view);
            case 4 -> TvFocusNavigator.guardFirstChannels(view);
            case 5 -> TvFocusNavigator.guardFirstVodList(view);

            // ==========================================
            // DELAYED ACTIONS FOR FocusUtils
            // ==========================================
            case 6 -> FocusUtils.focusLastChildQuietly(view);
            case 7 -> FocusUtils.focusFirstChildSafely(view);
            case 8 -> FocusUtils.focusLastChildSafely(view);
            case 9 -> FocusUtils.focusFirstChildDirectly(view);
            case 10 -> FocusUtils.focusLastChildDirectly(view);
            case 11 -> FocusUtils.focusFirstChildOnEdge(view);

            // ==========================================
            // DELAYED ACTIONS FOR LiveFragment
            // ==========================================
            default -> LiveFragment.callScrollToTop(view);
        }
    }
}
