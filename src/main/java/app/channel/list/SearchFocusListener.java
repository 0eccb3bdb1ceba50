package app.channel.list;

import android.view.View;

import com.studio.unionp2br.ui.fragments.movies.MoviesFragment;

/**
 * Focus listener of the movies fragment's search field: kind 0 is the phone handler, 1 the TV one.
 */
public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final MoviesFragment fragment;
    public final int kind;

    public SearchFocusListener(MoviesFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
            case 0: MoviesFragment.relayPhoneSearchFocusChanged(fragment, v, hasFocus); break;
            case 1: MoviesFragment.relaySearchFocusChanged(fragment, v, hasFocus); break;
        }
    }
}
