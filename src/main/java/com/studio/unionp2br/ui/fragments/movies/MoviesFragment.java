/*
 * Shows the video-on-demand catalogue of movies and series, with a category sidebar, a content
 * grid, search and a details panel. On TV it uses a leanback grid and on phones a RecyclerView
 * grid. onCreateView binds the views, builds the repository and presenter, and attaches the search
 * listeners; onResume then starts loadContent until a load has been applied. Repository callbacks
 * are moved onto the UI thread as small task objects, which call back into private methods through
 * the static relay methods at the end. Opening an item reports it and records it as recent. A
 * series goes to SeriesOpenListener; a movie is played by walking a chain of stored and derived
 * stream URLs before TvCarPlayer is launched. Stream URLs and watch progress live in
 * SharedPreferences under keys built from a 16-hex-character hash of the login.
 */
package com.studio.unionp2br.ui.fragments.movies;

import app.channel.list.ActionHost;
import app.channel.list.ContentItem;
import app.channel.list.DeviceGuard;
import app.channel.list.DelayedAction;
import app.channel.list.AppRefresher;
import app.channel.list.ContentListener;
import app.channel.list.ContentUpdateTask;
import app.channel.list.ErrorRunnable;
import app.channel.list.FavoritesStore;
import app.channel.list.GridSpacingDecoration;
import app.channel.list.IndexedKeyListener;
import app.channel.list.MainThreadTask;
import app.channel.list.MovieListPresenter;
import app.channel.list.PosterClickListener;
import app.channel.list.RetryDialogListener;
import app.channel.list.SearchDialog;
import app.channel.list.SearchEditorListener;
import app.channel.list.SearchFilter;
import app.channel.list.SearchFocusListener;
import app.channel.list.SearchKeyboard;
import app.channel.list.SyncManager;
import app.channel.list.MoviesButtonClickListener;
import app.channel.list.TextSanitizer;
import app.channel.list.TvFocusNavigator;
import app.channel.list.VodAdapter;
import app.channel.list.VodCardPresenter;
import app.channel.list.VodRepository;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.studio.unionp2br.R;
import com.studio.unionp2br.managers.FavoritesManager;
import com.studio.unionp2br.player.TvCarPlayer;
import com.studio.unionp2br.ui.activities.MainActivity;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * VOD fragment (movies and series): category sidebar, content grid,
 * search and a details panel. Uses a grid view on TV and a RecyclerView on phones.
 */
public class MoviesFragment extends Fragment implements VodRepository.VodListener, ContentListener {

    // Phone view (recyclerView)
    private RecyclerView vodRecycler;
    // TV grid
    private VerticalGridView vodGrid;
    // Fragment State
    private boolean isTelevision = false;

    
    // Async / loading
    private ProgressBar loadingBar;
    /**
     * Error line for load and playback problems; showLoading hides it and showError shows it while
     * hiding the progress bar.
     */
    private TextView errorText;
    // Content details panel (poster, title, category, description, rating) and tabs
    private android.view.View detailsPanel;
    private android.widget.ImageView detailPoster;
    private android.widget.TextView detailTitle;
    private android.widget.TextView detailCategory;
    private android.widget.TextView detailDescription;
    private android.widget.TextView detailRating;
    private android.widget.TextView detailTypeBadge;
    private AppCompatButton moviesButton;
    private AppCompatButton seriesButton;

    // ── ADAPTERS ────────────────────────────────────────────────────────
    private VodAdapter recyclerAdapter;
    

    // WatchList - Central storage for all loaded movies and series
    private final List<ContentItem> allMovies = new ArrayList<>();

    /**
     * Live list handed out by getRecentIds; inside this class only its size is read, in
     * selectMoviesTab.
     */
    private final List<String> recentIds  = new ArrayList<>();
    private final List<String> seriesIds = new ArrayList<>();

    // Manager
    private FavoritesStore favoritesStore;

    

    /**
     * Backing list for getContinueItems; it is filled only by collaborators that hold the
     * reference returned there.
     */
    private final List<ContentItem> continueItems = new ArrayList<>();
    /**
     * Replaced wholesale by applyFavoriteList and handed out live by getFavorites.
     */
    private final List<ContentItem> favoriteItems = new ArrayList<>();

    // Flags
    private Handler mainHandler;
    private SharedPreferences prefs;
    /**
     * Fallback for getParentalPassword; initDependencies overwrites it with the stored preference,
     * or the same default when none is stored.
     */
    private String parentalPassword = "0000";

    // ── SEARCH ──────────────────────────────────────────────────────────
    private SearchFilter searchFilter;

    // ── SERIES PAGE ──────────────────────────────────────────────────────
    private final List<ContentItem> seriesItems = new ArrayList<>();

    // ── FAVORITES PAGE ───────────────────────────────────────────────────
    private final List<String> favoriteIds = new ArrayList<>();
    /**
     * Receives items that openItem treats as series, meaning type "series" or more than three
     * episodes.
     */
    public interface SeriesOpenListener { void onSeriesOpen(ContentItem item); }
    /**
     * Without a listener, openItem shows an error for series instead of opening them.
     */
    private SeriesOpenListener seriesListener;
    /**
     * Can be set before or after onCreateView; openItem reads it only at the moment an item is
     * opened.
     */
    public void setSeriesOpenListener(SeriesOpenListener l) { seriesListener = l; }

    /**
     * Name of the preferences file for watch progress, returned by getContinueKey; the static
     * progress helpers spell out the same name themselves.
     */
    private final String continueWatchingKey = "continue_watching";

    // Flags
    private boolean isTclDeviceFlag = false;

    /**
     * Null on phones, and on TV when SearchKeyboard.isTelevision is false; every method that uses
     * it checks for null first.
     */
    private SearchKeyboard searchKeyboard;
    

