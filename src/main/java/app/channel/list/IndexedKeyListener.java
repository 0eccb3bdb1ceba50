package app.channel.list;

/**
 * One class serves work posted by several screens: kind picks the static bridge on target that
 * it calls, each screen adding its own kinds.
 */
public final class IndexedKeyListener implements android.view.View.OnKeyListener {
    public final int kind;
    public final Object target;

    public IndexedKeyListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onKey(android.view.View v, int keyCode, android.view.KeyEvent event) {
        switch (kind) {
            // Episode screen (EpisodeActivity)
            case 1: return com.studio.unionp2br.ui.activities.EpisodeActivity.forwardKey((com.studio.unionp2br.ui.activities.EpisodeActivity) target, v, keyCode, event);
            // VOD player (TvCarPlayer)
            case 5: return com.studio.unionp2br.player.TvCarPlayer.invokeHandleKeyNavigation((com.studio.unionp2br.player.TvCarPlayer) target, v, keyCode, event);
            // Home tab (HomeFragment)
            case 2: return com.studio.unionp2br.ui.fragments.HomeFragment.handleKeyEventFrom((com.studio.unionp2br.ui.fragments.HomeFragment) target, v, keyCode, event);
            // VOD tab: the TV search field on TCL devices (MoviesFragment)
            case 3: return com.studio.unionp2br.ui.fragments.movies.MoviesFragment.relayKeyNavigation((com.studio.unionp2br.ui.fragments.movies.MoviesFragment) target, v, keyCode, event);
        }
        return false;
    }
}
