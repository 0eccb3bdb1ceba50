/*
 * Drives a browsing screen whose lists, flags and adapters all live on the MoviesFragment it
 * wraps. It builds the category column and shows a chosen category's items, as leanback rows on
 * television or in a recycler grid elsewhere. It answers search text by scanning a loaded list on
 * the fragment's executor, caching the results per query and rendering them back on the UI thread.
 * Content parsed from JSON is installed by applyContent, and refreshCategories does nothing until
 * that method has set the loaded flag. Adult categories sit behind a four-digit keypad dialog, and
 * helper listener and task classes call in through the static relay methods at the end.
 */
package app.channel.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;

import com.studio.unionp2br.R;
import com.studio.unionp2br.managers.FavoritesManager;
import com.studio.unionp2br.ui.fragments.movies.MoviesFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovieListPresenter {

    /**
     * Package-private so SearchCallback can reach the fragment's executor, error text, cache and
     * handler through presenter.fragment. All screen state that the presenter reads or writes
     * lives on this fragment.
     */
    final MoviesFragment fragment;

    public MovieListPresenter(MoviesFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Called on each change of the search text. An empty query rebuilds the view that searching
     * replaced and clears the series-selected flag; any other query sets that flag before
     * searching.
     */
    public void onSearchTextChanged(String query) {


        fragment.getAllMovies().size();
        fragment.getSeriesItems().size();
        fragment.isContentLoaded();
        fragment.isFavoritesReady();

        // With a category showing, a real category is reopened, through onSearchCategorySelected
        // when isFavoritesReady is true and through showCategory otherwise. An empty current
        // category or the Favorites entry falls back to the full getAllMovies list, so clearing a
        // search started from Favorites does not return to the favorites view. With no category
        // showing, home is rebuilt.
        if (query.isEmpty()) {
            if (fragment.isCategoryLoaded()) {
                if (!fragment.getCurrentCategory().isEmpty()
                        && !fragment.getCurrentCategory().equals("❤️ Favorites")) {
                    if (fragment.isFavoritesReady()) onSearchCategorySelected(fragment.getCurrentCategory());
                    else showCategory(fragment.getCurrentCategory());
                } else {
                    showItems(fragment.getAllMovies());
                }
            } else {
                showHome();
            }
            fragment.setSeriesSelected(false);
            return;
        }

        fragment.setSeriesSelected(true);

        // Because isRemoteSearchEnabled always returns false, this branch never runs and every search
        // goes through searchLocal.
        if (fragment.isFavoritesReady() && isRemoteSearchEnabled()) {
            searchRemote(query);
        } else {
            fragment.isFavoritesReady();
            searchLocal(query);
        }
    }

    // Remote API search is disabled; searches always run locally.
    private boolean isRemoteSearchEnabled() {
        return false;
    }

    /**
     * Resets to the category column. It rebuilds the column, clears the category-loaded flag so
     * that a later empty search comes back here rather than to a list, and hides the details panel
     * before posting a PresenterRunnable to the category grid.
     */
    public void showHome() {
        fragment.getLoadingBar().setVisibility(View.GONE);
        refreshCategories();
        fragment.setCategoryLoaded(false);
        fragment.hideDetails();
        fragment.getCategoryGrid().post(new PresenterRunnable(this, 2));
    }

    /**
     * Rebuilds the category column, returning early until content is loaded. Categories come from
     * getFavorites titles or from movie categories depending on isFavoritesReady. They are split
     * into series and non-series lists, and the list matching the active tab is sorted and placed
     * after the two fixed entries. Example on the movies tab with Ação, Séries Netflix,
     * Lançamentos 2024 and Adultos +18: Séries Netflix goes to the series list, and the column
     * reads Favorites, the continue title, Lançamentos 2024, Ação, Adultos +18.
     */
    public void refreshCategories() {
        if (!fragment.isContentLoaded()) return;

        List<String> allCats = fragment.isFavoritesReady()
                ? collectFavoriteCategories()
                : collectCategories();

        allCats.size();

        splitCategories(allCats);

        fragment.isMoviesTabSelected();
        fragment.isMoviesTabSelected();

        List<String> base;
        // The movies tab takes the non-series list held in getRecentIds; any other tab takes
        // getSeriesIds. Both are copied, so sorting leaves the fragment's lists in their original
        // order.
        if (fragment.isMoviesTabSelected()) {
            base = new ArrayList<>(fragment.getRecentIds());
            base.size();
        } else {
            base = new ArrayList<>(fragment.getSeriesIds());
            base.size();
        }

        base = sortCategories(base);

        List<String> orderedCategories = new ArrayList<>();
        orderedCategories.add("❤️ Favorites");
        orderedCategories.add(fragment.getContinueTitle());
        orderedCategories.addAll(base);

        // getFavoriteIds is overwritten with the same entries, in the same order, as the adapter
        // filled below.
        fragment.getFavoriteIds().clear();
        fragment.getFavoriteIds().addAll(orderedCategories);

        // A new adapter is made on every call, so entries from the previous column never linger.
        fragment.setMovieAdapter(new ArrayObjectAdapter(fragment.getSearchFilter()));
        for (String c : orderedCategories) {
            fragment.getMovieAdapter().add(c);
        }

        // The category listener is chosen by the same isFavoritesReady flag that chose the
        // category source above. The focus and selection handlers are the same in both modes.
        if (fragment.isFavoritesReady()) {
            fragment.getSearchFilter().setCategoryListener(new RowListener(this, 4));
        } else {
            fragment.getSearchFilter().setCategoryListener(new RowListener(this, 5));
        }
        fragment.getSearchFilter().setFocusHandler(new Selectable(this));
        fragment.getSearchFilter().setSelectionHandler(new Selectable(this));
        fragment.getCategoryGrid().setAdapter(new ItemBridgeAdapter(fragment.getMovieAdapter()));

        // On television the item grid gets an empty adapter, so items from an earlier category are
        // not left beside a freshly built column. Fresh favorite and click listeners are set on
        // the grid helper, as showAsRows does.
        if (fragment.isTelevision() && fragment.getVodGrid() != null) {
            ArrayObjectAdapter clearAdapter = new ArrayObjectAdapter(fragment.getGridHelper());
            clearAdapter.clear();
            fragment.getGridHelper().setFavoriteListener(new RowListener(this, 2));
            fragment.getGridHelper().setClickListener(new RowListener(this, 3));
            fragment.getVodGrid().setAdapter(new ItemBridgeAdapter(clearAdapter));
        }

        orderedCategories.size();
    }

    /**
     * Returns distinct movie categories in first-seen order. Null, empty and Uncategorized are
     * dropped before cleaning and duplicates after it, so two raw names that clean to the same
     * text appear once. showCategory later matches only items whose raw category equals the chosen
     * name ignoring case.
     */
    private List<String> collectCategories() {
        List<String> cats = new ArrayList<>();


        fragment.getAllMovies().size();


        Set<String> seen = new HashSet<>();
        for (ContentItem item : fragment.getAllMovies()) {
            String cat = item.getCategory();
            if (cat != null && !cat.isEmpty() && !cat.equals("Uncategorized")) {
                cat = TextSanitizer.cleanTitle(cat);
                if (!seen.contains(cat)) {
                    seen.add(cat);
                    cats.add(cat);
                }
            }
        }
        cats.size();
        return cats;
    }

    /**
     * Returns the distinct non-empty titles of the getFavorites items, in list order. After
     * applyContent these are category names, since that method fills getFavorites with one item
     * per category.
     */
    private List<String> collectFavoriteCategories() {
        List<String> cats = new ArrayList<>();
        for (ContentItem item : fragment.getFavorites()) {
            String key = item.getTitle();
            if (key != null && !key.isEmpty() && !cats.contains(key)) {
                cats.add(key);
            }
        }
        cats.size();
        return cats;
    }

    /**
     * Refills getSeriesIds and getRecentIds from scratch. The two fixed entries are skipped if
     * they appear in the input, and every other name lands in exactly one of the two lists.
     */
    private void splitCategories(List<String> allCats) {
        allCats.size();
        fragment.getRecentIds().clear();
        fragment.getSeriesIds().clear();

        for (String c : allCats) {
            if (c.equals("❤️ Favorites") || c.equals(fragment.getContinueTitle())) continue;
            if (isSeriesCategory(c)) {
                fragment.getSeriesIds().add(c);
            } else {
                fragment.getRecentIds().add(c);
            }
        }
        fragment.getRecentIds().size();
        fragment.getSeriesIds().size();
    }

    // Featured categories first, then the rest, adult categories last.
    private List<String> sortCategories(List<String> categories) {
        categories.size();
        List<String> sorted = new ArrayList<>();
        List<String> featured = new ArrayList<>();
        List<String> regular = new ArrayList<>();
        List<String> adult = new ArrayList<>();
        // The keyword list depends on the tab. Matching goes through matchesAny, which ignores
        // case and common Portuguese accents.
        String[] featuredKeywords = fragment.isMoviesTabSelected()
                ? new String[]{"lançamentos", "lancamentos", "new releases", "releases", "novidades", "novos",
                "recentes", "recent", "new", "destaques", "em destaque", "destacados", "featured", "popular",
                "melhores", "top", "populares", "best", "trending", "2024", "2025", "cinema", "cinemas"}
                : new String[]{"séries novas", "series novas", "new series", "novidades tv", "tv novidades",
                "new tv shows", "lançamentos", "lancamentos", "new releases", "destaques", "em destaque",
                "destacados", "featured", "popular", "melhores séries", "melhores", "top", "best series",
                "trending", "2024", "2025"};
        // Adult is tested before featured, so Top Adultos goes to the end even though it contains
        // top. Each group keeps its input order.
        for (String c : categories) {
            if (isAdultCategory(c)) {
                adult.add(c);
                continue;
            }
            if (matchesAny(c, featuredKeywords)) {
                featured.add(c);
                continue;
            }
            regular.add(c);
        }
        sorted.addAll(featured);
        sorted.addAll(regular);
        sorted.addAll(adult);
        featured.size();
        regular.size();
        adult.size();
        return sorted;
    }

    /**
     * Shared display step for categories, search, favorites and continue watching. The shown items
     * replace the contents of getContinueItems and are rendered as leanback rows on television or
     * as a recycler grid elsewhere. The category-loaded flag is set before scrollToFirstItem runs.
     */
    public void showItems(List<ContentItem> items) {
        fragment.getLoadingBar().setVisibility(View.GONE);

        fragment.getContinueItems().clear();
        fragment.getContinueItems().addAll(items);

        if (fragment.isTelevision()) {
            showAsRows(items);
        } else {
            showAsGrid(items);
        }

        fragment.setCategoryLoaded(true);
        scrollToFirstItem();
    }

    /**
     * Grid path for non-television devices: the fragment's one recycler adapter receives the new
     * list and is reattached to the recycler.
     */
    private void showAsGrid(List<ContentItem> items) {
        fragment.getRecyclerAdapter().setItems(items);
        fragment.getVodRecycler().setAdapter(fragment.getRecyclerAdapter());
        items.size();
    }

    /**
     * Row path. A new ArrayObjectAdapter over the grid helper is stored on the fragment, where
     * scrollToFirstItem reads its size, and the listeners are reset before the grid receives the
     * adapter.
     */
    private void showAsRows(List<ContentItem> items) {
        fragment.setContinueAdapter(new ArrayObjectAdapter(fragment.getGridHelper()));
        for (ContentItem item : items) {
            fragment.getContinueAdapter().add(item);
        }
        fragment.getGridHelper().setFavoriteListener(new RowListener(this, 2));
        fragment.getGridHelper().setClickListener(new RowListener(this, 3));
        fragment.getVodGrid().setAdapter(new ItemBridgeAdapter(fragment.getContinueAdapter()));
        items.size();
    }

    /**
     * At most one runnable is posted. Television needs the grid and a non-empty adapter, so an
     * empty result posts nothing there; other devices only need the recycler to exist.
     */
    private void scrollToFirstItem() {
        if (fragment.isTelevision() && fragment.getVodGrid() != null
                && fragment.getContinueAdapter() != null && fragment.getContinueAdapter().size() > 0) {
            fragment.getVodGrid().post(new PresenterRunnable(this, 5));
        } else if (!fragment.isTelevision() && fragment.getVodRecycler() != null) {
            fragment.getVodRecycler().post(new PresenterRunnable(this, 6));
        }
    }

    /**
     * The literal All keeps every item. Otherwise an item matches when its category equals the
     * name ignoring case, and items with a null category never match. The error text is updated
     * after showItems, so an empty category shows an empty list together with the message naming
     * the category.
     */
    private void showCategory(String category) {

        List<ContentItem> filtered = new ArrayList<>();
        for (ContentItem item : fragment.getAllMovies()) {
            if ("All".equals(category)) {
                filtered.add(item);
            } else if (category.equalsIgnoreCase(item.getCategory())) {
                filtered.add(item);
            }
        }

        fragment.setCategoryLoaded(true);
        fragment.setCurrentCategory(category);
        showItems(filtered);

        if (filtered.isEmpty()) {
            fragment.getErrorText().setText("No content in this category: " + category);
            fragment.getErrorText().setVisibility(View.VISIBLE);
        } else {
            fragment.getErrorText().setVisibility(View.GONE);
        }
    }

    public void startSearchLoad(String query) {
        fragment.getExecutor().execute(new SearchRunnable(this, query, 0));
    }

    /**
     * Renders results handed over by SearchCallback. No results attaches an empty adapter, so
     * earlier results vanish, and shows the not-found message. Either way the category-loaded flag
     * ends true, so clearing the search afterwards reopens a category or the full list instead of
     * home.
     */
    void showSearchResults(List<ContentItem> items, String query) {
        items.size();

        fragment.getLoadingBar().setVisibility(View.GONE);

        if (items.isEmpty()) {
            String msg = "🔍 Nenhum resultado encontrado para: '" + query + "'"
                    + "\n\n✨ Busca realizada diretamente na API do servidor"
                    + "\n(muito mais rápida que busca local)"
                    + "\n\n💡 Tente termos diferentes ou menos específicos.";
            fragment.getErrorText().setText(msg);
            fragment.getErrorText().setVisibility(View.VISIBLE);
            if (fragment.isTelevision()) {
                fragment.setContinueAdapter(new ArrayObjectAdapter(fragment.getGridHelper()));
                fragment.getVodGrid().setAdapter(new ItemBridgeAdapter(fragment.getContinueAdapter()));
            } else {
                fragment.getRecyclerAdapter().setItems(new ArrayList<>());
                fragment.getVodRecycler().setAdapter(fragment.getRecyclerAdapter());
            }
        } else {
            items.size();
            fragment.getErrorText().setVisibility(View.GONE);
            showItems(items);

            items.size();
        }

        fragment.setCategoryLoaded(true);
    }

    /**
     * Local search needs its source list filled first. With isFavoritesReady true the source is
     * getSeriesItems, filled by loading every category and then retrying through a SearchRunnable.
     * Otherwise it is getAllMovies: the fragment's content load is started and a retry is posted
     * 3000 ms later. Once the source is filled, the cache is checked, and only a miss starts a
     * scan on the executor.
     */
    void searchLocal(String query) {
        if (fragment.isFavoritesReady()) {
            if (fragment.getSeriesItems().isEmpty()) {
                fragment.getErrorText().setText("⏳ Carregando filmes para busca...\n\nAguarde alguns segundos.");
                fragment.getErrorText().setVisibility(View.VISIBLE);
                loadAllCategories(new SearchRunnable(this, query, 1));
                return;
            }
        } else if (fragment.getAllMovies().isEmpty()) {
            fragment.getLoadingBar().setVisibility(View.VISIBLE);
            fragment.getErrorText().setText("⏳ Carregando conteúdo para busca...");
            fragment.getErrorText().setVisibility(View.VISIBLE);
            fragment.loadContent();
            fragment.getMainHandler().postDelayed(new SearchRunnable(this, query, 2), 3000);
            return;
        }

        // The key is the lowercased but untrimmed query. Matrix gives search_matrix, while matrix
        // with a trailing space gets its own entry even though the scan trims it. relayRunSearch
        // builds the same key.
        String cacheKey = "search_" + query.toLowerCase();
        List<ContentItem> cached = fragment.getCachedRowsFor(cacheKey);
        // A cache hit renders on the calling thread, and no loader is shown.
        if (cached != null) {
            cached.size();
            showLocalResults(cached, query);
            return;
        }

        fragment.getLoadingBar().setVisibility(View.VISIBLE);
        fragment.getErrorText().setVisibility(View.GONE);

        loadSearchFromServer(query, cacheKey);
    }

    /**
     * Shows the loader and a status line, then asks the repository to search. SearchCallback
     * receives the reply and takes over parsing, display and fallback.
     */
    private void searchRemote(String query) {
        fragment.getLoadingBar().setVisibility(View.VISIBLE);
        fragment.getErrorText().setVisibility(View.GONE);
        if (fragment.getErrorText() != null) {
            fragment.getErrorText().setText("🔍 Buscando na API do servidor...\nEsta busca é muito mais rápida!");
            fragment.getErrorText().setVisibility(View.VISIBLE);
        }
        fragment.getRepository().searchContent(query, new SearchCallback(this, query));
    }

    /**
     * Hands the scan to the fragment's executor as a ContentUpdateTask, keeping it off the calling
     * thread.
     */
    private void loadSearchFromServer(String query, String cacheKey) {
        fragment.getExecutor().execute(new ContentUpdateTask(this, query, cacheKey, 13));
    }

    /**
     * Retry after loadAllCategories has finished. If items arrived, searchLocal runs again and
     * gets past its loading check. If none arrived, it stops with a failure message instead of
     * starting another load round.
     */
    private void onSeriesLoadedForSearch(String query) {
        if (!fragment.getSeriesItems().isEmpty()) {
            fragment.getErrorText().setVisibility(View.GONE);
            searchLocal(query);
            return;
        }
        fragment.getErrorText().setText("❌ Não foi possível carregar filmes para busca.\n\nTente novamente mais tarde.");
    }

    /**
     * Same retry rule for getAllMovies. If items are present, searchLocal runs again; an empty
     * list hides the loader and shows the failure text, which ends the cycle.
     */
    private void onContentLoadedForSearch(String query) {
        if (!fragment.getAllMovies().isEmpty()) {
            fragment.getErrorText().setVisibility(View.GONE);
            searchLocal(query);
            return;
        }
        fragment.getLoadingBar().setVisibility(View.GONE);
        fragment.getErrorText().setText("❌ Não foi possível carregar conteúdo.\n\nVerifique sua conexão e tente novamente.");
    }

    /**
     * Scans a copy of the source list, taken while holding that list's lock. loadAllCategories
     * appends to getSeriesItems under the same lock, so a copy of that list never sees a
     * half-finished append. The query is lowercased and trimmed, and an item matches when its
     * title, description or category contains it, checked in that order. A blank query such as
     * three spaces becomes empty and matches every item with any of these fields set. An item that
     * throws is skipped.
     */
    private void runLocalSearch(String query, String cacheKey) {
        List<ContentItem> results = new ArrayList<>();
        String q = query.toLowerCase().trim();

        List<ContentItem> snapshot;
        if (fragment.isFavoritesReady()) {
            synchronized (fragment.getSeriesItems()) {
                snapshot = new ArrayList<>(fragment.getSeriesItems());
            }
            snapshot.size();
        } else {
            synchronized (fragment.getAllMovies()) {
                snapshot = new ArrayList<>(fragment.getAllMovies());
            }
            snapshot.size();
        }

        snapshot.size();

        for (ContentItem item : snapshot) {
            try {
                boolean found = false;
                if (item.getTitle() != null && item.getTitle().toLowerCase().contains(q)) {
                    found = true;
                }
                if (!found && item.getDescription() != null
                        && item.getDescription().toLowerCase().contains(q)) {
                    found = true;
                }
                if (!found && item.getCategory() != null
                        && item.getCategory().toLowerCase().contains(q)) {
                    found = true;
                }
                if (found) {
                    results.add(item);
                }
            } catch (Exception e) {
                if (item != null) {
                    item.getTitle();
                }
            }
        }

        results.size();

        // One list instance is both cached and delivered, so later cache reads return exactly what
        // was shown. Delivery goes through runOnUiThread and is skipped when the fragment has no
        // activity, although the result stays cached.
        List<ContentItem> frozen = new ArrayList<>(results);
        fragment.putCachedRows(cacheKey, frozen);

        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new ContentUpdateTask(this, frozen, query, 14));
        }
    }

    private void deliverLocalResults(List<ContentItem> results, String query) {
        showLocalResults(results, query);
    }

    /**
     * Renders a scan result. When nothing matches, the message counts getAllMovies even if
     * getSeriesItems was the list searched, and an empty adapter replaces the old results. The
     * category-loaded flag is set in both cases.
     */
    private void showLocalResults(List<ContentItem> results, String query) {
        results.size();

        fragment.getLoadingBar().setVisibility(View.GONE);

        if (results.isEmpty()) {
            String msg = "🔍 Nenhum resultado encontrado para: '" + query + "'";
            if (fragment.getAllMovies().isEmpty()) {
                msg = msg + "\n\n⚠️ Conteúdo pode não estar carregado ainda.\nAguarde e tente novamente.";
            } else {
                msg = msg + "\n\n📊 Buscou em " + fragment.getAllMovies().size() + " itens localmente.";
            }
            fragment.getErrorText().setText(msg);
            fragment.getErrorText().setVisibility(View.VISIBLE);
            if (fragment.isTelevision()) {
                fragment.setContinueAdapter(new ArrayObjectAdapter(fragment.getGridHelper()));
                fragment.getVodGrid().setAdapter(new ItemBridgeAdapter(fragment.getContinueAdapter()));
            } else {
                fragment.getRecyclerAdapter().setItems(new ArrayList<>());
                fragment.getVodRecycler().setAdapter(fragment.getRecyclerAdapter());
            }
        } else {
            results.size();
            fragment.getErrorText().setVisibility(View.GONE);
            showItems(results);
        }

        fragment.setCategoryLoaded(true);
    }

    /**
     * Counts whole units by integer division and reports the largest one. A gap of 90 minutes
     * gives minutes 90, hours 1 and days 0, so há 1 hora; a gap of 30 hours gives days 1, so
     * ontem. A timestamp in the future gives a negative gap and agora mesmo, and a missing
     * lastWatched of 0 gives a very large day count.
     */
    private String formatRelativeTime(long timestamp) {
        long now = System.currentTimeMillis();
        long diff = now - timestamp;

        long minutes = diff / 1000 / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        if (days > 7) {
            return "há " + days + " dias";
        } else if (days > 0) {
            return days == 1 ? "ontem" : "há " + days + " dias";
        } else if (hours > 0) {
            return hours == 1 ? "há 1 hora" : "há " + hours + " horas";
        } else if (minutes > 0) {
            return minutes == 1 ? "há 1 minuto" : "há " + minutes + " minutos";
        } else {
            return "agora mesmo";
        }
    }

    /**
     * Turns every dot it finds red, then after 500 ms hands the dots to a DelayedAction on the
     * main looper. Dots missing from the view are skipped here.
     */
    private void flashDots(View dialog) {
        View d1 = dialog.findViewById(R.id.dot1);
        View d2 = dialog.findViewById(R.id.dot2);
        View d3 = dialog.findViewById(R.id.dot3);
        View d4 = dialog.findViewById(R.id.dot4);
        View[] dots = {d1, d2, d3, d4};

        for (View dot : dots) {
            if (dot != null) {
                dot.setBackgroundColor(0xFFFF4444);
            }
        }

        new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(27, this, dots), 500);
    }

    /**
     * Substring test on the trimmed lowercase name, so Filmes +18 and Adultos Premium both count,
     * while null or blank names never do. It gates categories behind the password and also pushes
     * them to the end of the sorted column.
     */
    private boolean isAdultCategory(String categoryName) {
        if (categoryName == null || categoryName.trim().isEmpty()) return false;

        String nameLower = categoryName.toLowerCase().trim();

        String[] adultKeywords = {
                "adult", "adulto", "adultos", "+18", "18+", "xxx", "🔞",
                "erótico", "erotico", "sensual", "picante", "adults only",
                "mature", "maduro", "para adultos"
        };

        for (String keyword : adultKeywords) {
            if (nameLower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a pick in the category column. The two fixed entries open their own views. An adult
     * category asks for the password until one has been entered correctly; isSearchSubmitted is
     * set by onPasswordEntered, and nothing in this class sets it back. Any other category is
     * filtered from getAllMovies.
     */
    private void onCategorySelected(String category) {
        if (category.equals("❤️ Favorites")) {
            showFavorites();
            return;
        }

        if (category.equals(fragment.getContinueTitle())) {
            showContinueWatching();
            return;
        }

        if (isAdultCategory(category) && !fragment.isSearchSubmitted()) {
            showPasswordDialog(category);
            return;
        }

        showCategory(category);
    }

    /**
     * Same gates as onCategorySelected, but a regular category is loaded from the repository. The
     * matching getFavorites item with an available first episode supplies the id, title and URL,
     * and the fragment receives the items. Without such an item nothing happens, and the current
     * category is left unchanged.
     */
    private void onSearchCategorySelected(String category) {
        if (category.equals("❤️ Favorites")) {
            showFavorites();
            return;
        }

        if (category.equals(fragment.getContinueTitle())) {
            showContinueWatching();
            return;
        }

        if (isAdultCategory(category) && !fragment.isSearchSubmitted()) {
            showPasswordDialog(category);
            return;
        }

        ContentItem playableItem = findPlayableItem(category);
        if (playableItem != null && playableItem.getEpisodes().size() > 0) {
            ContentItem.Episode episode = playableItem.getEpisodes().get(0);
            fragment.setCurrentCategory(category);
            fragment.getRepository().getCategoryItems(
                    playableItem.getId(),
                    playableItem.getTitle(),
                    episode.getUrl(),
                    fragment
            );
        }
    }

    /**
     * Returns the first getFavorites item whose title equals the category ignoring case and whose
     * first episode reports itself available, or null when there is none.
     */
    private ContentItem findPlayableItem(String category) {
        for (ContentItem item : fragment.getFavorites()) {
            if (item.getTitle().equalsIgnoreCase(category)
                    && item.getEpisodes().size() > 0
                    && item.getEpisodes().get(0).isAvailable()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Walks every continue_ entry in the fragment's continue-watching preferences and parses each
     * as JSON. Every exception is caught, including one from a missing activity, so
     * showContinueWatching carries on regardless.
     */
    public void scanContinueEntries() {
        try {
            Map<String, ?> allEntries = fragment.getActivity()
                    .getSharedPreferences(fragment.getContinueKey(), Context.MODE_PRIVATE)
                    .getAll();

            fragment.getUserKey();
            allEntries.size();

            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue().toString();

                if (key.startsWith("continue_")) {
                    try {
                        JSONObject json = new JSONObject(value);
                        String title = json.optString("title", "No title");
                        int percent = json.optInt("progressPercent", 0);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Substring match against a list of service and producer names. Short keywords such as tv
     * match inside longer names, so Programação TV counts. Only isSeriesCategory calls this
     * method, as its last test.
     */
    private boolean isStreamingService(String name) {
        if (name == null) return false;
        String nameLower = name.toLowerCase();

        String[] streamingServices = {
                "netflix", "amazon", "hbo", "disney", "apple tv", "paramount",
                "globoplay", "star plus", "discovery", "amc", "funimation",
                "claro video", "directv", "sbt", "programas de tv", "tv",
                "demo serie", "turcas", "outras produtoras", "outros streams"
        };

        for (String service : streamingServices) {
            if (nameLower.contains(service)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a display item from a stored favorite. The description carries the save date as
     * dd/MM/yyyy in the default locale, and the single episode uses the favorite's key and an
     * empty URL.
     */
    private ContentItem favoriteToItem(FavoritesManager.FavoriteEntry favorite) {
        ContentItem item = new ContentItem(
                favorite.key, favorite.title, favorite.subtitle, favorite.link, favorite.imageUrl);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String savedDate = sdf.format(new Date(favorite.savedAt));
        item.setDescription("Added to favorites on " + savedDate);
        List<ContentItem.Episode> episodes = new ArrayList<>();
        episodes.add(new ContentItem.Episode(favorite.key, favorite.title, "", favorite.subtitle));
        item.setEpisodes(episodes);
        return item;
    }

    /**
     * Reads favorites fresh from the FavoritesManager singleton on each call, not from the
     * fragment's lists. An empty store shows the hint and an empty list. In both cases the fixed
     * Favorites entry becomes the current category.
     */
    private void showFavorites() {
        fragment.getLoadingBar().setVisibility(View.GONE);
        FavoritesManager fm = FavoritesManager.getInstance(fragment.requireContext());
        List<FavoritesManager.FavoriteEntry> favorites = fm.getFavorites();
        if (favorites.isEmpty()) {
            fragment.getErrorText().setText(
                    "❤️ You don't have any favorites yet!\n\n"
                            + "Press and hold any movie or series to add to favorites.");
            fragment.getErrorText().setVisibility(View.VISIBLE);
            if (fragment.isTelevision()) {
                fragment.setContinueAdapter(new ArrayObjectAdapter(fragment.getGridHelper()));
                fragment.getVodGrid().setAdapter(new ItemBridgeAdapter(fragment.getContinueAdapter()));
            } else {
                fragment.getRecyclerAdapter().setItems(new ArrayList<>());
                fragment.getVodRecycler().setAdapter(fragment.getRecyclerAdapter());
            }
        } else {
            List<ContentItem> favoriteItems = new ArrayList<>();
            for (FavoritesManager.FavoriteEntry entry : favorites) {
                favoriteItems.add(favoriteToItem(entry));
            }
            showItems(favoriteItems);
            fragment.getErrorText().setVisibility(View.GONE);
        }
        fragment.setCategoryLoaded(true);
        fragment.setCurrentCategory("❤️ Favorites");
    }

    /**
     * Collects this user's entries keyed continue_<userKey>_ and keeps only progress from 1 to 94
     * percent, so entries at 0 or 97 percent are dropped. The survivors are sorted by a
     * ProgramComparator and the first 10 become items. Unparsable entries are skipped, and any
     * other failure returns what was built so far.
     */
    private List<ContentItem> readContinueWatching() {
        List<ContentItem> items = new ArrayList<>();
        try {
            Map<String, ?> allEntries = fragment.getActivity()
                    .getSharedPreferences(fragment.getContinueKey(), Context.MODE_PRIVATE)
                    .getAll();

            String userKey = fragment.getUserKey();
            allEntries.size();

            List<JSONObject> entries = new ArrayList<>();

            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                String key = entry.getKey();

                if (key.startsWith("continue_" + userKey + "_")) {
                    try {
                        String value = entry.getValue().toString();
                        JSONObject json = new JSONObject(value);
                        String title = json.optString("title", "");
                        int percent = json.optInt("progressPercent", 0);
                        long lastWatched = json.optLong("lastWatched", 0);

                        if (percent >= 1 && percent < 95) {
                            entries.add(json);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            entries.sort(new ProgramComparator(7));

            int limit = Math.min(entries.size(), 10);
            for (int i = 0; i < limit; i++) {
                ContentItem item = parseContinueItem(entries.get(i));
                if (item != null) {
                    items.add(item);
                    String title = item.getTitle();
                }
            }

            items.size();

        } catch (Exception e) {
        }
        return items;
    }

    /**
     * Maps one stored JSON entry to an item, returning null when the id or title is missing or
     * empty. The description joins the percent, the formatted position and duration, and the
     * relative time, for example 42% assistido, then position/duration, then ontem. The single
     * episode carries originalUrl, which is empty when absent.
     */
    private ContentItem parseContinueItem(JSONObject json) {
        try {
            String id = json.optString("id", "");
            String title = json.optString("title", "");
            String thumbnail = json.optString("thumbnail", "");
            String category = json.optString("category", "");
            String type = json.optString("type", "");
            int percent = json.optInt("progressPercent", 0);
            long lastWatched = json.optLong("lastWatched", 0L);
            long position = json.optLong("watchPosition", 0L);
            long duration = json.optLong("totalDuration", 0L);
            String originalUrl = json.optString("originalUrl", "");
            if (id.isEmpty() || title.isEmpty()) {
                json.toString();
                return null;
            }
            ContentItem item = new ContentItem(id, title, thumbnail, type, category);
            String watchedAgo = formatRelativeTime(lastWatched);
            item.setDescription("📺 " + percent + "% assistido • " + EpisodeProgressManager.formatTime(position) + "/"
                    + EpisodeProgressManager.formatTime(duration) + " • " + watchedAgo);
            List<ContentItem.Episode> episodes = new ArrayList<>();
            if (!originalUrl.isEmpty()) {
                episodes.add(new ContentItem.Episode(id, title, originalUrl, thumbnail));
            } else {
                episodes.add(new ContentItem.Episode(id, title, "", thumbnail));
            }
            item.setEpisodes(episodes);
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Entries come from readContinueWatching. An empty result shows a message that includes the
     * user key and the preferences name, with an empty adapter in place of the old items. The
     * current category becomes the continue title in either case.
     */
    private void showContinueWatching() {
        fragment.getLoadingBar().setVisibility(View.GONE);

        scanContinueEntries();

        List<ContentItem> items = readContinueWatching();
        items.size();

        if (items.isEmpty()) {
            String debugMsg = "📺 Você ainda não começou a assistir nenhum filme ou série!"
                    + "\n\nQuando você assistir algo, aparecerá aqui para continuar de onde parou."
                    + "\n\n🔧 DEBUG INFO:"
                    + "\n- Server Key: " + fragment.getUserKey()
                    + "\n- SharedPreferences: " + fragment.getContinueKey();

            fragment.getErrorText().setText(debugMsg);
            fragment.getErrorText().setVisibility(View.VISIBLE);

            if (fragment.isTelevision()) {
                fragment.setContinueAdapter(new ArrayObjectAdapter(fragment.getGridHelper()));
                fragment.getVodGrid().setAdapter(new ItemBridgeAdapter(fragment.getContinueAdapter()));
            } else {
                fragment.getRecyclerAdapter().setItems(new ArrayList<>());
                fragment.getVodRecycler().setAdapter(fragment.getRecyclerAdapter());
            }
        } else {
            items.size();
            showItems(items);
            fragment.getErrorText().setVisibility(View.GONE);

            for (int i = 0; i < items.size(); i++) {
                ContentItem item = items.get(i);
                String title = item.getTitle();
                String desc = item.getDescription();
            }
        }

        fragment.setCategoryLoaded(true);
        fragment.setCurrentCategory(fragment.getContinueTitle());
    }

    /**
     * Puts newer entries first by comparing b against a. With a at 100 and b at 200 the result is
     * positive, so b sorts ahead. A missing lastWatched reads as 0 and sinks to the end.
     */
    private static int lastWatchedDescending(JSONObject a, JSONObject b) {
        long timeA = a.optLong("lastWatched", 0);
        long timeB = b.optLong("lastWatched", 0);
        return Long.compare(timeB, timeA);
    }

    /**
     * Text and pattern are both lowercased, trimmed and stripped of the listed accents, then
     * matched in both directions. Lançamentos 2024 becomes lancamentos 2024 and contains
     * lancamentos. Pop is contained in popular, so it matches too, and an empty text is contained
     * in every pattern and always matches.
     */
    private boolean matchesAny(String text, String[] patterns) {
        if (text == null) return false;
        String norm = text.toLowerCase().trim()
                .replace("ç", "c").replace("ã", "a").replace("õ", "o")
                .replace("é", "e").replace("í", "i").replace("ó", "o")
                .replace("ú", "u").replace("â", "a").replace("ê", "e")
                .replace("ô", "o").replace("à", "a");
        for (String p : patterns) {
            String np = p.toLowerCase().trim()
                    .replace("ç", "c").replace("ã", "a").replace("õ", "o")
                    .replace("é", "e").replace("í", "i").replace("ó", "o")
                    .replace("ú", "u").replace("â", "a").replace("ê", "e")
                    .replace("ô", "o").replace("à", "a");
            if (norm.contains(np) || np.contains(norm)) return true;
        }
        return false;
    }

    /**
     * Runs a keyword substring test first, then isStreamingService. Region words place movie lists
     * under series too: Filmes Nacionais contains nacionais and goes to getSeriesIds.
     */
    private boolean isSeriesCategory(String categoryName) {
        if (categoryName == null) return false;

        String nameLower = categoryName.toLowerCase();

        String[] seriesKeywords = {
                "series", "séries", "seriados", "tv shows", "shows", "novelas", "telenovelas",
                "minisséries", "miniseries", "reality", "documentários", "documentarios", "documentary",
                "nacionais", "brasileiras", "internacionais", "estrangeiras",
                "netflix", "amazon", "hbo", "disney", "globoplay",
                "k-drama", "anime", "turkish", "turcas"
        };

        for (String keyword : seriesKeywords) {
            if (nameLower.contains(keyword)) {
                return true;
            }
        }

        return isStreamingService(categoryName);
    }

    /**
     * The first count dots get full opacity and the rest 0.3. Every dot gets the same drawable
     * background, which replaces any color set by flashDots. With count 2, dots 0 and 1 are bright
     * and dots 2 and 3 are dim.
     */
    private void updateDots(View[] dots, int count) {
        for (int i = 0; i < dots.length; i++) {
            if (i < count) {
                dots[i].setBackgroundResource(R.drawable.password_parental);
                dots[i].setAlpha(1.0f);
            } else {
                dots[i].setBackgroundResource(R.drawable.password_parental);
                dots[i].setAlpha(0.3f);
            }
        }
    }

    /**
     * Posts a focus runnable to the button for the current tab when that button exists. Otherwise
     * it posts to whichever button exists, movies first. At most one runnable is posted, and none
     * when both buttons are null.
     */
    private void refreshFocusState() {
        fragment.isMoviesTabSelected();
        if (fragment.isMoviesTabSelected() && fragment.getMoviesButton() != null) {
            fragment.getMoviesButton().post(new PresenterRunnable(this, 0));
            return;
        }
        if (!fragment.isMoviesTabSelected() && fragment.getSeriesButton() != null) {
            fragment.getSeriesButton().post(new PresenterRunnable(this, 1));
            return;
        }
        if (fragment.getMoviesButton() != null) {
            fragment.getMoviesButton().post(new PresenterRunnable(this, 3));
            return;
        }
        if (fragment.getSeriesButton() != null) {
            fragment.getSeriesButton().post(new PresenterRunnable(this, 4));
        }
    }

    /**
     * Turns a JSON array into items plus a set of raw categories, in batches of 50, sleeping 10 ms
     * after each batch whose start is a multiple of 250. With 1000 entries, batches start at 0, 50
     * … 950, and the sleeps follow the batches starting at 0, 250, 500 and 750. Entries that fail
     * are skipped. Because it sleeps and delivers through runOnUiThread, it belongs on a worker
     * thread. Invalid JSON or an interrupted sleep posts a DelayedAction carrying the exception
     * instead.
     */
    private void parseContent(String content) {
        try {
            JSONArray array = new JSONArray(content);
            array.length();
            ArrayList<ContentItem> items = new ArrayList<>();
            // A HashSet, so category order is lost here and afterwards follows hash order.
            HashSet<String> categories = new HashSet<>();
            int next;
            // Parse in batches of 50, pausing briefly every 250 items.
            for (int start = 0; start < array.length(); start = next) {
                next = start + 50;
                int end = Math.min(next, array.length());
                for (int i = start; i < end; i++) {
                    try {
                        ContentItem item = parseContentItem(array.getJSONObject(i), i);
                        if (item != null) {
                            items.add(item);
                            String category = item.getCategory();
                            if (category != null && !category.isEmpty() && !category.equals("Uncategorized")) {
                                categories.add(category);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                if (start % 250 == 0) {
                    Thread.sleep(10L);
                }
            }
            items.size();
            categories.size();
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new ContentUpdateTask(this, items, categories, 15));
            }
        } catch (Exception e) {
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new DelayedAction(26, this, e));
            }
        }
    }

    /**
     * The id falls back from chid to _id to id, then to content_ plus the index, so an entry at
     * index 7 with none of these keys gets content_7. An item without links still gets one episode
     * with an empty URL. Any exception makes the result null, and parseContent skips it.
     */
    private ContentItem parseContentItem(JSONObject json, int index) {
        try {
            String id = json.optString("chid", json.optString("_id", json.optString("id", "content_" + index)));
            String title = TextSanitizer.extractTitle(json, index);
            String thumbnail = TextSanitizer.extractImage(json);
            String description = json.optString("description", "");
            String type = TextSanitizer.detectType(json);
            String category = TextSanitizer.extractCategory(json);
            ContentItem item = new ContentItem(id, title, thumbnail, type, category);
            item.setDescription(description);
            List<ContentItem.Episode> episodes = TextSanitizer.parseLinks(json, id, title, thumbnail);
            if (episodes.isEmpty()) {
                episodes.add(new ContentItem.Episode(id, title, "", thumbnail));
            }
            item.setEpisodes(episodes);
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The set becomes a list in its iteration order, which decides the order of the synthetic
     * category items.
     */
    private void applyParsedContent(List<ContentItem> items, Set<String> categories) {
        applyContent(items, new ArrayList<>(categories));
    }

    private void showParseError(Exception e) {
        fragment.showError("Error processing content: ".concat(e.getMessage()));
    }

    /**
     * Installs parsed content. getAllMovies is replaced, and getFavorites is rebuilt as one
     * synthetic item per category, with id cat_ plus the name's hash code and type category. Each
     * synthetic item carries one episode with an empty URL, which loadAllCategories later passes
     * to the repository. The loaded flag is set before selectMoviesTab, and refreshCategories does
     * nothing while that flag is false.
     */
    private void applyContent(List<ContentItem> items, List<String> cats) {
        items.size();
        cats.size();
        fragment.getAllMovies().clear();
        fragment.getAllMovies().addAll(items);
        fragment.getFavorites().clear();
        for (String cat : cats) {
            ContentItem ci = new ContentItem("cat_" + cat.hashCode(), cat, "", "category", cat);
            List<ContentItem.Episode> eps = new ArrayList<>();
            eps.add(new ContentItem.Episode("cat_" + cat.hashCode(), cat, "", ""));
            ci.setEpisodes(eps);
            fragment.getFavorites().add(ci);
        }
        fragment.setContentLoaded(true);
        fragment.getLoadingBar().setVisibility(View.GONE);
        fragment.selectMoviesTab();
    }

    /**
     * Each digit button gets its own listener, but all of them share the dialog's StringBuilder
     * and dot array.
     */
    private void bindDigitButton(View dialog, int btnId, String digit, StringBuilder entered,
                                 View[] dots, AlertDialog popupPassword, String category) {
        ((TextView) dialog.findViewById(btnId)).setOnClickListener(
                new SaveClickListener(this, entered, digit, dots, popupPassword, category));
    }

    /**
     * One StringBuilder per dialog holds the digits typed so far. The digit, clear and confirm
     * handlers all edit it, and a new dialog starts with an empty one.
     */
    private void bindKeypad(View dialog, AlertDialog popupPassword, String category) {
        View dot1 = dialog.findViewById(R.id.dot1);
        View dot2 = dialog.findViewById(R.id.dot2);
        View dot3 = dialog.findViewById(R.id.dot3);
        View dot4 = dialog.findViewById(R.id.dot4);
        View[] dots = new View[]{dot1, dot2, dot3, dot4};

        StringBuilder entered = new StringBuilder();

        bindDigitButton(dialog, R.id.btn_0, "0", entered, dots, popupPassword, category);
        bindDigitButton(dialog, R.id.btn_1, "1", entered, dots, popupPassword, category);
        bindDigitButton(dialog, R.id.btn_2, "2", entered, dots, popupPassword, category);
        bindDigitButton(dialog, R.id.btn_3, "3", entered, dots, popupPassword, category);
        bindDigitButton(dialog, R.id.btn_4, "4", entered, dots, popupPassword, category);
        bindDigitButton(dialog, R.id.btn_5, "5", entered, dots, popupPassword, category);
        bindDigitButton(dialog, R.id.btn_6, "6", entered, dots, popupPassword, category);
        bindDigitButton(dialog, R.id.btn_7, "7", entered, dots, popupPassword, category);
        bindDigitButton(dialog, R.id.btn_8, "8", entered, dots, popupPassword, category);
        bindDigitButton(dialog, R.id.btn_9, "9", entered, dots, popupPassword, category);

        ((TextView) dialog.findViewById(R.id.btn_clear)).setOnClickListener(
                new ClearButtonListener(this, entered, dots, 1));

        ((TextView) dialog.findViewById(R.id.btn_confirm)).setOnClickListener(
                v -> confirmPassword(entered, popupPassword, category, v));
    }

    /**
     * A correct password unlocks and closes the dialog, then reopens the category through the path
     * matching the current mode. A wrong one flashes the dots; the callers then clear the entered
     * digits.
     */
    private void onPasswordEntered(String enteredPwd, AlertDialog dialog, String category) {
        if (enteredPwd.equals(fragment.getParentalPassword())) {
            fragment.setSearchSubmitted(true);
            dialog.dismiss();
            if (fragment.isFavoritesReady()) {
                onSearchCategorySelected(category);
                return;
            }
            showCategory(category);
            return;
        }
        flashDots(dialog.findViewById(android.R.id.content));
    }

    /**
     * Zero bright dots, so all four are dimmed.
     */
    private void resetDots(View[] dots) {
        updateDots(dots, 0);
    }

    /**
     * Fetches every category. onComplete runs once on the UI thread after every item has either
     * returned items, failed, or had no episode, unless the fragment has left its activity by
     * then. An empty list calls it right away, on the calling thread.
     */
    private void loadAllCategories(Runnable onComplete) {
        List<ContentItem> allItems = fragment.getFavorites();

        if (allItems.isEmpty()) {
            if (onComplete != null) onComplete.run();
            return;
        }

        // Completions are counted atomically, so reports arriving on any thread are each counted
        // once. When each request reports once, exactly one report brings the count to the total
        // and triggers onComplete. The total is read from the live list at the start.
        AtomicInteger completedCount = new AtomicInteger(0);
        int totalCategories = allItems.size();

        // Items without episodes count as done at once. New items are appended to getSeriesItems
        // without clearing it first; searchLocal starts a load only when that list is empty.
        for (ContentItem item : allItems) {
            if (item.getEpisodes().size() > 0) {
                ContentItem.Episode episode = item.getEpisodes().get(0);

                fragment.getRepository().getCategoryItems(
                        item.getId(),
                        item.getTitle(),
                        episode.getUrl(),
                        new VodRepository.VodListener() {
                            @Override
                            public void onLoadStarted() {
                            }

                            @Override
                            public void onCategories(List<String> cats, List<ContentItem> allItems) {
                            }

                            @Override
                            public void onItems(List<ContentItem> newItems, String catName) {
                                newItems.size();

                                // Appends under the list's lock, the same lock runLocalSearch
                                // holds while taking its copy.
                                synchronized (fragment.getSeriesItems()) {
                                    fragment.getSeriesItems().addAll(newItems);
                                }

                                int completed = completedCount.incrementAndGet();

                                if (completed >= totalCategories) {
                                    fragment.getSeriesItems().size();
                                    if (onComplete != null && fragment.getActivity() != null) {
                                        fragment.getActivity().runOnUiThread(onComplete);
                                    }
                                }
                            }

                            @Override
                            public void onError(String error) {
                                item.getTitle();
                                int completed = completedCount.incrementAndGet();
                                if (completed >= totalCategories) {
                                    if (onComplete != null && fragment.getActivity() != null) {
                                        fragment.getActivity().runOnUiThread(onComplete);
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } else {
                int completed = completedCount.incrementAndGet();
                if (completed >= totalCategories) {
                    if (onComplete != null) {
                        fragment.getActivity().runOnUiThread(onComplete);
                    }
                }
            }
        }
    }

    /**
     * Focuses the category grid and selects its first row when the adapter has any rows.
     */
    private void focusCategoryGrid() {
        fragment.getCategoryGrid().requestFocus();
        if (fragment.getMovieAdapter() != null && fragment.getMovieAdapter().size() > 0) {
            fragment.getCategoryGrid().setSelectedPosition(0);
        }
    }

    private void hideDetailsIf(boolean focused) {
        if (focused) {
            fragment.hideDetails();
        }
    }

    private void refreshFocus() {
        refreshFocusState();
    }

    private void focusVodGrid() {
        fragment.getVodGrid().requestFocus();
        fragment.getVodGrid().setSelectedPosition(0);
    }

    private void focusVodRecycler() {
        fragment.getVodRecycler().requestFocus();
    }

    private void requestSeriesFocus() {
        fragment.getSeriesButton().requestFocus();
    }

    /**
     * Marks the series button selected only when it actually took focus.
     */
    private void focusSeriesTab() {
        if (fragment.getSeriesButton().requestFocus()) {
            fragment.getSeriesButton().setSelected(true);
        }
    }

    private void focusMoviesTab() {
        fragment.getMoviesButton().requestFocus();
    }

    private void focusMoviesTabSelected() {
        if (fragment.getMoviesButton().requestFocus()) {
            fragment.getMoviesButton().setSelected(true);
        }
    }

    private void openMovie(ContentItem item) {
        fragment.openItem(item);
    }

    private void showDetail(ContentItem item) {
        fragment.showDetails(item);
    }

    /**
     * Does nothing once the fragment is detached. The window background is made transparent, and
     * the keypad is bound before the dialog is shown.
     */
    private void showPasswordDialog(String category) {
        if (fragment.getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        View dialog = LayoutInflater.from(fragment.getActivity())
                .inflate(R.layout.dialog_password, null);
        builder.setView(dialog);
        AlertDialog popupPassword = builder.create();
        popupPassword.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        bindKeypad(dialog, popupPassword, category);
        popupPassword.show();
    }

    /**
     * Accepts at most four digits and redraws the dots on each press. The fourth digit schedules a
     * ResultNotifier 200 ms later on the main looper, and further presses are ignored until the
     * entry shrinks.
     */
    private void appendDigit(StringBuilder entered, String digit, View[] dots,
                             AlertDialog popupPassword, String category, View v) {
        if (entered.length() < 4) {
            entered.append(digit);
            updateDots(dots, entered.length());

            if (entered.length() == 4) {
                new Handler(Looper.getMainLooper()).postDelayed(
                        new ResultNotifier(this, entered, popupPassword, category, 4), 200);
            }
        }
    }

    /**
     * Removes the last digit and redraws the dots; an empty entry is left alone.
     */
    private void deleteDigit(StringBuilder entered, View[] dots, View v) {
        if (entered.length() > 0) {
            entered.deleteCharAt(entered.length() - 1);
            updateDots(dots, entered.length());
        }
    }

    /**
     * Submits whatever was typed, then empties the entry; the dots are not redrawn here.
     */
    private void submitPassword(StringBuilder entered, AlertDialog popupPassword, String category) {
        onPasswordEntered(entered.toString(), popupPassword, category);
        entered.setLength(0);
    }

    /**
     * Acts only at exactly four digits, so a short entry leaves the dialog and the digits
     * unchanged.
     */
    private void confirmPassword(StringBuilder entered, AlertDialog popupPassword, String category, View v) {
        if (entered.length() == 4) {
            onPasswordEntered(entered.toString(), popupPassword, category);
            entered.setLength(0);
        }
    }

    // ── Bridges used by listeners and tasks ───────────────────────────────
    public static void setCategoryFocused(MovieListPresenter presenter, boolean focused) { presenter.hideDetailsIf(focused); }
    public static void relayParseContent(MovieListPresenter presenter, String content) { presenter.parseContent(content); }
    public static void relayFocusMoviesTabSelected(MovieListPresenter presenter) { presenter.focusMoviesTabSelected(); }
    public static void relayFocusSeriesTab(MovieListPresenter presenter) { presenter.focusSeriesTab(); }
    public static void relayFocusCategoryGrid(MovieListPresenter presenter) { presenter.focusCategoryGrid(); }
    public static void relayFocusMoviesTab(MovieListPresenter presenter) { presenter.focusMoviesTab(); }
    public static void relayRequestSeriesFocus(MovieListPresenter presenter) { presenter.requestSeriesFocus(); }
    public static void relayFocusVodGrid(MovieListPresenter presenter) { presenter.focusVodGrid(); }
    public static void relayFocusVodRecycler(MovieListPresenter presenter) { presenter.focusVodRecycler(); }
    public static void relayShowDetail(MovieListPresenter presenter, ContentItem item) { presenter.showDetail(item); }
    public static void relayOpenMovie(MovieListPresenter presenter, ContentItem item) { presenter.openMovie(item); }
    public static void relaySearchCategorySelected(MovieListPresenter presenter, String category) { presenter.onSearchCategorySelected(category); }
    public static void relayCategorySelected(MovieListPresenter presenter, String category) { presenter.onCategorySelected(category); }
    /**
     * Builds the same search_ key as searchLocal, so its results land in the cache entry that
     * searchLocal checks.
     */
    public static void relayRunSearch(MovieListPresenter presenter, String query) { presenter.runLocalSearch(query, "search_" + query.toLowerCase()); }
    public static void relaySeriesLoadedForSearch(MovieListPresenter presenter, String query) { presenter.onSeriesLoadedForSearch(query); }
    public static void relayContentLoadedForSearch(MovieListPresenter presenter, String query) { presenter.onContentLoadedForSearch(query); }
    public static void relayRunLocalSearch(MovieListPresenter presenter, String query, String cacheKey) { presenter.runLocalSearch(query, cacheKey); }
    public static void relayDeliverLocalResults(MovieListPresenter presenter, List<ContentItem> results, String query) { presenter.deliverLocalResults(results, query); }
    public static void relayApplyParsedContent(MovieListPresenter presenter, List<ContentItem> items, Set<String> categories) { presenter.applyParsedContent(items, categories); }
    public static void relayShowParseError(MovieListPresenter presenter, Exception e) { presenter.showParseError(e); }
    public static void relayResetDots(MovieListPresenter presenter, View[] dots) { presenter.resetDots(dots); }
    public static void relaySubmitPassword(MovieListPresenter presenter, StringBuilder entered, AlertDialog dialog, String category) { presenter.submitPassword(entered, dialog, category); }
    public static void relayAppendDigit(MovieListPresenter presenter, StringBuilder entered, String digit, View[] dots, AlertDialog dialog, String category, View v) { presenter.appendDigit(entered, digit, dots, dialog, category, v); }
    public static void relayDeleteDigit(MovieListPresenter presenter, StringBuilder entered, View[] dots, View v) { presenter.deleteDigit(entered, dots, v); }
    public static int relayLastWatchedDescending(JSONObject a, JSONObject b) { return lastWatchedDescending(a, b); }
}
