package app.channel.list;

import com.studio.unionp2br.ui.fragments.live.LiveFragment;

import java.util.function.Consumer;

/**
 * The channel list's two row callbacks: kind 0 plays the channel, kind 1 follows a favourite
 * toggled on the row.
 */
public final class ItemClickListener implements Consumer<Channel> {
    public final LiveFragment host;
    public final int kind;

    public ItemClickListener(LiveFragment host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void accept(Channel channel) {
        switch (kind) {
            case 0: host.onChannelSelected(channel); break;
            case 1: host.toggleFavorite(channel); break;
        }
    }
}
