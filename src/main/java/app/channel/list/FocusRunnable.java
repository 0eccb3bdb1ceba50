package app.channel.list;

import com.studio.unionp2br.ui.activities.EpisodeActivity;

/**
 * Focus work the episode screen posts until its list is laid out: 0 focuses the first row, 1
 * refreshes the rows and count after the player returns, any other kind focuses the list.
 */
public final class FocusRunnable implements Runnable {
    public final EpisodeActivity activity;
    public final int kind;

    public FocusRunnable(EpisodeActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: EpisodeActivity.forwardFocusFirstItem(activity); break;
            case 1: EpisodeActivity.forwardRefreshAdapters(activity); break;
            default: EpisodeActivity.forwardRequestListFocus(activity); break;
        }
    }
}
