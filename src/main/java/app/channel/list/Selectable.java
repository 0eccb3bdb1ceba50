package app.channel.list;

/**
 * The category rows' focus and selection handler: a focused row reports to presenter, and D-pad up
 * on the first rows moves focus to the search field.
 */
public final class Selectable implements SearchFilter.FocusHandler, SearchFilter.SelectionHandler {
    public final MovieListPresenter presenter;

    public Selectable(MovieListPresenter presenter) {
        this.presenter = presenter;
    }

    public void focusSearch() {
        presenter.fragment.getSearchInput().requestFocus();
    }
}
