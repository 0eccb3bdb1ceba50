/*
 * Captures a LiveFragment media task for one channel and its stream URL and quality, so it can be
 * posted and run later. Type 0 plays the stream, and every other value reinitializes the player and
 * then plays it; both receive the same captured arguments.
 */
package app.channel.list;

import com.studio.unionp2br.ui.fragments.live.LiveFragment;

public final class RetryRunnable implements Runnable {
    public final LiveFragment fragment;
    public final String mediaId;
    public final Channel item;
    public final String categoryId;
    public final int type;

    /**
     * The parameter order differs from the call order: the item comes before mediaId here, while
     * both static tasks take the item first and then the two ids.
     */
    public RetryRunnable(LiveFragment liveFragment, Channel mediaItem, String mediaId, String categoryId, int type) {
        this.type = type;
        this.fragment = liveFragment;
        this.item = mediaItem;
        this.mediaId = mediaId;
        this.categoryId = categoryId;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                LiveFragment.runMediaItemTask(this.fragment, this.item, this.mediaId, this.categoryId);
                return;
            default:
                LiveFragment.runMediaItemRetryTask(this.fragment, this.item, this.mediaId, this.categoryId);
                return;
        }
    }
}
