package app.channel.list;

/**
 * One class serves work posted by several screens: kind picks the static bridge on target that
 * it calls, each screen adding its own kinds.
 */
public final class DownloadStatusTask implements Runnable {
    public final Object arg;
    public final int kind;
    public final Object target;

    public DownloadStatusTask(Object arg, int kind, Object target) {
        this.arg = arg;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            // Settings tab (SettingsFragment)
            case 2: com.studio.unionp2br.ui.fragments.SettingsFragment.forwardHandleDownloadFailed((com.studio.unionp2br.ui.fragments.SettingsFragment) target, (Integer) arg); break;
            // Episode screen: scroll to the resume episode (EpisodeActivity)
            case 0: com.studio.unionp2br.ui.activities.EpisodeActivity.forwardScrollToEpisodeIndex((com.studio.unionp2br.ui.activities.EpisodeActivity) target, (Integer) arg); break;
            // VOD player: playback state change (TvCarPlayer)
            case 4: com.studio.unionp2br.player.TvCarPlayer.invokeHandlePlaybackStateChanged((com.studio.unionp2br.player.TvCarPlayer) target, (Integer) arg); break;
        }
    }
}
