/*
 * Hosts the main screen: a sidebar of four radio-button tabs drives a ViewPager2 whose pages are
 * the home, live, movies and settings fragments, and swipe paging is off, so only code changes
 * pages. The tab index in currentTab and the focusRequested flag are shared by the tab listeners,
 * dispatchKeyEvent, restoreTabFocus and the back callback, which use them to move D-pad focus
 * between the tab bar and page content and to decide whether Back closes the activity. onCreate
 * applies the passed-in or saved language, inflates the layout, builds the managers, executors,
 * handler, pager and tabs, then starts the heartbeat and remote-message work. A language broadcast
 * reapplies the locale and recreates the activity, after which setupPager and
 * onRestoreInstanceState recover the fragment fields and the current tab. Fullscreen mode is
 * reapplied on start, resume, window focus and whenever the system bars reappear.
 */
package com.studio.unionp2br.ui.activities;

import app.channel.list.ContentItem;
import app.channel.list.DeviceGuard;
import app.channel.list.ExitListener;
import app.channel.list.ImageLoadCallback;
import app.channel.list.ImageLoader;
import app.channel.list.LocaleHelper;
import app.channel.list.MessageHelper;
import app.channel.list.NewerApiCalls;
import app.channel.list.PlaybackManager;
import app.channel.list.PlayerManager;
import app.channel.list.TabFocusHandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.studio.unionp2br.R;
import com.studio.unionp2br.managers.FavoritesManager;
import com.studio.unionp2br.player.TvCarPlayer;
import com.studio.unionp2br.ui.fragments.HomeFragment;
import com.studio.unionp2br.ui.fragments.SettingsFragment;
import com.studio.unionp2br.ui.fragments.live.LiveFragment;
import com.studio.unionp2br.ui.fragments.movies.MoviesFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the two listener interfaces; onSeriesOpen and restoreTabFocus below carry their
 * overrides.
 */
public class MainActivity extends AppCompatActivity implements ExitListener, MoviesFragment.SeriesOpenListener {

    // Tab indices
    private static final int TAB_HOME = 0;
    /**
     * Each tab constant is at once a pager position and an index into tabButtons, so it must agree
     * with the order in setupTabs and with getItemCount of 4.
     */
    private static final int TAB_LIVE = 1;
    private static final int TAB_VOD  = 2;
    private static final int TAB_SETTING = 3;

    // Fragments
    private HomeFragment homeFragment;
    /**
     * Each fragment field is set by createFragment or, after a recreate, by the scan in
     * setupPager, and stays null until the pager has built that page.
     */
    private LiveFragment liveFragment;
    private MoviesFragment moviesFragment;
    private SettingsFragment settingsFragment;

    // Executors & Scheduler
    private ExecutorService executor;
    /**
     * Single-thread scheduler that is shared with the heartbeat reporter and shut down in
     * onDestroy.
     */
    private ScheduledExecutorService scheduler;
    private DeviceGuard.HeartbeatReporter heartbeatReporter;

    private BroadcastReceiver languageReceiver;

    /**
     * Written by selectTab, switchToTab and onRestoreInstanceState; read by getCurrentFragment's
     * tag lookup, dispatchKeyEvent and restoreTabFocus. focusLiveButton and focusVodButton only
     * check a button and do not change it.
     */
    private int currentTab = TAB_HOME;

    /**
     * Main-thread handler created in initializeBasicComponents; code that can run before that,
     * such as applySavedLanguage from onCreate, falls back to a new main-looper Handler.
     */
    private Handler handler;

    // Whether focus is on the tab bar
    private boolean focusRequested = true; // Start with focus on tabs

    // Core managers
    private FavoritesManager favoritesManager;

    private SharedPreferences preferences;

    // Player-related components
    private PlaybackManager playbackManager;

    // UI references
    private LinearLayout sidebarNavigation;
    private ViewPager2 pager;
    private ImageView logoView;
    private RadioButton homeTab, liveTab, vodTab, settingsTab;
    /**
     * Filled in setupTabs in the order home, live, vod, settings, so an index here equals the
     * matching tab constant.
     */
    private RadioButton[] tabButtons;

