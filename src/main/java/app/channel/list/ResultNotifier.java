package app.channel.list;

/**
 * One class serves work posted by several screens: kind picks the static bridge on target that
 * it calls, each screen adding its own kinds.
 */
public final class ResultNotifier implements Runnable {
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public ResultNotifier(Object target, Object first, Object second, Object third, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            // Live tab: channel loader (ChannelLoader)
            case 5: ChannelLoader.runFetchChannels((ChannelLoader) target, (String) first, (String) second, (String) third); break;
            // Live player: silent re-login on the executor (TvCorePlayer)
            case 6: com.studio.unionp2br.player.TvCorePlayer.invokeSubmitLogin((com.studio.unionp2br.player.TvCorePlayer) target, (String) first, (String) second, (String) third); break;
            // VOD tab: the fourth PIN digit submits (MovieListPresenter)
            case 4: MovieListPresenter.relaySubmitPassword((MovieListPresenter) target, (StringBuilder) first, (androidx.appcompat.app.AlertDialog) second, (String) third); break;
        }
    }
}
