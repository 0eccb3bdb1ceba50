package app.channel.list;

import com.studio.unionp2br.ui.fragments.live.LiveFragment;

/**
 * Hands clicks of the Live tab's category, date and programme rows to the fragment: the adapters
 * call the matching method on host.
 */
public final class ActionCallback implements EpgAdapter.ClickListener {
    public final LiveFragment host;

    public ActionCallback(LiveFragment host) {
        this.host = host;
    }
}