    /**
     * Shared from MainActivity rather than created here, so this fragment neither creates nor
     * shuts it down; repository, syncManager and refavoriting all run on it.
     */
    private ExecutorService executor;
    /**
     * Also taken from MainActivity; openItem reports only while the activity exists and is not
     * finishing.
     */
    private DeviceGuard.HeartbeatReporter playbackReporter;
    /**
     * Created in initDependencies over the same repository and executor, and stopped in onDestroy.
     */
    private SyncManager syncManager;

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            AppRefresher.refresh(getActivity());
        }

        if (!contentLoaded) {
            loadContent();
        }
    }

    // Source
    private VodRepository repository;
    /**
     * Stays null if its constructor throws; setupListeners and releaseHandlers both check for
     * that.
     */
    private ActionHost movieLoader;
    /**
     * Created a second time outside the try in initDependencies, so an exception from ActionHost
     * does not leave it null.
     */
    private MovieListPresenter contentPresenter;

    // Flags
    private boolean contentLoaded    = false;
    /**
     * Set to true or false by RepositoryCallbackAdapter depending on the catalogue format, and set
     * to true again by applyFavoriteList.
     */
    private boolean favoritesReady   = false;

    /**
     * Set by applyCategoryContent after each category is applied, including an empty one.
     */
    private boolean categoryLoaded   = false;

    /**
     * Written only through setSeriesSelected; no code shown here reads it.
     */
    private boolean seriesSelected   = false;

    // Flags
    private boolean searchSubmitted = false;
    /**
     * Only selectMoviesTab and selectSeriesTab write these two flags, and each sets them opposite
     * to each other.
     */
    private boolean moviesTabSelected = true;
    private boolean seriesTabSelected = false;
    
    // Performance helpers
    private VerticalGridView mainGrid;
    /**
     * Category-to-items cache sized in initCache; entries are treated as live only while
     * pageTimestamps says they are under five minutes old.
     */
    private LruCache<String, List<ContentItem>> pageCache;
    /**
     * Write time of each cached category in milliseconds; a category missing from this map is
     * treated as uncached even if the LruCache still holds it.
     */
    private Map<String, Long> pageTimestamps;

    /**
     * Created only in setupTvGrid, so it is null on phones.
     */
    private VodCardPresenter gridHelper;
    private VodCardPresenter searchHelper;
    /**
     * Injected by collaborators through setMovieAdapter; it stays null until they do, and
     * refreshUi and the focus helpers check for that.
     */
    private ArrayObjectAdapter movieRowAdapter;

    private ArrayObjectAdapter continueRowAdapter;

    // Category sidebar
    private VerticalGridView categoryGrid;
    /**
     * Empty until applyCategoryContent records the first category shown.
     */
    private String currentCategory = "";
    private EditText searchInput;

    /**
     * Five columns on TV, set again in applyTvGridSettings; four on phones, but only when
     * setupRecyclerView finds the list view.
     */
    private int gridCols = 5;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppRefresher.refresh(context);
    }

    /**
     * The order matters. isTelevision is set before bindViews, which picks the grid type from it.
     * Search listeners come after initDependencies because their callbacks use contentPresenter
     * and mainHandler, which are created there.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // STEP 1: Detect TV once
        isTelevision = isTelevisionMode();

        // STEP 2: TCL detection
        if (isTclDevice()) {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String brand = Build.BRAND;
        }

        // STEP 3: Inflate layout
        View view = inflater.inflate(R.layout.fragment_vod, container, false);

        // STEP 4: Build LRU cache
        initCache();

        // STEP 5: Wire all views and adapters
        bindViews(view);

        // STEP 6: Init deps, presenter, auto-start loader
        initDependencies();

        // STEP 7: Search listeners
        bindSearchListeners();
        return view;
    }

    /**
     * The same id vod_list fills vodGrid on TV and vodRecycler on phones, and the other field
     * stays null. The category sidebar and all other views are shared.
     */
    private void bindViews(View view) {
        categoryGrid   = view.findViewById(R.id.category_list); 
        searchInput    = view.findViewById(R.id.vod_search);
        errorText      = view.findViewById(R.id.error_text_view);
        loadingBar     = view.findViewById(R.id.loading_progress);
        detailsPanel   = view.findViewById(R.id.content_details_panel);
        detailPoster   = view.findViewById(R.id.detail_poster);
        detailTitle    = view.findViewById(R.id.detail_title);
        detailCategory = view.findViewById(R.id.detail_category);
        detailDescription = view.findViewById(R.id.detail_description);
        detailRating   = view.findViewById(R.id.detail_rating);
        detailTypeBadge= view.findViewById(R.id.detail_type_badge);

        moviesButton   = view.findViewById(R.id.btn_movies);
        seriesButton   = view.findViewById(R.id.btn_series);

        // Only one of the two setups runs, so gridHelper exists only on TV and recyclerAdapter
        // exists only on phones.
        if (isTelevision) {
            setupTvGrid(view);
        } else {
            setupRecyclerView(view);
        }

        styleTabButtons();
        bindTabClicks();

        // Configure grids after views are wired
        setupGrids();

        // Category sidebar focus handling
        configureCategoryGrid();

        // ── On-screen search keyboard (TV only) ─────────
        if (isTelevision && SearchKeyboard.isTelevision(getContext())) {
            // The on-screen keyboard is created only on TV and only when it is available, so
            // searchKeyboard stays null on phones.
            searchKeyboard = new SearchKeyboard(view);
            bindSearchCallbacks();
        }

        // ── FavoritesStore: recent + favorites storage ─
        favoritesStore = FavoritesStore.getInstance(getContext());
    }

    private void setupTvGrid(View view) {
        // mainGrid and vodGrid refer to the same view.
        mainGrid = vodGrid = view.findViewById(R.id.vod_list);
        gridHelper = new VodCardPresenter();
    }

    private void setupRecyclerView(View view) {
        // Any exception in this setup is swallowed. That can leave the list without a layout
        // manager or the adapter null, and later code must tolerate both.
        try {
            if ((vodRecycler = view.findViewById(R.id.vod_list)) != null) {
                // Four columns on phones against five on TV; getColumnCount reports whichever
                // value was set last.
                gridCols = 4;
                GridLayoutManager manager = new GridLayoutManager(getContext(), gridCols);
                vodRecycler.setLayoutManager(manager);
                vodRecycler.setHasFixedSize(true);
                // Four density-independent pixels converted to pixels, truncated to an int: at
                // density 2.0 that gives 8 px, and at 1.5 it gives 6 px.
                int spacing = (int) (getResources().getDisplayMetrics().density * 4.0f);
                vodRecycler.addItemDecoration(new GridSpacingDecoration(gridCols, spacing, true));
            }
            if (getContext() != null) {
                recyclerAdapter = new VodAdapter(getContext(), new ArrayList<>());
                // The same listener class handles both clicks and focus, each through its own
                // instance bound to this fragment.
                recyclerAdapter.setItemActionListener(new PosterClickListener(this));
                recyclerAdapter.setItemFocusListener(new PosterClickListener(this));
            }
        } catch (Exception e) {
        }
    }

    // ─── Dependencies ────────────────────────────────────────────────────
    private void initDependencies() {
        // ── DEPENDENCIES: share MainActivity singletons ───────────────
        prefs = getActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        executor = ((MainActivity)getActivity()).getExecutor();
        playbackReporter = ((MainActivity)getActivity()).getHeartbeatReporter();
        // Read once here; getParentalPassword reads the preference again on each call, so later
        // changes are still seen.
        parentalPassword = prefs.getString("parental_password", "0000");
        // Main thread handler
        mainHandler = new Handler(Looper.getMainLooper());

        // ── VodRepository + SyncManager ─────
        repository = new VodRepository(prefs, executor);
        // Shares the repository and executor created or taken just above, so it must be built
        // after them.
        syncManager = new SyncManager(repository, executor, prefs);

        // ── MoviesPresenter ──────────
        try {
            movieLoader = new ActionHost(this);
            contentPresenter = new MovieListPresenter(this);
        } catch (Exception e) {
        }
        // Covers the case where the ActionHost constructor threw before the presenter was created.
        if (contentPresenter == null) contentPresenter = new MovieListPresenter(this);

        // TV: start the loader right away
        if (isTelevision && movieLoader != null) {
            // Phones skip this, so on phones the loader's listeners are not set up here.
            movieLoader.setupListeners();
        }
    }

    private void bindTabClicks() {
        // Codes 0 and 1 tell the two tab buttons apart inside one listener class; code 2 is used
        // for the TV search field.
        if (moviesButton != null)  moviesButton.setOnClickListener(new MoviesButtonClickListener(this, 0));
        if (seriesButton != null)  seriesButton.setOnClickListener(new MoviesButtonClickListener(this, 1));
   
    }

    private void bindSearchListeners() {
        // Does nothing when the layout has no search field. The mode is checked again here instead
        // of reading isTelevision, but both come from isTelevisionMode.
        if (searchInput != null) {
            if (isTelevisionMode()) {
                bindSearchTvListeners();
            } else {
                bindSearchPhoneListeners();
            }
        }
    }

    private void bindSearchPhoneListeners() {
        // On phones, typing is debounced through SearchTextWatcher, focus raises the soft
        // keyboard, and the editor action submits the trimmed query at once.
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        searchInput.setOnFocusChangeListener(new SearchFocusListener(this, 0));
        searchInput.setOnEditorActionListener(new SearchEditorListener(this, 0));
    }

    private void bindSearchTvListeners() {
        // On TV, focusing, clicking or pressing the action key on the field opens the search UI
        // rather than typing into it; TCL devices also get a key listener with code 3.
        searchInput.setOnFocusChangeListener(new SearchFocusListener(this, 1));
        searchInput.setOnClickListener(new MoviesButtonClickListener(this, 2));
        searchInput.setOnEditorActionListener(new SearchEditorListener(this, 1));
        if (isTclDevice()) {
            searchInput.setOnKeyListener(new IndexedKeyListener(3, this));
        }
    }

    /**
     * On TV no SearchTextWatcher is attached, so onTextUpdated only mirrors the text into the
     * field. A search runs only when onSubmitted delivers a non-empty text.
     */
    private void bindSearchCallbacks() {
        if (searchKeyboard == null) return;
        searchKeyboard.setListener(new SearchKeyboard.Listener() {
            @Override public void onTextUpdated(String text) { searchInput.setText(text); }
            @Override public void onBackToGrid() { returnFocusToGrid(); }
            @Override public void onSubmitted(String text) {
                searchInput.setText(text);
                if (contentPresenter != null && !text.isEmpty()) {
                    contentPresenter.onSearchTextChanged(text);
                }
            }
        });
    }

    private boolean onKeyNavigation(View view, int keyCode, KeyEvent event) {
        // Key-up events return false, so only the press of each key is acted on or consumed.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            openSearch();
            return true;
        }
        
        // All four D-pad keys are consumed so focus cannot wander out of the search field on its
        // own; only LEFT moves it, handing focus back to the category sidebar.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || 
            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
            keyCode == KeyEvent.KEYCODE_DPAD_UP || 
            keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                searchInput.clearFocus();
                returnFocusToGrid();
            }
            return true;
        }
        return false;
    }

    private void onSearchClick(View view) {
        // Prefers the on-screen keyboard when one was built; otherwise openSearch shows the search
        // dialog on TV or the soft keyboard on phones.
        if (searchKeyboard != null && SearchKeyboard.isTelevision(getContext())) {
            searchKeyboard.show();
        } else {
            openSearch();
        }
    }

    private void onSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            if (searchKeyboard != null && SearchKeyboard.isTelevision(getContext())) {
                searchKeyboard.show();
            } else {
                openSearch();
            }
            // Dropping focus right after opening means the next time the field is focused, this
            // listener fires again.
            searchInput.clearFocus();
        }
    }

    private boolean onSearchEditorAction(TextView searchInputKeyboard, int keyboardActionId, KeyEvent keyboardKeyEvent) {
        // Returns true only for a submit key, so other editor actions fall through to the default
        // handling.
        if (isSubmitKey(keyboardActionId, keyboardKeyEvent)) {
            if (searchKeyboard != null && SearchKeyboard.isTelevision(getContext())) {
                searchKeyboard.show();
            } else {
                openSearch(); 
            }
            return true;
        }
        return false;
    }

    private void onPhoneSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            openKeyboard();
        }
    }

    private boolean onPhoneEditorAction(TextView view, int actionId, KeyEvent event) {
        if (isSubmitKey(actionId, event)) {
            // Trimmed before the check, so a query of spaces alone is ignored, but the key is
            // still consumed.
            String query = searchInput.getText().toString().trim();
            if (!query.isEmpty() && contentPresenter != null) {
                contentPresenter.onSearchTextChanged(query);
            }
            return true;
        }
        return false;
    }

    private void styleTabButtons() {
        if (moviesButton != null) {
            moviesButton.setFocusable(true);
            // Focusable by D-pad but not in touch mode, so on a touchscreen the first tap clicks
            // the button instead of only focusing it.
            moviesButton.setFocusableInTouchMode(false);
            moviesButton.setClickable(true);
            moviesButton.setEnabled(true);
            moviesButton.setVisibility(View.VISIBLE);
            moviesButton.setAlpha(1.0f);
        }
        if (seriesButton != null) {
            seriesButton.setFocusable(true);
            seriesButton.setFocusableInTouchMode(false);
            seriesButton.setClickable(true);
            seriesButton.setEnabled(true);
            seriesButton.setVisibility(View.VISIBLE);
            seriesButton.setAlpha(1.0f);
        }
    }

    /**
     * Assumes the layout has category_list, because categoryGrid is used without a null check. The
     * item spacing of 8 is in pixels.
     */
    private void setupGrids() {
        // VERTICAL grid for category filter chips (1 column)
        categoryGrid.setNumColumns(1);
        categoryGrid.setItemSpacing(8);
        
        if (isTelevision) applyTvGridSettings();

        // ── SEARCH FILTER ──────────────────────────────────────────────
        searchFilter = new SearchFilter();

        // Created on both TV and phones, unlike gridHelper.
        searchHelper = new VodCardPresenter();

        // ── Attach SearchFilter to searchInput ──────────────────────────
        if (searchInput != null) {
            searchFilter.setSearchField(searchInput);
        }
    }

    private void applyTvGridSettings() {
        if (getActivity() != null && vodGrid != null) {
            // Fixed 5 columns of 240 px with 8 px gaps; gridCols is kept equal to the column count
            // set on the view.
            gridCols = 5;
            vodGrid.setNumColumns(5);
            vodGrid.setColumnWidth(240);
            vodGrid.setItemSpacing(8);
            vodGrid.setVerticalSpacing(8);
            vodGrid.setFocusScrollStrategy(VerticalGridView.FOCUS_SCROLL_ITEM);
            vodGrid.setScrollEnabled(true);
            try {
                // Both the window and item offsets at 50% keep the focused row centred vertically
                // while scrolling. Failures here are swallowed and leave the default alignment.
                vodGrid.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_NO_EDGE);
                vodGrid.setWindowAlignmentOffset(0);
                vodGrid.setWindowAlignmentOffsetPercent(50.0f);
                vodGrid.setItemAlignmentOffset(0);
                vodGrid.setItemAlignmentOffsetPercent(50.0f);
            } catch (Exception e) {
            }
        }
    }

    private void configureCategoryGrid() {
        try {
            // Any exception from the sidebar focus setup is ignored, leaving the grid with its
            // default focus behaviour.
            TvFocusNavigator.setupCategories(categoryGrid);
        } catch (Exception e) {
        }
    }

    // ── PRIVATE HELPERS ──────────────────────────────────────────────────────

    // Builds a first episode for an item that has none.
    private ContentItem.Episode buildDefaultSource(ContentItem item) {
        // Tries resolveStreamUrl, then buildMovieUrl, then buildFavoriteUrl, and finally a tvcar
        // URL; the first non-empty result wins. The episode id is the item id plus "_ep1", and
        // null is returned only when an exception escapes.
        try {
            String url = null;

            String candidate = resolveStreamUrl(item);
            if (candidate != null && !candidate.isEmpty()) {
                url = candidate;
            }

            if (url == null || url.isEmpty()) {
                candidate = buildMovieUrl(item);
                if (candidate != null && !candidate.isEmpty()) url = candidate;
            }

            if (url == null || url.isEmpty()) {
                candidate = buildFavoriteUrl(item);
                if (candidate != null && !candidate.isEmpty()) url = candidate;
            }

            if (url == null || url.isEmpty()) {
                url = "tvcar://play/" + item.getId() + "/" + item.getTitle().replaceAll("[^a-zA-Z0-9]", "");
            }

            if (url != null && !url.isEmpty()) {
                ContentItem.Episode episode = new ContentItem.Episode(
                    item.getId() + "_ep1",
                    item.getTitle(),
                    url,
                    item.getThumbnail()
                );
                episode.setDescription(item.getDescription());

                return episode;
            }
        } catch (Exception e) {
        }

        return null;
    }

    // Tries each known source for a stream URL in turn.
    private String resolveStreamUrl(ContentItem item) {
        item.getTitle();
        try {
            String url = loadFavoriteUrl(item.getId());
            if (url != null && !url.isEmpty()) return url;

            url = loadStoredUrl(item.getId());
            if (url != null && !url.isEmpty()) return url;
            url = loadProgressUrl(item.getId());
            if (url != null && !url.isEmpty()) return url;

            url = findUrlInCachedRows(item);
            if (url != null && !url.isEmpty()) return url;

            url = buildFallbackUrl(item);
            if (url != null && !url.isEmpty()) return url;

            url = findSimilarUrl(item);
            if (url != null && !url.isEmpty()) return url;

            url = buildDefaultUrl(item);
            if (url != null && !url.isEmpty()) return url;

        } catch (Exception e) {
        }
        return null;
    }

    // Looks up the same item in the loaded movie and series lists.
    private String findUrlInCachedRows(ContentItem item) {
        // Matches by id only and looks at the first episode only; movies are searched before
        // series.
        try {
            for (ContentItem cached : allMovies) {
                if (cached.getId().equals(item.getId()) &&
                    cached.getEpisodes() != null && !cached.getEpisodes().isEmpty()) {

                    String url = cached.getEpisodes().get(0).getUrl();
                    if (url != null && !url.isEmpty()) return url;
                }
            }
            for (ContentItem cached : seriesItems) {
                if (cached.getId().equals(item.getId()) &&
                    cached.getEpisodes() != null && !cached.getEpisodes().isEmpty()) {

                    String url = cached.getEpisodes().get(0).getUrl();
                    if (url != null && !url.isEmpty()) return url;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    // Derives a URL from another item of the same category by swapping the id.
    private String findSimilarUrl(ContentItem item) {
        // Takes the first movie in the same category that has a first-episode URL. For example,
        // sibling id "101" with ".../movie/101.mp4" and target id "202" gives ".../movie/202.mp4".
        // A sibling whose URL does not contain its own id yields no candidate, and the scan moves
        // on.
        try {
            for (ContentItem cached : allMovies) {
                if (cached.getCategory().equals(item.getCategory()) &&
                    !cached.getId().equals(item.getId()) &&
                    cached.getEpisodes() != null && !cached.getEpisodes().isEmpty()) {
                    String cachedUrl = cached.getEpisodes().get(0).getUrl();
                    if (cachedUrl != null && !cachedUrl.isEmpty()) {
                        // String.replace swaps every occurrence of the sibling id, not just the
                        // last path segment.
                        String candidate = cachedUrl.replace(cached.getId(), item.getId());
                        if (!candidate.equals(cachedUrl)) {
                            return candidate;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    private String buildDefaultUrl(ContentItem item) {
        try {
            String authUrl = DeviceGuard.getVodUrl();
            if (authUrl == null || authUrl.isEmpty()) return null;
            if (authUrl.endsWith("/")) authUrl = authUrl.substring(0, authUrl.length() - 1);
            String[] patterns = {
                authUrl + "/movie/" + item.getId() + ".mp4",
                authUrl + "/movies/" + item.getId() + ".mp4",
                authUrl + "/vod/" + item.getId() + "/index.mp4",
                authUrl + "/stream/" + item.getId() + "/playlist.mp4",
                authUrl + "/files/" + item.getId() + ".mp4",
                authUrl + "/media/" + item.getId() + ".mkv",
                authUrl + "/content/" + item.getId() + "/stream.mp4",
                authUrl + "/api/movie/" + item.getId(),
                authUrl + "/play/" + item.getId(),
                authUrl + "/video/" + item.getId() + ".ts"
            };
            return patterns[0];
        } catch (Exception e) {
        }
        return null;
    }

    private String buildFavoriteUrl(ContentItem item) {
        try {
            // Needs an attached activity; when it is null the exception lands in the catch and the
            // tvcar favorite URL is returned.
            android.content.SharedPreferences favPrefs = getActivity().getSharedPreferences("favorite_urls", android.content.Context.MODE_PRIVATE);
            // The key is "fav_url_" plus the 16-hex-character user key, an underscore and the item
            // id, as the VOD cards write it.
            String favKey = "fav_url_" + getUserKey() + "_" + item.getId();
            String favUrl = favPrefs.getString(favKey, "");
            // A stored URL comes before any derived pattern.
            if (!favUrl.isEmpty()) return favUrl;
            // With no stored URL, this uses the first pattern, which has the plural "/movies/"
            // segment, unlike buildDefaultUrl.
            String authUrl = DeviceGuard.getVodUrl();
            if (authUrl != null && !authUrl.isEmpty()) {
                if (authUrl.endsWith("/")) authUrl = authUrl.substring(0, authUrl.length()-1);
                String[] favoritePatterns = {
                    authUrl + "/movies/" + item.getId() + ".mp4",
                    authUrl + "/movie/" + item.getId() + ".mp4",
                    authUrl + "/stream/movie/" + item.getId(),
                    authUrl + "/vod/" + item.getId() + "/index.mp4",
                    authUrl + "/files/movies/" + item.getId() + ".mp4",
                    authUrl + "/api/v1/movie/" + item.getId(),
                    authUrl + "/content/movie/" + item.getId() + "/stream.mp4"
                };
                return favoritePatterns[0];
            }
        } catch (Exception e) {
        }
        // Reached when there is no VOD root or an exception occurs, so this method never returns
        // null.
        return "tvcar://favorite/" + item.getId() + "/" + item.getTitle().replaceAll("[^a-zA-Z0-9]", "");
    }

    private String buildMovieUrl(ContentItem item) {
        try {
            String authUrl = DeviceGuard.getVodUrl();
            if (authUrl == null || authUrl.isEmpty()) {
                return "tvcar://play/" + item.getId() + "/" + item.getTitle().replaceAll("[^a-zA-Z0-9]", "");
            }
            if (authUrl.endsWith("/")) authUrl = authUrl.substring(0, authUrl.length() - 1);
            String[] urlPatterns = {
                authUrl + "/movie/" + item.getId() + ".mp4",
                authUrl + "/movies/" + item.getId() + ".mp4",
                authUrl + "/play/" + item.getId(),
                authUrl + "/stream/" + item.getId() + ".mp4",
                authUrl + "/files/" + item.getId() + ".mp4",
                authUrl + "/vod/" + item.getId() + "/index.mp4",
                authUrl + "/content/" + item.getId() + "/stream.mp4",
                authUrl + "/api/movie/" + item.getId(),
                authUrl + "/media/" + item.getId() + ".mp4",
                "tvcar://play/" + item.getId() + "/" + item.getTitle().replaceAll("[^a-zA-Z0-9]", "")
            };
            return urlPatterns[0];
        } catch (Exception e) {
            return "tvcar://play/" + item.getId() + "/movie";
        }
    }

    private String buildFallbackUrl(ContentItem item) {
        try {
            String authUrl = DeviceGuard.getVodUrl();
            if (authUrl == null || authUrl.isEmpty()) return null;
            String baseUrl = extractBaseUrl(authUrl);
            if (baseUrl == null) return null;
            String[] fallbackUrls = {
                baseUrl + "/movies/" + item.getId() + ".mp4",
                baseUrl + "/vod/" + item.getId() + "/playlist.mp4",
                baseUrl + "/stream/movie/" + item.getId(),
                baseUrl + "/files/movies/" + item.getId() + ".mp4",
                authUrl + "/movie/" + item.getId()
            };
            return fallbackUrls[0];
        } catch (Exception ignored) {
        }
        return null;
    }

    private String extractBaseUrl(String url) {
        try {
            if (url == null || !url.contains("://")) return null;
            String[] parts = url.split("/");
            if (parts.length >= 3) return parts[0] + "//" + parts[2];
        } catch (Exception ignored) {}
        return null;
    }

    private boolean isPlayableUrl(String url) {
        if (url == null || url.isEmpty()) return false;
        // The scheme must be http, https or tvcar; then a substring match anywhere in the
        // lowercased URL is enough. Any tvcar URL therefore passes, and "/play/7" passes through
        // the word "play".
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("tvcar://")) return false;
        String lower = url.toLowerCase();
        return lower.contains(".m3u8") || lower.contains(".mp4") || lower.contains(".mkv") ||
               lower.contains(".avi") || lower.contains(".ts") ||
               lower.contains("stream") || lower.contains("play") || lower.contains("movie") ||
               lower.contains("video") || lower.contains("tvcar://");
    }

    /**
     * Writes key "url_" plus the id into the movie_urls file; loadStoredUrl reads the same key
     * back, and null or empty URLs are never stored.
     */
    private void saveMovieUrl(String movieId, String streamUrl) {
        try {
            if (getContext() == null || streamUrl == null || streamUrl.isEmpty()) return;
            SharedPreferences movieUrlsPrefs = getContext().getSharedPreferences("movie_urls", Context.MODE_PRIVATE);
            movieUrlsPrefs.edit().putString("url_" + movieId, streamUrl).apply();
        } catch (Exception ignored) {}
    }

    private String loadStoredUrl(String movieId) {
        try {
            if (getContext() == null) return null;
            return getContext().getSharedPreferences("movie_urls", Context.MODE_PRIVATE).getString("url_" + movieId, null);
        } catch (Exception e) { return null; }
    }

    private String loadFavoriteUrl(String movieId) {
        try {
            // Null before bindViews has fetched the store, and on any error from the store.
            return favoritesStore != null ? favoritesStore.getSavedUrl(movieId, getUserKey()) : null;
        } catch (Exception e) { return null; }
    }

    private String loadProgressUrl(String movieId) {
        try {
            if (getContext() == null) return null;
            SharedPreferences watchPrefs = getContext().getSharedPreferences("continue_watching", Context.MODE_PRIVATE);
            // Key format shared with saveWatchProgress and saveOrClearProgress. They hash through
            // computeUserHash, which reads the same UserPrefs file, so both sides build the same
            // key.
            String watchKey = "continue_" + getUserKey() + "_" + movieId;
            String watchJson = watchPrefs.getString(watchKey, null);
            if (watchJson == null) return null;
            JSONObject watchObj = new JSONObject(watchJson);
            // Null when the entry has no originalUrl, which happens when saveWatchProgress found
            // no episodes.
            return watchObj.optString("originalUrl", null);
        } catch (Exception e) { return null; }
    }

    /**
     * Uses the same algorithm as computeUserHash but reads the fragment's prefs. MD5 gives 16
     * bytes, which become 32 lowercase hex characters, and the first 16 are kept. Before
     * initDependencies sets prefs, the exception is caught and "default" is returned, as it is
     * when either value is empty.
     */
    public String getUserKey() {
        try {
            String authUrl = prefs.getString("auth_url", "");
            String username = prefs.getString("username", "");
            if (!authUrl.isEmpty() && !username.isEmpty()) {
                String combined = authUrl + "_" + username;
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] hash = md.digest(combined.getBytes());
                StringBuilder hex = new StringBuilder();
                for (byte b : hash) hex.append(String.format("%02x", b));
                return hex.toString().substring(0, 16);
            }
        } catch (Exception ignored) {}
        return "default";
    }

    private void refavoriteMovie(ContentItem originalItem, ContentItem newItem) {
        // Runs on the UI thread after the background refavorite and always hides the spinner that
        // refavoriteInBackground showed.
        if (loadingBar != null) loadingBar.setVisibility(View.GONE);
        if (originalItem != null && originalItem.getEpisodes() != null && !originalItem.getEpisodes().isEmpty()) {
            String streamUrl = originalItem.getEpisodes().get(0).getUrl();
            if (streamUrl != null && !streamUrl.isEmpty()) {
                // Replaces the new item's episodes in place, so its episode list must be mutable
                // and non-null.
                newItem.getEpisodes().clear();
                newItem.getEpisodes().addAll(originalItem.getEpisodes());
                FavoritesManager manager = FavoritesManager.getInstance(getContext());
                // Removing before adding replaces any earlier favorite entry for the same id with
                // the current title, thumbnail and category.
                manager.removeFavorite(newItem.getId());
                manager.addFavorite(newItem.getId(), newItem.getTitle(), newItem.getThumbnail(), newItem.getCategory(), newItem.getType());
                // Saving the URL lets loadStoredUrl find it later if the favorites store has no
                // URL for this item.
                saveMovieUrl(newItem.getId(), originalItem.getEpisodes().get(0).getUrl());
                Toast.makeText(getContext(), "💪 " + newItem.getTitle() + " re-favoritado com sucesso!", Toast.LENGTH_SHORT).show();
                playMovie(newItem);
                return;
            }
        }
        Toast.makeText(getContext(), "⚠️ Não foi possível encontrar " + newItem.getTitle() + " no servidor atual", Toast.LENGTH_LONG).show();
    }

    private void onRefavoriteError(Exception e) {
        if (loadingBar != null) loadingBar.setVisibility(View.GONE);
        showError("Erro ao re-favoritar: " + e.getMessage());
    }

    /**
     * Finds the first loaded item whose title or id matches, searching movies before series. The
     * match, possibly null, is passed with the original item to a UI-thread ContentUpdateTask with
     * code 17.
     */
    private void refreshEntry(ContentItem item) {
        try {
            ContentItem freshItem = null;
            for (ContentItem i : allMovies) {
                if (i.getTitle().equals(item.getTitle()) || i.getId().equals(item.getId())) {
                    freshItem = i; break;
                }
            }
            if (freshItem == null) {
                for (ContentItem i : seriesItems) {
                    if (i.getTitle().equals(item.getTitle()) || i.getId().equals(item.getId())) {
                        freshItem = i; break;
                    }
                }
            }
            ContentItem finalItem = freshItem;
            if (getActivity() != null) getActivity().runOnUiThread(new ContentUpdateTask(this, finalItem, item, 17));
        } catch (Exception e) {
            if (getActivity() != null) getActivity().runOnUiThread(new ErrorRunnable(1, this, e));
        }
    }

    public List<String> getRecentIds() { return recentIds; }
    public List<String> getSeriesIds() { return seriesIds; }
    public List<String> getFavoriteIds() { return favoriteIds; }
    /**
     * Reads the preference on every call, falling back to the value loaded in initDependencies.
     */
    public String getParentalPassword() { return prefs.getString("parental_password", parentalPassword); }


    private void playMovie(ContentItem item) {
        item.getTitle();
        try {
            String movieUrl = null;

            // An item without episodes gets one from buildDefaultSource, stored at index 0 so
            // later steps and the player see it.
            if (item.getEpisodes() == null || item.getEpisodes().isEmpty()) {
                ContentItem.Episode defaultEpisode = buildDefaultSource(item);
                if (defaultEpisode == null) {
                        showError("No playable content found for this movie.");
                    return;
                }
                item.getEpisodes().add(defaultEpisode);
            }

            String episodeUrl = item.getEpisodes().get(0).getUrl();
            // A present but empty first-episode URL is resolved through the same chain. A result
            // is written back to the episode and saved under movie_urls, and no result opens the
            // unavailable dialog.
            if (episodeUrl == null || episodeUrl.isEmpty()) {
                episodeUrl = resolveStreamUrl(item);

                if (episodeUrl == null || episodeUrl.isEmpty()) {
                    showUnavailableDialog(item);
                    return;
                }
                item.getEpisodes().get(0).setUrl(episodeUrl);
                saveMovieUrl(item.getId(), episodeUrl);
            }

            movieUrl = episodeUrl;
            if (movieUrl == null || movieUrl.isEmpty()) {
                movieUrl = buildMovieUrl(item);
                if (movieUrl == null || movieUrl.isEmpty()) {
                    showUnavailableDialog(item);
                    return;
                }
                item.getEpisodes().get(0).setUrl(movieUrl);
            }

            if (!isPlayableUrl(movieUrl)) {
                movieUrl = "tvcar://play/" + item.getId() + "/" + item.getTitle().replaceAll("[^a-zA-Z0-9]", "");
                item.getEpisodes().get(0).setUrl(movieUrl);
            }

            launchPlayer(item, movieUrl);

        } catch (Exception e) {
            showError("Error starting movie: " + e.getMessage());
        }
    }

    /**
     * Always starts the player at episode 0 and passes the item both whole and as separate fields;
     * a failure to start is shown on the error line.
     */
    private void launchPlayer(ContentItem item, String movieUrl) {
        try {
            Intent intent = new Intent(getContext(), TvCarPlayer.class);
            intent.putExtra("content_item", item);
            intent.putExtra("episode_index", 0);
            intent.putExtra("movie_id", item.getId());
            intent.putExtra("movie_title", item.getTitle());
            intent.putExtra("movie_thumbnail", item.getThumbnail());
            intent.putExtra("movie_url", movieUrl);
            intent.putExtra("movie_category", item.getCategory());
            intent.putExtra("movie_type", item.getType());
            startActivity(intent);
        } catch (Exception e) {
            showError("Error starting movie player: " + e.getMessage());
        }
    }

    /**
     * Positions and durations must be positive, otherwise nothing changes. Progress from 5% up to
     * but not including 90% is saved, 90% or more removes the entry, and less than 5% leaves any
     * earlier entry alone.
     */
    public static void saveOrClearProgress(Context context, ContentItem m, long current, long duration, String reason) {
        if (current <= 0 || duration <= 0) return;

        try {
            // Integer division truncates. For example, current 30000 over duration 100000 gives 30
            // and is saved, while 89999 over 100000 gives 89 and is still saved.
            int percent = (int) ((current * 100) / duration);

            if (percent >= 5 && percent < 90) {
                saveWatchProgress(context, m, current, duration, reason);
            } else if (percent >= 90) {
                // Concluído, remover da lista de "Continuar assistir"
                SharedPreferences watchPrefs = context.getSharedPreferences("continue_watching", Context.MODE_PRIVATE);
                String userHash = computeUserHash(context);
                String watchKey = "continue_" + userHash + "_" + m.getId();
                watchPrefs.edit().remove(watchKey).apply();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes a JSON entry under "continue_<userHash>_<id>"; originalUrl is included only when the
     * item has episodes, and loadProgressUrl reads it back.
     */
    private static void saveWatchProgress(Context context, ContentItem m, long current, long duration, String reason) {
        try {
            SharedPreferences watchPrefs = context.getSharedPreferences("continue_watching", Context.MODE_PRIVATE);
            String userHash = computeUserHash(context);
            String watchKey = "continue_" + userHash + "_" + m.getId();
            JSONObject watchObj = new JSONObject();
            watchObj.put("id", m.getId());
            watchObj.put("title", m.getTitle());
            watchObj.put("thumbnail", m.getThumbnail());
            watchObj.put("category", m.getCategory());
            watchObj.put("type", m.getType());
            watchObj.put("watchPosition", current);
            watchObj.put("totalDuration", duration);
            watchObj.put("lastWatched", System.currentTimeMillis());
            // Recomputes the same truncated percent that saveOrClearProgress checked, so stored
            // values range from 5 to 89.
            watchObj.put("progressPercent", (int)((current * 100) / duration));
            watchObj.put("serverType", reason);
            watchObj.put("serverKey", userHash);    // Server/user identifier

            if (m.getEpisodes() != null && !m.getEpisodes().isEmpty()) {
                watchObj.put("originalUrl", m.getEpisodes().get(0).getUrl());
            }
            watchPrefs.edit().putString(watchKey, watchObj.toString()).apply();
        } catch (Exception e) {
        }
    }

    /**
     * Static twin of getUserKey, reading UserPrefs straight from the context, so the player side
     * can compute keys without a fragment instance.
     */
    private static String computeUserHash(Context context) {
        try {
            SharedPreferences userPrefs = context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
            String authUrl = userPrefs.getString("auth_url", "");
            String username = userPrefs.getString("username", "");

            if (authUrl.isEmpty() || username.isEmpty()) return "default";

            String combined = authUrl + "_" + username;
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(combined.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString().substring(0, 16);

        } catch (Exception e) {
            return "default";
        }
    }

    // ==================== FOCUS OPERATIONS ==========================
    private void focusCategories() { categoryGrid.requestFocus(); }

    private void focusCategoriesDelayed() {
        // If the sidebar refuses focus on a TCL TV, posts MainThreadTask code 2 once after 150 ms;
        // other devices get no retry.
        boolean focused = categoryGrid.requestFocus();
        if (!focused && isTclDevice()) {
            mainHandler.postDelayed(new MainThreadTask(this, 2), 150);
        }
    }

    private void focusFirstOrRetry() {
        boolean focused = categoryGrid.requestFocus();
        // Row 0 of the sidebar is selected only when focus succeeded and the movie row adapter
        // holds items. On TCL, a refused focus posts MainThreadTask code 3 after 200 ms.
        if (focused && movieRowAdapter != null && movieRowAdapter.size() > 0) {
            categoryGrid.setSelectedPosition(0);
        } else if (!focused && isTclDevice()) {
            mainHandler.postDelayed(new MainThreadTask(this, 3), 200);
        }
    }

    /**
     * The TCL retry of focusFirstOrRetry, posted when the sidebar refused focus: it focuses the
     * sidebar and selects its first row again, without a further retry.
     */
    private void focusFirstCard() {
        boolean focused = categoryGrid.requestFocus();
        if (focused && movieRowAdapter != null && movieRowAdapter.size() > 0) {
            categoryGrid.setSelectedPosition(0);
        }
    }


    // Re-applies localized labels and refreshes the adapters.
    public void refreshUi() {
        try {
            if (getContext() != null) {
                AppRefresher.refresh(getContext());
            }
            updateTabLabels();
            updateSearchHint();

            if (isTelevision) {
                if (movieRowAdapter != null) {
                    movieRowAdapter.notifyArrayItemRangeChanged(0, movieRowAdapter.size());
                }
                if (continueRowAdapter != null) {
                    continueRowAdapter.notifyArrayItemRangeChanged(0, continueRowAdapter.size());
                }
            } else {
                if (recyclerAdapter != null) recyclerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    private void updateTabLabels() {
        try {
            // getContext is checked because getString throws when the fragment is detached.
            if (moviesButton != null && getContext() != null) moviesButton.setText(getString(R.string.movies));
            if (seriesButton != null && getContext() != null) seriesButton.setText(getString(R.string.series));
            updateSidebarTitle();
        } catch (Exception e) {
        }
    }

    private void updateSidebarTitle() {
        try {
            if (getView() != null && getContext() != null) {
                // The title view is looked up on each call and updated only if it is a TextView.
                android.view.View sidebarTitle = getView().findViewById(R.id.sidebar_title);
                if (sidebarTitle instanceof TextView) {
                    ((TextView) sidebarTitle).setText(getString(R.string.vod_section_title));
                }
            }
        } catch (Exception e) {
        }
    }

    private void updateSearchHint() {
        try {
            if (searchInput != null && getContext() != null) {
                searchInput.setHint(getString(R.string.search_hint));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the localized label while attached, and a fixed text otherwise.
     */
    public String getContinueTitle() {
        try {
            if (getContext() != null) {
                return getString(R.string.continue_watching);
            }
        } catch (Exception e) {
        }
        return "▶️ Continue Assistindo";
    }

    public String getContinueKey() {
        return continueWatchingKey;
    }

    // ── UI SHOW/HIDE ──────────────────────────────────────────────────────
    private void showLoading() { loadingBar.setVisibility(View.VISIBLE); errorText.setVisibility(View.GONE); }
    /**
     * Only hides the bar, unlike showLoading, which also hides the error line.
     */
    private void hideLoading() { loadingBar.setVisibility(View.GONE); }
    /**
     * Null-checks both views, so it can run before binding or after the view is gone.
     */
    public void showError(String msg) { if (errorText != null) { errorText.setText(msg); errorText.setVisibility(View.VISIBLE); } if (loadingBar != null) loadingBar.setVisibility(View.GONE); }

    public void hideDetails() {
        if (detailsPanel != null) detailsPanel.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the panel or the item is missing. The item's description must be non-null,
     * because isEmpty is called on it directly.
     */
    public void showDetails(ContentItem item) {
        if (detailsPanel != null && item != null) {
            detailsPanel.setVisibility(View.VISIBLE);
            if (detailTitle != null) {
                detailTitle.setText(TextSanitizer.cleanTitle(item.getTitle()));
            }
            if (detailCategory != null) {
                String category = TextSanitizer.cleanTitle(item.getCategory());
                // TextSanitizer.cleanTitle has to return non-null, or isEmpty throws.
                detailCategory.setText(category.isEmpty() ? "No category" : category);
            }
            if (detailDescription != null) {
                String description = item.getDescription();
                String text = description.isEmpty() ? "Description not available" : description;
                detailDescription.setText(TextSanitizer.cleanTitle(text));
            }
            if (detailRating != null) {
                // Placeholder rating derived from the id hash
                double rating = Math.abs(item.getId().hashCode()) % 40 / 10.0 + 6.0;
                detailRating.setText(String.format("%.1f/10", rating));
            }
            if (detailTypeBadge != null) {
                // Empty types are labelled by episode count; known types are mapped as described
                // in categoryLabel.
                String label = categoryLabel(item);
                detailTypeBadge.setText(label);
            }
            loadPoster(item.getThumbnail());
        }
    }

    private void loadPoster(String url) {
        if (detailPoster == null) return;
        if (url != null && !url.isEmpty()) {
            // Requested at 300x450 with centre crop; the loading image shows until the load
            // finishes and the error image replaces it on failure.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.loading)
                    .error(R.mipmap.load_error)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .override(300, 450);
            try {
                Glide.with(requireContext()).load(url).apply(options).into(detailPoster);
            } catch (Exception e) {
                detailPoster.setImageResource(R.mipmap.load_error);
            }
            return;
        }
        // A missing URL leaves the loading image in place rather than the error image.
        detailPoster.setImageResource(R.mipmap.loading);
    }

    // ── OPEN ITEM ─────────────────────────────────────────────────────────
    public void openItem(ContentItem item) {
        item.getTitle();
        String type = item.getType();
        // An item of type "movie" with 4 episodes still counts as a series; the type comparison is
        // case-sensitive.
        boolean isSeries = type.equals("series") || item.getEpisodes().size() > 3;
        try {
            if (playbackReporter != null && getActivity() != null && !getActivity().isFinishing()) {
                playbackReporter.report(isSeries ? "series" : "movie", item.getId(), item.getTitle(), item.getThumbnail());
            }
        } catch (Exception e) {
        }
        if (favoritesStore != null) {
            // Recorded as recent before the branch, so both movies and series enter the recent
            // list even if opening then fails.
            favoritesStore.addRecent(item, allMovies, getUserKey());
        }
        if (isSeries) {
            try {
                if (getActivity() != null && seriesListener != null) {
                    seriesListener.onSeriesOpen(item);
                    return;
                }
                showError("Cannot open series list. Please try again.");
            } catch (Exception e) {
                showError("Error opening episode list.");
            }
        } else {
            playMovie(item);
        }
    }

    // ── LOAD DATA ─────────────────────────────────────────────────────────
    public void loadContent() {
        // Needs onCreateView to have run, since it touches loadingBar and errorText without checks
        // once the repository exists.
        if (repository == null) { showError("Repository not initialized"); return; }
        loadingBar.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        // RepositoryCallbackAdapter chooses between grouped categories and flat parsing and
        // reports errors back to this fragment.
        repository.loadVodContent(new RepositoryCallbackAdapter(this));
    }


    private void showLoadError(String error) {
        this.loadingBar.setVisibility(View.GONE);
        this.showError("Error loading content: " + error);
    }

    /**
     * Each repository callback is moved to the UI thread as a task with its own code. Callbacks
     * that arrive while detached from the activity are dropped.
     */
    @Override public void onLoadStarted() { if (getActivity() != null) getActivity().runOnUiThread(new MainThreadTask(this, 5)); }
    @Override public void onCategories(List<String> categories, List<ContentItem> items) { categories.size(); items.size(); if (getActivity() != null) getActivity().runOnUiThread(new ErrorRunnable(2, this, items)); }
    @Override public void onItems(List<ContentItem> items, String category) { items.size(); if (getActivity() != null) getActivity().runOnUiThread(new ContentUpdateTask(this, items, category, 16)); }
    @Override public void onComplete() {if (getActivity() != null) getActivity().runOnUiThread(new MainThreadTask(this, 4)); }
    @Override public void onError(String error) {if (getActivity() != null) getActivity().runOnUiThread(new ErrorRunnable(0, this, error)); }
    /**
     * Posted to the sidebar's queue rather than the activity, so it runs after pending layout of
     * that grid.
     */
    @Override public void onFocusRequest() { if (categoryGrid != null) categoryGrid.post(new MainThreadTask(this, 1)); }

    /**
     * An empty list shows a message on the error line instead of clearing the grid. The category
     * is recorded as current either way.
     */
    private void applyCategoryContent(List<ContentItem> items, String category) {
        this.loadingBar.setVisibility(View.GONE);
        if(items.isEmpty()) {
            this.errorText.setText("No content found in category: " + category);
            this.errorText.setVisibility(View.VISIBLE);
        } else {
            this.errorText.setVisibility(View.GONE);
            this.contentPresenter.showItems(items);
        }
        this.categoryLoaded = true;
        this.currentCategory = category;
    }

    /**
     * Marks content as loaded, so onResume stops reloading, and then switches to the movies tab,
     * which refreshes categories.
     */
    private void applyFavoriteList(List<ContentItem> items) {
        this.loadingBar.setVisibility(View.GONE);
        this.favoriteItems.clear();
        this.favoriteItems.addAll(items);
        this.favoritesReady = true;
        this.contentLoaded = true;
        this.selectMoviesTab();
    }

    // ── CACHE ─────────────────────────────────────────────────────────────
    private void initCache() {
        // Cache capacity is one eighth of the heap limit in KB. For example, with a 256 MB limit:
        // 262144 / 8 = 32768 units, and at 2 units per item that is 16384 items across all
        // categories.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        pageCache = new LruCache<String, List<ContentItem>>(cacheSize) {
            @Override public int sizeOf(String key, List<ContentItem> value) {
                return value.size() * 2;
            }
        };
        pageTimestamps = new HashMap<>();
    }

    private List<ContentItem> getCachedRows(String category) {
        if (pageCache == null || pageTimestamps == null) return null;
        Long ts = pageTimestamps.get(category);
        // 300000 ms is five minutes. An expired entry is removed from both maps when read, so the
        // next cacheRows starts it fresh.
        if (ts != null && System.currentTimeMillis() - ts < 300000) {
            List<ContentItem> cached = pageCache.get(category);
            if (cached != null) {
                return cached;
            }
        } else if (ts != null) {
            pageCache.remove(category);
            pageTimestamps.remove(category);
        }
        return null;
    }

    private void cacheRows(String category, List<ContentItem> items) {
        if (pageCache == null || pageTimestamps == null) return;
        // Overwriting a category also resets its timestamp, which restarts its five minutes.
        pageCache.put(category, items);
        pageTimestamps.put(category, System.currentTimeMillis());
    }
    private void touchLists() {
        int movieListSize = allMovies.size();
        int seriesListSize = seriesItems.size();
    }

    private void onMoviesTabClick(View view) { selectMoviesTab(); }
    /**
     * The selected tab is shown with full opacity and the other at 0.7, then categories are
     * reloaded. contentPresenter is non-null after initDependencies.
     */
    public void selectMoviesTab() {
        moviesTabSelected = true;
        seriesTabSelected = false;
        
        if(moviesButton != null) {
                moviesButton.setSelected(true);
                moviesButton.setAlpha(1.0f);
        }
        if(seriesButton != null) {
                seriesButton.setSelected(false);
                seriesButton.setAlpha(0.7f);
        }
        

        contentPresenter.refreshCategories();

        int recentCount = recentIds.size();
    }

    private void onSeriesTabClick(View view) { selectSeriesTab(); }
    /**
     * Mirror of selectMoviesTab with the roles of the two buttons swapped.
     */
    public void selectSeriesTab() {
        moviesTabSelected = false;
        seriesTabSelected = true;
        
        if(moviesButton != null) {
                moviesButton.setSelected(false);
                moviesButton.setAlpha(0.7f);
        }
        if(seriesButton != null) {
                seriesButton.setSelected(true);
                seriesButton.setAlpha(1.0f);
        }
        

        contentPresenter.refreshCategories();

        int seriesCount = seriesIds.size();
    }


    /**
     * Marks the item watched in the favorites store and runs the full playMovie chain again.
     */
    private void onRetryClick(ContentItem selectedItem, DialogInterface dialogInterface, int i) { markWatched(selectedItem.getId()); playMovie(selectedItem); }
    /**
     * Skips resolution and the playability check entirely: the first episode, created if missing,
     * gets the tvcar play URL and the player starts at once.
     */
    private void forcePlay(ContentItem selectedItem, DialogInterface dialogInterface, int i) {
        String forcedUrl = "tvcar://play/" + selectedItem.getId() + "/" + selectedItem.getTitle().replaceAll("[^a-zA-Z0-9]", "");
        if (selectedItem.getEpisodes().isEmpty()) {
            ContentItem.Episode forceEpisode = new ContentItem.Episode(selectedItem.getId() + "_force", selectedItem.getTitle(), forcedUrl, selectedItem.getThumbnail());
            selectedItem.getEpisodes().add(forceEpisode);
        } else {
            selectedItem.getEpisodes().get(0).setUrl(forcedUrl);
        }
        launchPlayer(selectedItem, forcedUrl);
    }
    private void onRefavoriteClick(ContentItem selectedItem, DialogInterface dialogInterface, int i) { refavoriteInBackground(selectedItem); }
    /**
     * Shows the spinner and runs DelayedAction code 29 on the shared executor. refavoriteMovie or
     * onRefavoriteError, reached through the relays, hides the spinner again.
     */
    private void refavoriteInBackground(ContentItem item) {
        try {
            item.getTitle();
            if (loadingBar != null) loadingBar.setVisibility(View.VISIBLE);

            executor.execute(new DelayedAction(29, this, item));
        } catch (Exception e) {
            showError("Erro ao re-favoritar: " + e.getMessage());
        }
    }

    /**
     * These getters return the fragment's own list objects, not copies, so changes made by callers
     * show up here.
     */
    public List<ContentItem> getAllMovies() { return allMovies; }
    public List<ContentItem> getContinueItems() { return continueItems; }
    private void markWatched(String id) { try { if (favoritesStore != null) favoritesStore.markWatched(id, getUserKey()); } catch (Exception ignored) {} }
    public List<ContentItem> getFavorites() { return favoriteItems; }
    public List<ContentItem> getSeriesItems() { return seriesItems; }
    public ProgressBar getLoadingBar() { return loadingBar; }
    public TextView getErrorText() { return errorText; }
    public VerticalGridView getCategoryGrid() { return categoryGrid; }
    public String getCurrentCategory() { return currentCategory; }
    public AppCompatButton getMoviesButton() { return moviesButton; }
    public AppCompatButton getSeriesButton() { return seriesButton; }
    public ArrayObjectAdapter getMovieAdapter() { return movieRowAdapter; }
    public ArrayObjectAdapter getContinueAdapter() { return continueRowAdapter; }
    public VodAdapter getRecyclerAdapter() { return recyclerAdapter; }
    public boolean isTelevision() { return isTelevision; }
    public SearchFilter getSearchFilter() { return searchFilter; }
    public VodCardPresenter getGridHelper() { return gridHelper; }
    public ExecutorService getExecutor() { return executor; }
    public VodRepository getRepository() { return repository; }
    public EditText getSearchInput() { return searchInput; }
    public boolean isContentLoaded() { return contentLoaded; }
    public boolean isCategoryLoaded() { return categoryLoaded; }
    public boolean isMoviesTabSelected() { return moviesTabSelected; }
    public Handler getMainHandler() { return mainHandler; }
    public void setContentLoaded(boolean v) { contentLoaded = v; }
    public void setCategoryLoaded(boolean v) { categoryLoaded = v; }
    public void setCurrentCategory(String v) { currentCategory = v; }
    public void setSearchSubmitted(boolean v) { searchSubmitted = v; }
    public boolean isSearchSubmitted() { return searchSubmitted; }
    public void setSeriesSelected(boolean v) { seriesSelected = v; }
    public boolean isFavoritesReady() { return favoritesReady; }
    public void setMovieAdapter(ArrayObjectAdapter adapter) { movieRowAdapter = adapter; }
    public void setContinueAdapter(ArrayObjectAdapter adapter) { continueRowAdapter = adapter; }
    public int getColumnCount() { return gridCols; }
    public RecyclerView getVodRecycler() { return vodRecycler; }
    public VerticalGridView getVodGrid() { return vodGrid; }
    /**
     * Public entry points to the five-minute category cache used by the presenter side.
     */
    public List<ContentItem> getCachedRowsFor(String category) { return getCachedRows(category); }
    public void putCachedRows(String category, List<ContentItem> items) { cacheRows(category, items); }
    public boolean isTclDeviceFlag() { return isTclDeviceFlag; }
    public void setTclDeviceFlag(boolean v) { isTclDeviceFlag = v; }
    /**
     * Submits on IME search or done, or on the press of Enter or D-pad centre; key releases do not
     * count.
     */
    private boolean isSubmitKey(int actionId, KeyEvent event) { if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) return true; return event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER); }

    /**
     * Phones just raise the soft keyboard. TV opens SearchDialog prefilled with the current query,
     * and falls back to the keyboard if the dialog throws.
     */
    private void openSearch() {
        if (getContext() == null) return;

        if (!isTelevisionMode()) {
            openKeyboard();
            return;
        }

        try {
            SearchDialog dialog = new SearchDialog(getContext());
            String currentText = searchInput.getText().toString();
            if (!currentText.isEmpty()) {
                dialog.setInitialQuery(currentText);
            }

            // Unlike the on-screen keyboard listener, this searches on every non-empty text update
            // as well as on submit.
            dialog.setSearchListener(new SearchDialog.SearchListener() {
                @Override public void onTextUpdated(String text) {
                    searchInput.setText(text);
                    if (contentPresenter != null && !text.isEmpty()) {
                        contentPresenter.onSearchTextChanged(text);
                    }
                }
                @Override public void onBackToGrid() { returnFocusToGrid(); }
                @Override public void onSubmitted(String text) {
                    searchInput.setText(text);
                    if (contentPresenter != null && !text.isEmpty()) {
                        contentPresenter.onSearchTextChanged(text);
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            openKeyboard();
        }
    }

    /**
     * Focuses the field first, because showSoftInput needs the focused view. On TCL TVs the
     * request is delayed 200 ms through DelayedAction code 28.
     */
    private void openKeyboard() {
        try {
            if (searchInput == null || getContext() == null) return;
            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (isTclDevice()) {
                    mainHandler.postDelayed(new DelayedAction(28, this, imm), 200);
                } else imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {}
    }

    /**
     * Forced display is tried first; if it throws, the implicit request is used instead.
     */
    private void showKeyboard(InputMethodManager imm) {
        try {
            imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Skipped once the view is gone; otherwise MainThreadTask code 0 is posted to the sidebar's
     * queue.
     */
    public void returnFocusToGrid() {
        if (getView() == null || categoryGrid == null) return;
        categoryGrid.post(new MainThreadTask(this, 0));
    }

    /**
     * Returns false when detached, which is also the case before onAttach.
     */
    private boolean isTelevisionMode() {
        if (getContext() == null) return false;
        UiModeManager uiModeManager = (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    // TCL television: needs delayed focus and keyboard handling
    private boolean isTclDevice() {
        try {
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            String model = Build.MODEL.toLowerCase();
            String brand = Build.BRAND.toLowerCase();
            // Matches "tcl" anywhere in any of the three build strings after lowercasing, and
            // counts only when the device is also in TV mode.
            boolean isTcl = manufacturer.contains("tcl") || model.contains("tcl") || brand.contains("tcl");
            if (isTcl && isTelevisionMode()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private String categoryLabel(ContentItem item) {
        // With an empty type, more than 5 episodes gives SERIES, 3 to 5 gives MINISERIES and fewer
        // gives MOVIE; for example, 4 episodes gives MINISERIES. Other unknown types come back
        // uppercased as they are.
        String itemType = item.getType().toUpperCase();
        if (itemType.isEmpty()) {
            int episodeCount = item.getEpisodes().size();
            return episodeCount > 5 ? "SERIES" : episodeCount > 2 ? "MINISERIES" : "MOVIE";
        }
        switch (itemType) {
            case "MOVIE": case "FILM": return "MOVIE";
            case "SERIES": case "SHOW": case "TV": return "SERIES";
            case "DOCUMENTARY": return "DOCUMENTARY";
            case "ANIME": return "ANIME";
            default: return itemType;
        }
    }

    // ── UNAVAILABLE MOVIE DIALOG ──────────────────────────────────────────
    private void showUnavailableDialog(ContentItem item) {
        try {
            if (getContext() == null) return;

            String message = "O filme \"" + item.getTitle() + "\" não está disponível no momento.\n\n" +
                    "Isso pode acontecer se:\n" +
                    "• O filme foi removido do servidor\n" +
                    "• O link expirou ou mudou\n" +
                    "• Há problema de conectividade\n" +
                    "• O filme favorito precisa ser re-sincronizado";

            // The three buttons pass codes 0, 1 and 2 to RetryDialogListener, matching the
            // positive, negative and neutral buttons; a failure to build the dialog falls back to
            // the error line.
            new AlertDialog.Builder(getContext())
                    .setTitle("🎬 Filme Indisponível")
                    .setMessage(message)
                    .setPositiveButton("🔄 Tentar Novamente", new RetryDialogListener(0, this, item))
                    .setNegativeButton("💪 Forçar TVCar", new RetryDialogListener(1, this, item))
                    .setNeutralButton("\ud83d\uddca\ufe0f Re-favoritar", new RetryDialogListener(2, this, item))
                    .show();

        } catch (Exception e) {
            showError("Movie not available: " + item.getTitle());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases what this fragment created; executor and playbackReporter belong to
        // MainActivity and are left alone.
        if (movieLoader != null) movieLoader.releaseHandlers();
        if (recyclerAdapter   != null) recyclerAdapter.release();
        if (syncManager != null) { syncManager.stop(); }
        // Release the on-screen search keyboard
        if (searchKeyboard != null) { searchKeyboard.cancelPending(); searchKeyboard = null; }
    }

    // ── Bridges used by listeners and tasks ───────────────────────────────
    public static void relayLoadError(MoviesFragment fragment, String error) { fragment.showLoadError(error); }
    /**
     * Each relay forwards directly to one private member, so listener and task classes can reach
     * private methods. The fragment argument must be non-null.
     */
    public static void relayRetryClick(MoviesFragment fragment, ContentItem item, DialogInterface dialog, int which) { fragment.onRetryClick(item, dialog, which); }
    public static void relayFocusCategoriesDelayed(MoviesFragment fragment) { fragment.focusCategoriesDelayed(); }
    public static boolean relayPhoneEditorAction(MoviesFragment fragment, TextView view, int actionId, KeyEvent event) { return fragment.onPhoneEditorAction(view, actionId, event); }
    public static void relayMoviesTabClick(MoviesFragment fragment, View view) { fragment.onMoviesTabClick(view); }
    public static void relayRefavoriteResult(MoviesFragment fragment, ContentItem originalItem, ContentItem newItem) { fragment.refavoriteMovie(originalItem, newItem); }
    public static void relayRefavoriteError(MoviesFragment fragment, Exception e) { fragment.onRefavoriteError(e); }
    public static void relaySeriesTabClick(MoviesFragment fragment, View view) { fragment.onSeriesTabClick(view); }
    public static void relayHideLoading(MoviesFragment fragment) { fragment.hideLoading(); }
    /**
     * Package-level access to fields without public getters, used by RepositoryCallbackAdapter and
     * SearchTextWatcher.
     */
    public static MovieListPresenter presenterOf(MoviesFragment fragment) { return fragment.contentPresenter; }
    public static EditText searchInputOf(MoviesFragment fragment) { return fragment.searchInput; }
    public static Handler handlerOf(MoviesFragment fragment) { return fragment.mainHandler; }
    public static VodRepository repositoryOf(MoviesFragment fragment) { return fragment.repository; }
    public static void setFavoritesReady(MoviesFragment fragment, boolean ready) { fragment.favoritesReady = ready; }
    public static void relayTouchLists(MoviesFragment fragment) { fragment.touchLists(); }
    public static void relayRefavoriteClick(MoviesFragment fragment, ContentItem item, DialogInterface dialog, int which) { fragment.onRefavoriteClick(item, dialog, which); }
    public static void relaySearchFocusChanged(MoviesFragment fragment, View view, boolean hasFocus) { fragment.onSearchFocusChanged(view, hasFocus); }
    public static void relayShowLoading(MoviesFragment fragment) { fragment.showLoading(); }
    public static boolean relaySearchEditorAction(MoviesFragment fragment, TextView view, int actionId, KeyEvent event) { return fragment.onSearchEditorAction(view, actionId, event); }
    public static void relayForcePlay(MoviesFragment fragment, ContentItem item, DialogInterface dialog, int which) { fragment.forcePlay(item, dialog, which); }
    public static void relayFocusFirstOrRetry(MoviesFragment fragment) { fragment.focusFirstOrRetry(); }
    public static boolean relayKeyNavigation(MoviesFragment fragment, View view, int keyCode, KeyEvent event) { return fragment.onKeyNavigation(view, keyCode, event); }
    public static void relayCategoryContent(MoviesFragment fragment, List items, String category) { fragment.applyCategoryContent(items, category); }
    public static void relaySearchClick(MoviesFragment fragment, View view) { fragment.onSearchClick(view); }
    public static void relayFavoriteList(MoviesFragment fragment, List items) { fragment.applyFavoriteList(items); }
    public static void relayShowKeyboard(MoviesFragment fragment, InputMethodManager imm) { fragment.showKeyboard(imm); }
    public static void relayFocusCategories(MoviesFragment fragment) { fragment.focusCategories(); }
    public static void relayFocusFirstCard(MoviesFragment fragment) { fragment.focusFirstCard(); }
    public static void relayRefreshEntry(MoviesFragment fragment, ContentItem item) { fragment.refreshEntry(item); }
    public static void relayPhoneSearchFocusChanged(MoviesFragment fragment, View view, boolean hasFocus) { fragment.onPhoneSearchFocusChanged(view, hasFocus); }
}
