package app.channel.list;

import com.studio.unionp2br.ui.fragments.movies.MoviesFragment;

/**
 * The phone grid's item callbacks: VodAdapter opens a clicked title and shows a focused one's
 * details through host.
 */
public final class PosterClickListener implements VodAdapter.ItemActionListener, VodAdapter.ItemFocusListener {
    public final MoviesFragment host;

    public PosterClickListener(MoviesFragment host) {
        this.host = host;
    }
}
