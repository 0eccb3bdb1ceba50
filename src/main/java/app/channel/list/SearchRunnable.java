package app.channel.list;

/**
 * A search step of MovieListPresenter for one query, chosen by kind: 0 runs the local search on
 * the executor, 1 follows the load of every category, 2 follows the catalogue load.
 */
public final class SearchRunnable implements Runnable {
    public final MovieListPresenter presenter;
    public final String query;
    public final int kind;

    public SearchRunnable(MovieListPresenter presenter, String query, int kind) {
        this.presenter = presenter;
        this.query = query;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: MovieListPresenter.relayRunSearch(presenter, query); break;
            case 1: MovieListPresenter.relaySeriesLoadedForSearch(presenter, query); break;
            case 2: MovieListPresenter.relayContentLoadedForSearch(presenter, query); break;
        }
    }
}
