/*
 * Keeps two indicator views in step with a list's scroll position: each onScroll hands the list
 * and both views to ScrollHelper.updateScrollIndicators and ignores the position counts.
 */
package app.channel.list;

import android.view.View;
import android.widget.AbsListView;

public final class ScrollListener implements AbsListView.OnScrollListener {
    public final View upIndicator;
    public final View downIndicator;

    public ScrollListener(View upIndicator, View downIndicator) {
        this.upIndicator = upIndicator;
        this.downIndicator = downIndicator;
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ScrollHelper.updateScrollIndicators(absListView, this.upIndicator, this.downIndicator);
    }

    /**
     * Scroll state changes need no work here, because onScroll already fires while the list moves.
     */
    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }
}
