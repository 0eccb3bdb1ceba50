package app.channel.list;

/**
 * One class serves work posted by several screens: kind picks the static bridge on target that
 * it calls, each screen adding its own kinds.
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public DelayedAction(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            // Fragment transitions (TransitionEffect): the transition went back to its start
            case 13: TransitionEffect.completeFrom((TransitionEffect) target); break;
            // Home tab (HomeFragment)
            case 17: com.studio.unionp2br.ui.fragments.HomeFragment.loadBannersFrom((com.studio.unionp2br.ui.fragments.HomeFragment) target, (com.google.android.material.tabs.TabLayout) arg); break;
            // VOD tab (MovieListPresenter, MoviesFragment)
            case 26: MovieListPresenter.relayShowParseError((MovieListPresenter) target, (Exception) arg); break;
            case 27: MovieListPresenter.relayResetDots((MovieListPresenter) target, (android.view.View[]) arg); break;
            case 28: com.studio.unionp2br.ui.fragments.movies.MoviesFragment.relayShowKeyboard((com.studio.unionp2br.ui.fragments.movies.MoviesFragment) target, (android.view.inputmethod.InputMethodManager) arg); break;
            case 29: com.studio.unionp2br.ui.fragments.movies.MoviesFragment.relayRefreshEntry((com.studio.unionp2br.ui.fragments.movies.MoviesFragment) target, (ContentItem) arg); break;
        }
    }
}
