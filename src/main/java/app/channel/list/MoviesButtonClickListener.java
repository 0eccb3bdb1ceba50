package app.channel.list;

import android.view.View;

import com.studio.unionp2br.ui.fragments.movies.MoviesFragment;

/**
 * Click listener of the movies fragment's buttons, chosen by kind: 0 the Movies tab, 1 the Series
 * tab, 2 the TV search field.
 */
public final class MoviesButtonClickListener implements View.OnClickListener {
    public final MoviesFragment fragment;
    public final int kind;

    public MoviesButtonClickListener(MoviesFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: MoviesFragment.relayMoviesTabClick(fragment, v); break;
            case 1: MoviesFragment.relaySeriesTabClick(fragment, v); break;
            case 2: MoviesFragment.relaySearchClick(fragment, v); break;
        }
    }
}
