/*
 * Handles the repository's reply to a remote search for one query. A successful reply goes to the
 * fragment's executor, where SearchResultParser filters it by the current tab and sorts it for the
 * query. The result is cached and passed to the presenter on the UI thread. Errors and parse
 * failures schedule FallbackRunnable tasks, and retryLocal hands the query back to
 * presenter.searchLocal.
 */
package app.channel.list;

import android.view.View;

import java.util.List;

class SearchCallback implements VodRepository.StringCallback {
    final MovieListPresenter presenter;
    final String query;

    public SearchCallback(MovieListPresenter presenter, String query) {
        this.presenter = presenter;
        this.query = query;
    }

    @Override
    public void onSuccess(String content) {
        // A null reply throws here, before any work is queued; otherwise a ContentUpdateTask
        // carries the reply to the fragment's executor.
        content.getClass();
        presenter.fragment.getExecutor().execute(
                new ContentUpdateTask(this, content, query, 1));
    }

    @Override
    public void onError(String error) {
        // Nothing is scheduled when the fragment has no activity.
        if (presenter.fragment.getActivity() != null) {
            presenter.fragment.getActivity().runOnUiThread(
                    new FallbackRunnable(this, query, 0));
        }
    }

    private List<ContentItem> parseResults(String results, String query) {
        SearchResultParser parser = new SearchResultParser();
        List<ContentItem> items = parser.toList(
                parser.applyFilter(parser.loadRaw(results), presenter.fragment.isMoviesTabSelected()));
        parser.sortResults(items, query);
        return items;
    }

    private void showResults(List<ContentItem> items, String query) {
        presenter.showSearchResults(items, query);
    }

    private void retryLocal(String query) {
        presenter.searchLocal(query);
    }

    /**
     * Shows the fallback notice when the text view exists, then posts a FallbackRunnable one
     * second later on the main handler.
     */
    private void showFallbackMessage(String query) {
        if (presenter.fragment.getErrorText() != null) {
            presenter.fragment.getErrorText()
                    .setText("🔄 Busca na API falhou, tentando busca local...\nCarregando catálogo completo...");
            presenter.fragment.getErrorText().setVisibility(View.VISIBLE);
        }
        presenter.fragment.getMainHandler().postDelayed(
                new FallbackRunnable(this, query, 2), 1000);
    }

    private void processResults(String content, String query) {
        try {
            List<ContentItem> items = parseResults(content, query);
            items.size();

            // Keyed search_optimized_ plus the lowercase query, for example
            // search_optimized_matrix, which keeps these entries apart from the search_ keys of
            // local search.
            String cacheKey = "search_optimized_" + query.toLowerCase();
            presenter.fragment.putCachedRows(cacheKey, items);

            if (presenter.fragment.getActivity() != null) {
                presenter.fragment.getActivity().runOnUiThread(
                        new ContentUpdateTask(this, items, query, 2));
            }
        } catch (Exception e) {
            if (presenter.fragment.getActivity() != null) {
                presenter.fragment.getActivity().runOnUiThread(
                        new FallbackRunnable(this, query, 1));
            }
        }
    }

    // ── Bridges used by tasks ─────────────────────────────────────────────
    static void relayProcessResults(SearchCallback callback, String content, String query) { callback.processResults(content, query); }
    static void relayShowResults(SearchCallback callback, List<ContentItem> items, String query) { callback.showResults(items, query); }
    static void relayFallbackMessage(SearchCallback callback, String query) { callback.showFallbackMessage(query); }
    static void relayRetryLocal(SearchCallback callback, String query) { callback.retryLocal(query); }
}
