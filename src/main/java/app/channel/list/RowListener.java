package app.channel.list;

/**
 * The list callbacks MovieListPresenter gives its presenters, chosen by kind: on the TV cards 2
 * shows the focused title's details and 3 opens the clicked one; on the category rows 4 opens a
 * category of the grouped catalogue and 5 one of the flat catalogue.
 */
public final class RowListener implements SearchFilter.CategoryClickListener,
        VodCardPresenter.ItemClickListener, VodCardPresenter.FavoriteListener {
    public final MovieListPresenter presenter;
    public final int kind;

    public RowListener(MovieListPresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public void onCategoryClicked(String category) {
        dispatch(category);
    }

    @Override
    public void onItemClick(ContentItem item) {
        dispatch(item);
    }

    @Override
    public void onFavoriteChanged(ContentItem item) {
        dispatch(item);
    }

    private void dispatch(Object arg) {
        switch (kind) {
            case 2: MovieListPresenter.relayShowDetail(presenter, (ContentItem) arg); break;
            case 3: MovieListPresenter.relayOpenMovie(presenter, (ContentItem) arg); break;
            case 4: MovieListPresenter.relaySearchCategorySelected(presenter, (String) arg); break;
            case 5: MovieListPresenter.relayCategorySelected(presenter, (String) arg); break;
        }
    }
}
