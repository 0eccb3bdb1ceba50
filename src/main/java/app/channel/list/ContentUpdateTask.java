/*
 * Packs a target, two arguments and a kind number into a Runnable. run switches on kind, casts the
 * three objects to the types that kind's bridge takes, and calls that bridge. A kind with no case
 * does nothing. Arguments of the wrong type for their kind are not caught when the task is built;
 * they fail with ClassCastException only when it runs.
 */
package app.channel.list;

/**
 * One class serves work posted by several screens: kind picks the static bridge on target that
 * it calls, each screen adding its own kinds.
 */
public final class ContentUpdateTask implements Runnable {
    /**
     * The object whose static bridge runs. Its class is fixed by kind, so it must match the cast
     * in that kind's case.
     */
    public final Object target;
    /**
     * first and second are passed by position, and their meaning depends on kind: for example,
     * kind 19 takes a List and a String, and kind 21 takes a ProgressBar and a TextView.
     */
    public final Object first;
    public final Object second;
    /**
     * Chooses the case in run. The used values are not contiguous (1, 2, 11, 13 to 19, 21), so a
     * new kind must pick a number not already taken.
     */
    public final int kind;

    public ContentUpdateTask(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The casts happen here, at run time, so a mismatched kind and argument set shows up only
        // when the task executes.
        switch (kind) {
            // Live tab: channel loader (ChannelLoader)
            case 18: ChannelLoader.runFetchCategories((ChannelLoader) target, (String) first, (String) second); break;
            case 19: ChannelLoader.runChannelsLoaded((ChannelLoader) target, (java.util.List) first, (String) second); break;
            // Settings tab (SettingsFragment)
            case 21: com.studio.unionp2br.ui.fragments.SettingsFragment.forwardSimulateProgress((com.studio.unionp2br.ui.fragments.SettingsFragment) target, (android.widget.ProgressBar) first, (android.widget.TextView) second); break;
            // Home tab (HomeFragment)
            case 11: com.studio.unionp2br.ui.fragments.HomeFragment.setupSliderFrom((com.studio.unionp2br.ui.fragments.HomeFragment) target, (java.util.ArrayList) first, (com.google.android.material.tabs.TabLayout) second); break;
            // VOD tab (SearchCallback, MovieListPresenter, MoviesFragment)
            case 1: SearchCallback.relayProcessResults((SearchCallback) target, (String) first, (String) second); break;
            // The List casts are unchecked, so element types are not verified until the bridge
            // reads the entries.
            case 2: SearchCallback.relayShowResults((SearchCallback) target, (java.util.List<ContentItem>) first, (String) second); break;
            case 13: MovieListPresenter.relayRunLocalSearch((MovieListPresenter) target, (String) first, (String) second); break;
            case 14: MovieListPresenter.relayDeliverLocalResults((MovieListPresenter) target, (java.util.List<ContentItem>) first, (String) second); break;
            // Kind 15 is the only kind whose second argument is a Set.
            case 15: MovieListPresenter.relayApplyParsedContent((MovieListPresenter) target, (java.util.List<ContentItem>) first, (java.util.Set<String>) second); break;
            case 16: com.studio.unionp2br.ui.fragments.movies.MoviesFragment.relayCategoryContent((com.studio.unionp2br.ui.fragments.movies.MoviesFragment) target, (java.util.List) first, (String) second); break;
            // Kind 17 is the only kind that takes two ContentItem values.
            case 17: com.studio.unionp2br.ui.fragments.movies.MoviesFragment.relayRefavoriteResult((com.studio.unionp2br.ui.fragments.movies.MoviesFragment) target, (ContentItem) first, (ContentItem) second); break;
        }
    }
}
