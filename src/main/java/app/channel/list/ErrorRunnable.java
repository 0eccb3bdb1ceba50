package app.channel.list;

/**
 * One class serves work posted by several screens: kind picks the static bridge on target that
 * it calls, each screen adding its own kinds.
 */
public final class ErrorRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public ErrorRunnable(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            // Live tab: channel loader (ChannelLoader)
            case 4: ChannelLoader.runCategoriesLoaded((ChannelLoader) target, (java.util.List) arg); break;
            // Settings tab (SettingsFragment)
            case 13: com.studio.unionp2br.ui.fragments.SettingsFragment.forwardAdvanceToConfirmStage((int[]) target, (android.view.View) arg); break;
            case 14: com.studio.unionp2br.ui.fragments.SettingsFragment.forwardResetPinViews((com.studio.unionp2br.ui.fragments.SettingsFragment) target, (android.view.View[]) arg); break;
            case 15: com.studio.unionp2br.ui.fragments.SettingsFragment.forwardHandleDownloadError((com.studio.unionp2br.ui.fragments.SettingsFragment) target, (Exception) arg); break;
            // VOD tab (MoviesFragment, ActionHost)
            case 0: com.studio.unionp2br.ui.fragments.movies.MoviesFragment.relayLoadError((com.studio.unionp2br.ui.fragments.movies.MoviesFragment) target, (String) arg); break;
            case 1: com.studio.unionp2br.ui.fragments.movies.MoviesFragment.relayRefavoriteError((com.studio.unionp2br.ui.fragments.movies.MoviesFragment) target, (Exception) arg); break;
            case 2: com.studio.unionp2br.ui.fragments.movies.MoviesFragment.relayFavoriteList((com.studio.unionp2br.ui.fragments.movies.MoviesFragment) target, (java.util.List) arg); break;
            case 3: ActionHost.callShowToast((ActionHost) target, (String) arg); break;
            // VOD player error (TvCarPlayer)
            case 20: com.studio.unionp2br.player.TvCarPlayer.invokeHandlePlayerError((com.studio.unionp2br.player.TvCarPlayer) target, (androidx.media3.common.PlaybackException) arg); break;
        }
    }
}