    // Network & image
    private ImageLoader imageLoader;
    private OkHttpClient httpClient;

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context goes through wrapContext so LocaleHelper can attach the saved locale
        // before any resources are looked up; if that throws, the unwrapped context is used.
        super.attachBaseContext(wrapContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 🔧 Lấy ngôn ngữ từ intent (nếu được truyền)
        try {
            // A language passed by the launching intent is saved first, so applySavedLanguage just
            // below and the next recreate pick it up; any exception is swallowed and the saved
            // language is used as before.
            String languageFromIntent = getIntent().getStringExtra("selected_language");
            if (languageFromIntent != null && !languageFromIntent.isEmpty()) {
                LocaleHelper.saveLanguage(this, languageFromIntent);
                LocaleHelper.setLocale(this, languageFromIntent);
            }
        } catch (Exception e) {
        }

        // Runs before setContentView, so any locale change it makes is in place when the layout is
        // inflated.
        applySavedLanguage();
        setContentView(R.layout.activity_main);

        applyFullscreen();
        // Must run before setupPager, setupTabs and scheduleDelayedStartup, which use the pager,
        // the tab buttons and the handler it creates.
        initializeBasicComponents();

        setupPager();
        setupTabs();

        scheduleDelayedStartup();
        // Runs after initializeBasicComponents because it needs the executor and the heartbeat
        // reporter.
        startBackgroundWork();
        registerLanguageReceiver();
    }

    /**
     * 🔧 Apply ngôn ngữ từ LocaleHelper
     */
    private void applySavedLanguage() {
        // Uses the saved language when one is stored and non-empty, otherwise LocaleHelper's
        // default; any exception skips both the locale change and the refresh.
        try {
            String savedLanguage = LocaleHelper.getSavedLanguage(this);
            if (savedLanguage != null && !savedLanguage.isEmpty()) {
                LocaleHelper.setLocale(this, savedLanguage);
            } else {
                LocaleHelper.setLocale(this, LocaleHelper.getDefaultLanguage());
            }

            // Refresh UI sau khi set language
            Handler h = (handler != null) ? handler : new Handler(Looper.getMainLooper());
            h.postDelayed(() -> {
                refreshFragments();
            }, 100);
        } catch (Exception e) {
        }
    }

