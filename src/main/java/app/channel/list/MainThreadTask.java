package app.channel.list;

import com.studio.unionp2br.ui.fragments.movies.MoviesFragment;

/**
 * Runs one of the movies fragment's focus and loading steps on the UI thread, chosen by kind:
 * 0 focuses the category list, 1 focuses it and selects the first row, 2 and 3 are the TCL
 * retries of those two, 4 hides and 5 shows the loading bar.
 */
public final class MainThreadTask implements Runnable {
    public final MoviesFragment fragment;
    public final int kind;

    public MainThreadTask(MoviesFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: MoviesFragment.relayFocusCategoriesDelayed(fragment); break;
            case 1: MoviesFragment.relayFocusFirstOrRetry(fragment); break;
            case 2: MoviesFragment.relayFocusCategories(fragment); break;
            case 3: MoviesFragment.relayFocusFirstCard(fragment); break;
            case 4: MoviesFragment.relayHideLoading(fragment); break;
            case 5: MoviesFragment.relayShowLoading(fragment); break;
        }
    }
}
