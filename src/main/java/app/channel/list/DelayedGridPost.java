package app.channel.list;

import androidx.leanback.widget.VerticalGridView;

/**
 * Deferred focus step on a leanback grid of TvFocusNavigator: kind 0 and 1 re-check the top and
 * bottom after fast repeated keys, 2 and 3 focus the first and last attached row.
 */
public final class DelayedGridPost implements Runnable {
    public final VerticalGridView gridView;
    public final String sectionName;
    public final int kind;

    public DelayedGridPost(VerticalGridView gridView, String sectionName, int kind) {
        this.gridView = gridView;
        this.sectionName = sectionName;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: TvFocusNavigator.guardGridTop(gridView, sectionName); break;
            case 1: TvFocusNavigator.guardGridBottom(gridView, sectionName); break;
            case 2: TvFocusNavigator.guardFirstGridChild(gridView, sectionName); break;
            case 3: TvFocusNavigator.guardLastGridChild(gridView, sectionName); break;
        }
    }
}