    /**
     * 🔧 Refresh fragments để áp dụng ngôn ngữ mới
     */
    private void refreshFragments() {
        try {
            // Each page is refreshed only when its fragment exists and is added; pages the pager
            // has not built yet are skipped and simply show the new language when created.
            if (homeFragment != null && homeFragment.isAdded()) {
                homeFragment.refreshStatus();
            }
            if (liveFragment != null && liveFragment.isAdded()) {
                liveFragment.refreshUi();
            }
            if (moviesFragment != null && moviesFragment.isAdded()) {
                moviesFragment.refreshUi();
            }
            if (settingsFragment != null && settingsFragment.isAdded()) {
                settingsFragment.updateLanguage();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Initialize basic components
     */
    private void initializeBasicComponents() {
        // The "UserPrefs" store holds the logo_avatar URL that loadLogo reads at the end of this
        // method.
        preferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        DeviceGuard.init(this);
        favoritesManager = FavoritesManager.getInstance(this);

        playbackManager = new PlaybackManager(this);

        // Four worker threads for network work, shared with other classes through getExecutor and
        // shut down in onDestroy.
        executor = Executors.newFixedThreadPool(4);
        scheduler = Executors.newScheduledThreadPool(1);

        handler = new Handler(Looper.getMainLooper());

        // The reporter receives both executors, so they must already exist at this point.
        heartbeatReporter = new DeviceGuard.HeartbeatReporter(this, executor, scheduler);
        httpClient = new OkHttpClient();
        sidebarNavigation = findViewById(R.id.sidebar_navigation);
        homeTab = findViewById(R.id.rb_home);
        liveTab = findViewById(R.id.rb_live);
        vodTab = findViewById(R.id.rb_vod);
        settingsTab = findViewById(R.id.rb_setting);
        pager = findViewById(R.id.main_vp);
        logoView = findViewById(R.id.rs_logo);

        imageLoader = new ImageLoader(this);

        // Tắt chuyển trang bằng vuốt/chạm
        pager.setUserInputEnabled(false);

        // Runs last because it needs preferences, logoView and imageLoader, all set above.
        loadLogo();
    }

    /**
     * Start background work
     */
    private void startBackgroundWork() {
        // Each step has its own try, so a failure in one still lets the following steps run,
        // including registering the back callback.
        try {
            heartbeatReporter.sendEmptyHeartbeat();
        } catch (Exception e) {
        }
        try {
            fetchRemoteConfig();
        } catch (Exception e) {
        }
        try {
            readStats();
        } catch (Exception e) {
        }
        try {
            registerBackCallback();
        } catch (Exception e) {
        }
    }

    /**
     * Fetch remote configuration
     */
    private void fetchRemoteConfig() {
        // Returns without any request when the URL is null, empty, or contains "api.example".
        final String messageUrl = DeviceGuard.getMessageUrl();
        // KIỂM TRA NULL TRƯỚC KHI GỌI MỌI HÀM STRING
        if (messageUrl == null || messageUrl.isEmpty() || messageUrl.contains("api.example")) {
            return;
        }
        // The blocking OkHttp call runs on the executor, off the main thread.
        executor.execute(() -> fetchMessage(messageUrl));

    }

    /**
     * Downloads the remote message and shows its "init" text on the UI thread
     */
    private void fetchMessage(String url) {
        try {
            // Expects a JSON array whose first element holds content.init; for
            // [{"content":{"init":"Hi"}}] the text "Hi" is shown, while any missing level, an
            // empty body or a parse error leaves the screen unchanged.
            Request request = new Request.Builder().url(url).build();
            // try-with-resources closes the response and its body on every path.
            try (Response response = httpClient.newCall(request).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    String body = response.body().string();
                    if (!body.isEmpty()) {
                        JSONArray array = new JSONArray(body);
                        if (array.length() > 0) {
                            JSONObject first = array.getJSONObject(0);
                            if (first.has("content")) {
                                JSONObject content = first.getJSONObject("content");
                                if (content.has("init")) {
                                    String message = content.getString("init");
                                    // Showing the message touches views, so it is posted back to
                                    // the UI thread.
                                    runOnUiThread(() -> showServerMessage(message));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void showServerMessage(String message) {
        // The request can finish after the user has left, so nothing is shown once the activity is
        // finishing or destroyed.
        if (!isDestroyed() && !isFinishing()) {
            MessageHelper.setMessage(message);
            MessageHelper.show(this);
        }
    }

    /**
     * Setup ViewPager2 with fragments
     * 🔧 Sử dụng createFragment() + f<position> tags (khớp với getCurrentFragment())
     */
    private void setupPager() {
        // FragmentStateAdapter tags each page "f" plus its item id, which defaults to the
        // position; getCurrentFragment relies on that tag form.
        pager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case TAB_LIVE:
                        // Each newly created live page schedules its own player attach, because
                        // its PlayerManager may not exist yet.
                        liveFragment = new LiveFragment();
                        scheduleLivePlayerAttach();
                        return liveFragment;
                    case TAB_VOD:
                        moviesFragment = new MoviesFragment();
                        moviesFragment.setSeriesOpenListener(MainActivity.this);
                        return moviesFragment;
                    case TAB_SETTING:
                        settingsFragment = new SettingsFragment();
                        return settingsFragment;
                    case TAB_HOME:
                        homeFragment = new HomeFragment();
                        return homeFragment;
                    default:
                        // Only reached for positions outside 0 to 3, which a count of 4 never
                        // produces; such a page is not stored in homeFragment.
                        return new HomeFragment();
                }
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });

        // After a recreate (a language change) the fragment manager gives the pages back without
        // createFragment, so the fields, the movies listener and the player attach are set here.
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page instanceof LiveFragment) {
                liveFragment = (LiveFragment) page;
                scheduleLivePlayerAttach();
            } else if (page instanceof MoviesFragment) {
                moviesFragment = (MoviesFragment) page;
                moviesFragment.setSeriesOpenListener(this);
            } else if (page instanceof SettingsFragment) {
                settingsFragment = (SettingsFragment) page;
            } else if (page instanceof HomeFragment) {
                homeFragment = (HomeFragment) page;
            }
        }

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabName(position);
            }
        });
    }

    /**
     * Tên tab
     */
    private String tabName(int pos) {
        // Maps a tab index to its fragment class name, and any other value to "Unknown".
        switch (pos) {
            case TAB_HOME:
                return "HomeFragment";
            case TAB_LIVE:
                return "LiveFragment";
            case TAB_VOD:
                return "MoviesFragment";
            case TAB_SETTING:
                return "SettingsFragment";
        }
        return "Unknown";
    }

    /**
     * Lấy fragment hiện tại từ ViewPager2 qua tag f<position>
     */
    private Fragment getCurrentFragment() {
        FragmentStateAdapter adapter = (FragmentStateAdapter) pager.getAdapter();
        // Looks up the tag "f" plus currentTab, so it returns null while that page has not been
        // created yet.
        return getSupportFragmentManager().findFragmentByTag("f" + currentTab);
    }

    /**
     * Attaches the live player to the playback manager after a delay
     */
    private void scheduleLivePlayerAttach() {
        // Waits 1000 ms before the first attach attempt.
        handler.postDelayed(this::tryAttachLivePlayer, 1000);
    }

    /**
     * Attaches immediately if the live player already exists. Otherwise it checks one more time
     * after 2000 ms through postLivePlayerAttach. If the player is still missing then, nothing
     * further is attempted.
     */
    private void tryAttachLivePlayer() {
        // Example timeline: the live page is created at 0 ms, the first check runs at 1000 ms, and
        // if the player is still null a last attempt is posted at about 3000 ms.
        if (liveFragment != null && liveFragment.getPlayerManager() != null) {
            playbackManager.tryPrewarm(liveFragment.getPlayerManager());
            return;
        }
        // Player not ready yet: try once more later
        handler.postDelayed(this::postLivePlayerAttach, 2000);
    }

    /**
     * Final attempt; if the player is still missing nothing happens and no further retry is
     * scheduled.
     */
    private void attachLivePlayer() {
        if (liveFragment != null && liveFragment.getPlayerManager() != null) {
            playbackManager.tryPrewarm(liveFragment.getPlayerManager());
        }
    }


    /**
     * Setup tab buttons and listeners
     */
    private void setupTabs() {
        // The order here fixes which index each listener gets, so it must match the tab constants.
        tabButtons = new RadioButton[]{homeTab, liveTab, vodTab, settingsTab};

        for (int i = 0; i < tabButtons.length; i++) {
            final int tabIndex = i;
            final RadioButton tabButton = tabButtons[i];

            // Handle click
            tabButton.setOnClickListener(v -> onTabClick(tabIndex, v));

            // Handle focus change
            tabButton.setOnFocusChangeListener((v, hasFocus) -> {
                onTabFocusChanged(tabIndex, v, hasFocus);
            });

            // Handle D-pad keys
            tabButton.setOnKeyListener((v, keyCode, event) -> onTabKey(tabIndex, v, keyCode, event));
        }
    }

    /**
     * Switches the page and marks the clicked button as the only checked one.
     */
    private void onTabClick(int tabIndex, View view) {
        selectTab(tabIndex);
        checkTab(tabIndex);
    }

    /**
     * Handle tab focus change
     */
    private static void onTabFocusChanged(int tabIndex, View tabButton, boolean hasFocus) {
    }


    /**
     * Mở player hoặc danh sách tập phim khi người dùng bấm OK ở MoviesFragment.
     */
    @Override
    public void onSeriesOpen(ContentItem series) {
        // An item counts as a series when it has more than one episode or its type contains
        // "series" in any case; for example one episode with type "Movie" plays directly, while
        // type "TV Series" opens the episode list.
        boolean isSeriesLike = series.getEpisodes().size() > 1
                || series.getType().toLowerCase().contains("series");

        if (!isSeriesLike) {
            // Phim lẻ -> Phát trực tiếp
            Intent playerIntent = new Intent(this, TvCarPlayer.class);
            // The player receives the whole item and starts at episode index 0.
            playerIntent.putExtra("content_item", series);
            playerIntent.putExtra("episode_index", 0);
            startActivity(playerIntent);
        } else {
            // Phim bộ -> Mở EpisodeActivity, bắt đầu từ tập đầu tiên
            Intent episodeIntent = new Intent(this, EpisodeActivity.class);
            // The episode screen receives the item with index 0 under its own key,
            // current_episode_index.
            episodeIntent.putExtra("content_item", series);
            episodeIntent.putExtra("current_episode_index", 0);

            startActivity(episodeIntent);
        }
    }

    /**
     * Handle tab key events
     */
    private boolean onTabKey(int tabIndex, View view, int keyCode, KeyEvent event) {
        // Only key-down is handled; key-up events fall through to the default handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        // Any key other than RIGHT returns false, so default focus movement, such as UP and DOWN
        // between tabs, still works.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // RIGHT: Switch tab AND move focus to content
            focusRequested = false; // Now focus is in content

            // Switch to the tab
            if (tabIndex != currentTab) {
                // The pager is switched only when the focused tab differs from the current one.
                selectTab(tabIndex);
            }

            // Move focus into the fragment content, once the pager has laid out (and so created)
            // the page
            pager.post(this::focusCurrentFragment);

            return true;
        }

        return false;
    }

    /**
     * Asks the current fragment to focus its content
     */
    private void focusCurrentFragment() {
        // A null result, from a page not yet created, fails the instanceof check, so nothing
        // happens.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof TabFocusHandler) {
            ((TabFocusHandler) fragment).focusContent();
        }
    }

