package app.channel.list;

/**
 * A focus step of MovieListPresenter posted to a view, chosen by kind: 0 focuses and selects the
 * Movies button, 1 the Series button, 2 the category list's first row, 3 focuses the Movies button,
 * 4 the Series button, 5 selects the first card of the TV grid, 6 focuses the phone grid.
 */
public final class PresenterRunnable implements Runnable {
    public final MovieListPresenter presenter;
    public final int kind;

    public PresenterRunnable(MovieListPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: MovieListPresenter.relayFocusMoviesTabSelected(presenter); break;
            case 1: MovieListPresenter.relayFocusSeriesTab(presenter); break;
            case 2: MovieListPresenter.relayFocusCategoryGrid(presenter); break;
            case 3: MovieListPresenter.relayFocusMoviesTab(presenter); break;
            case 4: MovieListPresenter.relayRequestSeriesFocus(presenter); break;
            case 5: MovieListPresenter.relayFocusVodGrid(presenter); break;
            case 6: MovieListPresenter.relayFocusVodRecycler(presenter); break;
        }
    }
}