    /**
     * Posts the live player attach
     */
    private void postLivePlayerAttach() {
        try {
            // Falls back to a new main-looper handler when the field is not set yet.
            Handler h = (handler != null) ? handler : new Handler(Looper.getMainLooper());
            h.post(this::attachLivePlayer);
        } catch (Exception e) {
        }
    }

    /**
     * Select a tab
     */
    private void selectTab(int position) {
        // currentTab is set before the page switch so that getCurrentFragment and the key handling
        // already see the new tab.
        currentTab = position;

        // Switch pager first
        pager.setCurrentItem(position, false);

        // Update visual state of tabs
        checkTab(position);

        String tabName = tabName(position);
    }

    /**
     * Check a tab
     */
    private void checkTab(int position) {
        // Exactly one button ends up checked: the one whose index equals position, or none when
        // position is out of range.
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setChecked(i == position);
        }
    }

    /**
     * Apply fullscreen
     */
    private void applyFullscreen() {
        // Hides the status and navigation bars and lays the content out beneath them;
        // IMMERSIVE_STICKY lets an edge swipe show the bars briefly without leaving this mode.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        // The window-level fullscreen flag also hides the status bar, independently of the view
        // flags above.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // Tự động ẩn lại thanh hệ thống (Status/Nav bar) khi chúng hiện lên
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new SystemUiListener(this)
        );
    }

    /**
     * Load logo
     */
    private void loadLogo() {
        try {
            // A missing or empty logo_avatar URL, a missing view or loader, or any exception falls
            // back to the R.mipmap.avatar resource.
            String logoUrl = preferences.getString("logo_avatar", null);
            if (logoUrl != null && !logoUrl.isEmpty() && logoView != null && imageLoader != null) {
                imageLoader.clear();
                imageLoader.load(logoUrl, logoView, R.mipmap.avatar, new ImageLoadCallback() {
                    @Override
                    public void onLoaded(String url) {
                    }

                    @Override
                    public void onFailed(String url) {
                    }
                });
            } else {
                if (logoView != null) {
                    logoView.setImageResource(R.mipmap.avatar);
                }
            }
        } catch (Exception e) {
            // Nếu có lỗi thì dùng logo default
            if (logoView != null) {
                logoView.setImageResource(R.mipmap.avatar);
            }
        }
    }

    /**
     * Reads the favourites count and the playback stats
     */
    private void readStats() {
        try {
            favoritesManager.getCount();
            if (playbackManager != null) {
                playbackManager.describeStats();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Schedule delayed startup tasks
     */
    private void scheduleDelayedStartup() {
        // 300 ms after onCreate, focus moves to the home tab and focusRequested records that it is
        // on the tab bar.
        handler.postDelayed(this::focusHomeTab, 300);
    }

    private void focusHomeTab() {
        homeTab.requestFocus();
        // Set after requestFocus, so a Back press at the start closes the activity instead of
        // restoring tab focus.
        focusRequested = true;
    }

    /**
     * Public static wrappers that let other classes run these private steps on a given activity.
     */
    public static void focusHomeTabFrom(MainActivity activity) { activity.focusHomeTab(); }

    public static void focusLiveTabFrom(MainActivity activity) { activity.focusLiveButton(); }

    public static void focusVodTabFrom(MainActivity activity) { activity.focusVodButton(); }

    public static void postLivePlayerAttachFrom(MainActivity activity) { activity.postLivePlayerAttach(); }

    public static void refreshFragmentsFrom(MainActivity activity) { activity.refreshFragments(); }

    public static void attachLivePlayerFrom(MainActivity activity) { activity.attachLivePlayer(); }

    public static void tryAttachLivePlayerFrom(MainActivity activity) { activity.tryAttachLivePlayer(); }

    /**
     * Get executor
     */
    public ExecutorService getExecutor() {
        // The executor is shut down in onDestroy; submitting work after that throws
        // RejectedExecutionException.
        return executor;
    }

    /**
     * Get heartbeat reporter
     */
    public DeviceGuard.HeartbeatReporter getHeartbeatReporter() {
        return heartbeatReporter;
    }

    /**
     * 🔧 Focus tab button by ID - for fragments to call programmatically
     * Finds the actual RadioButton by ID and focuses it
     */
    public void focusLiveButton() {
        // The button is looked up by id and focused in a post, after the current event finishes;
        // only when requestFocus succeeds is it checked and focusRequested set, and the current
        // tab and page are left unchanged.
        try {
            RadioButton liveButton = findViewById(R.id.rb_live);
            if (liveButton != null) {
                liveButton.post(() -> {
                    if (liveButton.requestFocus()) {
                        checkTab(TAB_LIVE);
                        focusRequested = true;
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same as focusLiveButton, for the VOD tab button.
     */
    public void focusVodButton() {
        try {
            RadioButton vodButton = findViewById(R.id.rb_vod);
            if (vodButton != null) {
                vodButton.post(() -> {
                    if (vodButton.requestFocus()) {
                        checkTab(TAB_VOD);
                        focusRequested = true;
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    // ========== Back gesture ==========
    private void registerBackCallback() {
        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Example: in the channel list, the first Back returns focus to the current tab,
                // and a second Back finishes the activity.
                if (!focusRequested) {
                    // Nếu focus đang ở nội dung → đưa focus về tab
                    restoreTabFocus();
                } else {
                    // Focus đang ở tab → đóng activity
                    finish();
                }
            }
        });
    }

    private Context wrapContext(Context context) {
        try {
            return LocaleHelper.attachLocale(context);
        } catch (Exception e) {
            return context;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Intercepts some D-pad keys before normal dispatch: RIGHT at the edge of the VOD grid,
        // LEFT from a category list, and MENU; every other event goes to the default dispatch.
        final int keyCode = event.getKeyCode();
        final int action = event.getAction();

        if (action == KeyEvent.ACTION_DOWN) {

            // RIGHT trong danh sách VOD: chặn ở cuối danh sách hoặc ở cột cuối
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && currentTab == TAB_VOD) {
                Fragment curFrag = getCurrentFragment();
                if (curFrag instanceof MoviesFragment) {
                    View root = curFrag.getView();
                    if (root != null) {
                        View currentFocus = root.findFocus();
                        View vodList = root.findViewById(R.id.vod_list);
                        // Only the TV grid (a VerticalGridView) has columns; the phone list is a
                        // plain RecyclerView and keeps the default RIGHT.
                        if (vodList instanceof VerticalGridView && isDescendantOf(currentFocus, vodList)) {
                            VerticalGridView grid = root.findViewById(R.id.vod_list);
                            if (grid != null) {
                                // The grid's selected adapter position is compared with the item
                                // count and with the five-item row width used below.
                                int position = grid.getSelectedPosition();
                                try {
                                    RecyclerView.Adapter<?> adapter = grid.getAdapter();
                                    if (adapter != null) {
                                        int itemCount = adapter.getItemCount();
                                        // Rows are treated as five items wide; position 9 gives 9
                                        // % 5 == 4 and is blocked, and with 13 items position 12
                                        // is the last and is blocked, while position 7 moves
                                        // normally.
                                        if ((itemCount > 0 && position >= itemCount - 1) || position % 5 == 4) {
                                            return true;
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Khi đang ở Live Tab
                if (currentTab == TAB_LIVE) {
                    Fragment currentFragment = getCurrentFragment();
                    if (currentFragment != null) {
                        View root = currentFragment.getView();
                        if (root != null) {
                            View currentFocus = root.findFocus();
                            View categoryList = root.findViewById(R.id.category_list);
                            if (categoryList != null && isDescendantOf(currentFocus, categoryList)) {
                                handler.postDelayed(this::focusLiveButton, 50);
                                return true;
                            }
                        }
                    }
                }

                // Khi đang ở VOD Tab
                if (currentTab == TAB_VOD) {
                    Fragment currentFragment = getCurrentFragment();
                    if (currentFragment != null) {
                        View root = currentFragment.getView();
                        if (root != null) {
                            View currentFocus = root.findFocus();
                            View categoryList = root.findViewById(R.id.category_list);
                            if (categoryList != null && isDescendantOf(currentFocus, categoryList)) {
                                handler.postDelayed(this::focusVodButton, 50);
                                return true;
                            }
                        }
                    }

                }
            }
            // MENU returns focus to the currently selected tab, unless the focused view takes it
            // (a channel row toggles its favourite with MENU).
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // superDispatchKeyEvent lets the view hierarchy handle MENU first; only if no view
                // takes it does focus return to the tab bar, and the key is consumed either way.
                if (getWindow().superDispatchKeyEvent(event)) return true;
                // Đưa focus về tab đang chọn
                restoreTabFocus();
                return true;
            }


        }if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // BACK on the live tab while the player is fullscreen goes to the default dispatch,
            // where the focused views and the back callback see it; any exception here also falls
            // through to that dispatch.
            if (currentTab == TAB_LIVE && liveFragment != null) {
                try {
                    PlayerManager playerManager = liveFragment.getPlayerManager();
                    if (playerManager != null && playerManager.isInFullscreen()) {
                        return super.dispatchKeyEvent(event);
                    }
                } catch (Exception e) {
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Restore focus to the selected tab
     */
    @Override
    public void restoreTabFocus() {
        // Set before focusing, so the next Back press finishes the activity.
        focusRequested = true; // Mark that focus is now on tab
        // Guards the array index; currentTab comes from the pager's range, 0 to 3.
        if (currentTab < tabButtons.length) {
            tabButtons[currentTab].requestFocus();
        }
    }



    /**
     * Switch to a specific tab by index
     *
     * @param tabIndex 0=Home, 1=Live, 2=VOD, 3=Settings
     */
    public void switchToTab(int tabIndex) {
        // Out-of-range indexes are ignored without changing state.
        if (tabIndex < 0 || tabIndex >= tabButtons.length) {
            return;
        }
        try {
            RadioButton targetTab = tabButtons[tabIndex];
            if (targetTab == null) {
                return;
            }

            tabName(tabIndex);

            // 🔧 Chuyển focusRequested TRƯỚC
            focusRequested = true;
            // Unlike selectTab, this also records that focus is on the tab bar before the page
            // switch.
            currentTab = tabIndex;
            pager.setCurrentItem(tabIndex, false);
            checkTab(tabIndex);

            // 🔧 requestFocus() TRONG post()
            targetTab.post(() -> focusTabButton(targetTab));

        } catch (Exception e) {

        }
    }

    /**
     * Requests focus on the button, retrying once after 100ms if it fails
     */
    private void focusTabButton(RadioButton button) {
        // Retries once after 100 ms; if that attempt also fails, nothing more is tried.
        if (!button.requestFocus()) {
            handler.postDelayed(() -> button.requestFocus(), 100);
        }
    }







    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The pager view restores its saved page during the base call, and currentTab is read from
        // it afterwards.
        super.onRestoreInstanceState(savedInstanceState);
        // After a recreate the pager comes back on the page it showed; the tab follows it.
        currentTab = pager.getCurrentItem();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fullscreen is applied again on resume, window focus and start, because the system can
        // show the bars again while the activity is in the background or unfocused.
        applyFullscreen(); // Khôi phục màn hình tràn viền khi app hiện lại
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applyFullscreen();
        }
    }
    @Override
    public void onStart(){
        super.onStart();
        applyFullscreen();
    }


    private void registerLanguageReceiver() {
        try {
            // The receiver holds this activity and is unregistered in onDestroy.
            languageReceiver = new LanguageChangeReceiver(this);

            // Listens only for the "LANGUAGE_CHANGED" action, which the sending code must use.
            IntentFilter filter = new IntentFilter("LANGUAGE_CHANGED");

            // On API 34 and later, registration goes through NewerApiCalls; from that level on,
            // receivers registered at runtime must declare whether they are exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                NewerApiCalls.registerReceiver(
                        this,
                        languageReceiver,
                        filter
                );
            } else {
                registerReceiver(
                        languageReceiver,
                        filter
                );
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        if (languageReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that was never
                // registered, for example when registration failed, so the call is wrapped.
                unregisterReceiver(languageReceiver);
            } catch (Exception e) {
            }
        }

        if (playbackManager != null) {
            // Resets the playback manager before the executors stop.
            playbackManager.reset();
        }

        if (executor != null && !executor.isShutdown()) {
            // shutdown lets tasks already queued finish but accepts no new ones; running network
            // calls are not interrupted.
            executor.shutdown();
        }
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Walks up from child through getParent and returns true when ancestor is child itself or any
     * parent; null on either side gives false.
     */
    private boolean isDescendantOf(View child, View ancestor) {
        if (child == null || ancestor == null) return false;

        if (child == ancestor) {
            return true;
        }

        ViewParent parent = child.getParent();
        while (parent != null) {
            if (parent == ancestor) {
                return true;
            }
            // Stops at the first parent that is not a View, which is the root of the window's
            // hierarchy.
            if (!(parent instanceof View)) {
                break;
            }
            parent = parent.getParent();
        }
        return false;
    }

    /**
     * Broadcast receiver that reapplies the stored language and then recreates the activity.
     */
    static class LanguageChangeReceiver extends BroadcastReceiver {
        private final MainActivity mainActivity;

        public LanguageChangeReceiver(MainActivity activity) {
            this.mainActivity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("LANGUAGE_CHANGED".equals(intent.getAction())) {
                String newLanguage = intent.getStringExtra("language");
                // Cập nhật cấu hình Locale
                mainActivity.applySavedLanguage();
                // Khởi tạo lại Activity
                Handler h = (mainActivity.handler != null) ? mainActivity.handler : new Handler(Looper.getMainLooper());
                // Recreates the activity 300 ms later, after the fragment refresh that
                // applySavedLanguage posted at 100 ms.
                h.postDelayed(this::recreateActivity, 300);
            }
        }

        private void recreateActivity() {
            mainActivity.recreate();
        }

        /**
         * Static wrapper that lets other classes trigger the recreate through a receiver.
         */
        static void recreateFrom(LanguageChangeReceiver receiver) { receiver.recreateActivity(); }
    }

    /**
     * Watches system UI visibility and restores fullscreen when the bars come back.
     */
    static class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
        private final MainActivity mainActivity;

        public SystemUiListener(MainActivity activity) {
            this.mainActivity = activity;
        }

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // A cleared SYSTEM_UI_FLAG_FULLSCREEN bit means the status bar is showing, so
            // fullscreen is reapplied 100 ms later on the activity's handler.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                // Khung hệ thống vừa hiện lên, chờ 100ms rồi tắt đi
                mainActivity.handler.postDelayed(this::hideSystemUi, 100);
            }
        }

        private void hideSystemUi() {
            mainActivity.applyFullscreen();
        }

        /**
         * Static wrapper that lets other classes run the hide step on a given listener.
         */
        static void hideSystemUiFrom(SystemUiListener listener) { listener.hideSystemUi(); }
    }

}
