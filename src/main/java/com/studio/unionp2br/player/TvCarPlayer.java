package com.studio.unionp2br.player;

import app.channel.list.ContentItem;
import app.channel.list.DownloadStatusTask;
import app.channel.list.EpisodeProgressManager;
import app.channel.list.IndexedClickListener;
import app.channel.list.IndexedKeyListener;
import app.channel.list.BooleanTaskRunnable;
import app.channel.list.ErrorRunnable;
import app.channel.list.PlayerEventDispatcher;
import app.channel.list.PlayerTaskRunnable;
import app.channel.list.ProgressBarManager;
import app.channel.list.ServiceRestartRunnable;
import app.channel.list.StringTaskRunnable;
import app.channel.list.ViewTouchListener;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.studio.unionp2br.R;
import com.studio.unionp2br.ui.activities.EpisodeActivity;
import com.studio.unionp2br.ui.activities.LoginActivity;
import com.studio.unionp2br.ui.fragments.movies.MoviesFragment;

import io.binstream.libtvcar.Libtvcar;
import io.binstream.libtvcar.Listener;
import io.binstream.libtvcar.TVService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

@UnstableApi
public class TvCarPlayer extends AppCompatActivity implements Listener, Player.Listener {

    private static final String TAG = "TvCarPlayer";

    // URI scheme personalizado para identificar repr dio inline
    private static final String PLAYBACK_SCHEME = "tvcar://";

    private static final int MAX_RETRIES = 5;
    private static final long RETRY_DELAY_MS = 2000;

    // Request code for episode selection
    private static final int REQUEST_EPISODE_SELECTION = 1001;

    /**
     * Delay after Libtvcar.start at which authTimeoutRunnable fires, unless clearTimeouts removes
     * it first. handlePrepared, handleStart, playDirectContent and the next playTvCarContent all
     * call clearTimeouts.
     */
    private static final long AUTH_TIMEOUT_MS = 60000;
    /**
     * Cap checked by reauthOrRedirect. Each reauthenticate call raises reauthAttempts before the
     * work runs, so eight calls in a row without a reset bring the count to 8, and the ninth call
     * goes to LoginActivity instead.
     */
    private static final int MAX_REAUTH_ATTEMPTS = 8;

    // UI Flags para modo imersivo
    private static final int IMMERSIVE_FLAGS =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    // UI Elements
    private PlayerView playerView;
    private ProgressBar pbBuffering;
    private View controlsContainer;
    private View topBar;
    private View bottomBar;
    private TextView contentTitle;
    private TextView exoPosition;
    private TextView exoDuration;
    /**
     * Created lazily by setupUniversalProgressBar on the first STATE_READY. It stays null until
     * then, and cleanupResources releases it and sets it back to null.
     */
    private ProgressBarManager progressBarManager;
    private SeekBar universalSeekBar;

    // Individual controls
    private ImageButton btnBack;
    private ImageButton btnZoom;
    private ImageButton btnEpisodes;
    private ImageButton btnLanguage;
    private ImageButton btnNextEpisode;
    private ImageButton btnPauseCenter;

    // Core components
    private ExoPlayer exoPlayer;
    private ExecutorService executor;
    private Handler handler;
    private Runnable autoSaveRunnable;
    private SharedPreferences prefs;
    private Context context;
    private ContentItem contentItem;
    /**
     * Decided once in validateContentItem. It gates the episode buttons, savePlaybackProgress, the
     * next-episode button and auto-advance in handlePlaybackEnded.
     */
    private boolean isSeries;

    // Playback state
    private int currentEpisodeIndex = 0;
    private long lastPlaybackPosition = 0;

    // Retry logic
    private int retryCount = 0;
    /**
     * Counts reauthenticate calls for the MAX_REAUTH_ATTEMPTS cap. A successful handleInited
     * (errno 0), handlePrepared and handleStart set it back to zero.
     */
    private int reauthAttempts = 0;
    private Runnable authTimeoutRunnable;
    /**
     * Only changes the wording of showInitializationMessage. It is set by handleInited on errno 0
     * and by authenticateLibTvCar.
     */
    private boolean isLibTvCarAuthenticated = false;

    // Sistema inteligente de retomada de epis dios
    private boolean shouldSeekOnReady = false;
    /**
     * Set together with shouldSeekOnReady by prepareSeekPosition before the first play. While
     * shouldSeekOnReady is true, both play paths only prepare the player, and
     * applyInitialSeekIfNeeded seeks to this position and then starts playback on STATE_READY.
     */
    private long seekPositionOnReady = 0;
    private EpisodeProgressManager episodeProgressManager;
    /**
     * Becomes true on the first STATE_READY of each episode. Later READY states, such as the ones
     * after rebuffering, therefore neither seek nor call play again, so a pause made by the user
     * is kept. forceStartFromZero and the reset methods clear it for each new episode.
     */
    private boolean hasInitialSeekCompleted = false;

    // Zoom state
    private boolean isZoomed = false;

    // Controls and interaction state
    private boolean isUserSeeking = false;
    /**
     * A main-looper handler used only for hideControlsRunnable. clearControlsTimer can cancel the
     * auto-hide without touching the auto-save, progress or library timers posted on handler.
     */
    private Handler controlsHideHandler;
    private Runnable hideControlsRunnable;

    /**
     * Rebuilt by detectAvailableTracks each time the audio/subtitle dialog opens. Positions in
     * these lists are the indices that selectedAudioTrack, selectedSubtitleTrack and
     * applyTrackSelection use.
     */
    private List<TrackInfo> audioTracks = new ArrayList<>();
    private List<TrackInfo> subtitleTracks = new ArrayList<>();
    private int selectedAudioTrack = 0;
    /**
     * The value -1 means subtitles are off. The dialog shows this as row 0 ("off"), so row n
     * stands for subtitle track n-1.
     */
    private int selectedSubtitleTrack = -1;

    // Estado da navega o simplificado
    private boolean controlsVisible = true;
    /**
     * Set only when focusSeekBar actually gives the seek bar focus, and cleared by hideControls.
     */
    private boolean isSeekBarFocused = false;

    // =========================================================================
    // STATIC BRIDGES
    // =========================================================================

    // Pontes estáticas usadas pelos listeners e runnables externos.

    public static void invokeHandleStopMessage(TvCarPlayer player, String json) { player.handleStop(json); }
    /**
     * Each bridge passes its arguments unchanged to the private method of the same purpose and
     * adds no checks of its own. The listener and runnable classes outside this one can therefore
     * only drive this activity through these methods.
     */
    public static void invokeHandlePrepared(TvCarPlayer player, String json) { player.handlePrepared(json); }
    public static void invokeHandleInited(TvCarPlayer player, String json) { player.handleInited(json); }
    public static void invokePlayUrl(TvCarPlayer player, String url) { player.preparePlaybackUrl(url); }
    public static void invokeSelectAudioTrack(TvCarPlayer player, TrackAdapter[] adapterRef, int index) { player.selectAudioTrack(adapterRef, index); }
    public static void invokeSelectSubtitleTrack(TvCarPlayer player, TrackAdapter[] adapterRef, int index) { player.selectSubtitleTrack(adapterRef, index); }
    public static void invokeAuthenticateLibTvCar(TvCarPlayer player) { player.authenticateLibTvCar(); }
    public static void invokeReauthOrRedirect(TvCarPlayer player) { player.reauthOrRedirect(); }
    public static void invokeHideControlsOnState(TvCarPlayer player) { player.hideControlsOnState(); }
    public static void invokeReplayCurrentEpisode(TvCarPlayer player) { player.replayCurrentEpisode(); }
    public static void invokePlayNextEpisodeAfterEnd(TvCarPlayer player) { player.playNextEpisodeAfterEnd(); }
    public static void invokeHandleStart(TvCarPlayer player) { player.handleStart(); }
    public static void invokeHideProgressBarOnPrepared(TvCarPlayer player) { player.hideProgressBarOnPrepared(); }
    public static void invokeHandleQuit(TvCarPlayer player) { player.handleQuit(); }
    public static void invokeFocusSeekBar(TvCarPlayer player) { player.focusSeekBar(); }
    public static void invokeReauthenticateAfterDelay(TvCarPlayer player) { player.reauthenticateAfterDelay(); }
    public static void invokeEnableImmersiveMode(TvCarPlayer player) { player.enableImmersiveMode(); }
    public static void invokeHideControlsIfPlaying(TvCarPlayer player) { player.hideControlsIfPlaying(); }
    public static void invokeAutoSaveTick(TvCarPlayer player) { player.autoSaveTick(); }
    public static void invokeOnPauseCenterClicked(TvCarPlayer player, View view) { player.onPauseCenterClicked(view); }
    public static void invokeOnBackClicked(TvCarPlayer player, View view) { player.onBackClicked(view); }
    public static void invokeOnZoomClicked(TvCarPlayer player, View view) { player.onZoomClicked(view); }
    public static void invokeOnEpisodesClicked(TvCarPlayer player, View view) { player.onEpisodesClicked(view); }
    public static void invokeOnAudioSubtitleClicked(TvCarPlayer player, View view) { player.onAudioSubtitleClicked(view); }
    public static void invokeOnNextEpisodeClicked(TvCarPlayer player, View view) { player.onNextEpisodeClicked(view); }
    public static void invokeOnPlayerViewClicked(TvCarPlayer player, View view) { player.onPlayerViewClicked(view); }
    public static void invokeOnControlsContainerClicked(TvCarPlayer player, View view) { player.onControlsContainerClicked(view); }
    public static boolean invokeOnPlayerViewTouch(TvCarPlayer player, View view, MotionEvent event) { return player.onPlayerViewTouch(view, event); }
    public static void invokeHandleIsLoadingChanged(TvCarPlayer player, boolean isLoading) { player.handleIsLoadingChanged(isLoading); }
    public static void invokeHandleIsPlayingChanged(TvCarPlayer player, boolean isPlaying) { player.handleIsPlayingChanged(isPlaying); }
    public static void invokeStartTvServiceAgain(TvCarPlayer player, Runnable onServiceReady) { player.startTvServiceAgain(onServiceReady); }
    public static void invokeConfigureCredentialsThenRun(TvCarPlayer player, Runnable onServiceReady) { player.configureCredentialsThenRun(onServiceReady); }
    public static void invokeHandlePlaybackStateChanged(TvCarPlayer player, int playbackState) { player.handlePlaybackStateChanged(playbackState); }
    public static void invokeHandlePlayerError(TvCarPlayer player, PlaybackException error) { player.handlePlayerError(error); }
    public static boolean invokeHandleKeyNavigation(TvCarPlayer player, View view, int keyCode, KeyEvent event) { return player.handleKeyNavigation(view, keyCode, event); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupFullscreenMode runs before setContentView, so the hidden action bar and the window
        // flags are in place before the layout is attached.
        super.onCreate(savedInstanceState);
        setupFullscreenMode();
        setContentView(R.layout.activity_tvcarplayer);

        initializeBasicComponents();

        // validateContentItem calls finish() when the intent carried no item. Returning here keeps
        // every later step, each of which dereferences contentItem, from running.
        if (!validateContentItem()) return;

        // Views must be found before setupControlsForMobile and initializeExoPlayer attach
        // listeners and the player to them. Every view field is null-checked later, so a layout
        // without one of the ids only loses that control.
        initializeViews();
        setupControlsForMobile();
        setupKeyNavigation();
        // The player must exist before preparePlayback runs, because playDirectContent and
        // setupExoPlayerWithPreparedUrl do nothing when exoPlayer is null.
        initializeExoPlayer();
        // The first progress tick is only posted 30 s from now, so starting the tracker before
        // playback has no effect until the stream has a position.
        setupProgressTracking();
        preparePlayback();

        enableImmersiveMode();
    }

    /**
     * Each button gets an IndexedClickListener whose index tells the listener which button it
     * serves. Each is also made focusable so D-pad navigation can land on it. A button missing
     * from the layout is skipped.
     */
    private void setupButtonsWithoutBorders() {
        if (btnBack != null) {
            btnBack.setOnClickListener(new IndexedClickListener(this, 1));
            btnBack.setFocusable(true);
        }

        if (btnZoom != null) {
            btnZoom.setOnClickListener(new IndexedClickListener(this, 2));
            btnZoom.setFocusable(true);
        }

        if (btnEpisodes != null) {
            btnEpisodes.setOnClickListener(new IndexedClickListener(this, 3));
            btnEpisodes.setFocusable(true);
        }

        if (btnLanguage != null) {
            btnLanguage.setOnClickListener(new IndexedClickListener(this, 4));
            btnLanguage.setFocusable(true);
        }

        if (btnNextEpisode != null) {
            btnNextEpisode.setOnClickListener(new IndexedClickListener(this, 5));
            btnNextEpisode.setFocusable(true);
        }
    }


    /**
     * Returns without an adapter when no audio tracks were detected. The recycler itself does not
     * take focus, but FOCUS_AFTER_DESCENDANTS lets its rows be focused by the D-pad.
     */
    private void setupAudioRecyclerView(RecyclerView recycler) {
        if (recycler == null || audioTracks.isEmpty()) return;

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setFocusable(false);
        recycler.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // The callback is built before the adapter exists. The one-element array lets the
        // callback, and through it selectAudioTrack, reach the adapter later to move the
        // highlight.
        TrackAdapter[] adapterRef = new TrackAdapter[1];
        TrackAdapter adapter = new TrackAdapter(audioTracks, selectedAudioTrack,
                new CarPlayerCallback(this, adapterRef, 1));
        adapterRef[0] = adapter;

        recycler.setAdapter(adapter);
    }

    /**
     * Unlike the audio list, this one is always filled, because the "off" row is added even when
     * subtitleTracks is empty.
     */
    private void setupSubtitleRecyclerView(RecyclerView recycler) {
        if (recycler == null) return;

        ArrayList<TrackInfo> options = new ArrayList<>();
        // Row 0 is a synthetic "off" entry with index -1 and kind 1, so every real subtitle sits
        // one row below its index in subtitleTracks. selectSubtitleTrack undoes this shift.
        options.add(new TrackInfo(-1, "off", "Desligado", 1));
        options.addAll(subtitleTracks);

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setFocusable(false);
        recycler.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        TrackAdapter[] adapterRef = new TrackAdapter[1];
        // Adding 1 turns the stored track index into a row. For example, -1 (off) highlights row 0
        // and subtitle track 1 highlights row 2.
        TrackAdapter adapter = new TrackAdapter(options, selectedSubtitleTrack + 1,
                new CarPlayerCallback(this, adapterRef, 0));
        adapterRef[0] = adapter;

        recycler.setAdapter(adapter);
    }



    /**
     * Reads the "content_item" and "episode_index" (default 0) extras and opens the "UserPrefs"
     * preferences. It creates a single-thread executor, used by reauthenticate, and two
     * main-looper handlers, so all posted runnables run on the UI thread.
     */
    private void initializeBasicComponents() {
        contentItem = (ContentItem) getIntent().getSerializableExtra("content_item");
        currentEpisodeIndex = getIntent().getIntExtra("episode_index", 0);
        context = this;
        prefs = getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
        controlsHideHandler = new Handler(Looper.getMainLooper());

        // Inicializar gerenciador de progresso de epis dios
        episodeProgressManager = EpisodeProgressManager.getInstance(this);

        // Runnables
        hideControlsRunnable = new PlayerTaskRunnable(this, 12);
        // These runnables are created once and kept, so the very same instances can later be
        // cancelled with removeCallbacks. A new instance per post could not be removed that way.
        autoSaveRunnable = new PlayerTaskRunnable(this, 13);
        authTimeoutRunnable = new PlayerTaskRunnable(this, 1);
    }

    private boolean validateContentItem() {
        if (contentItem == null) {
            finish();
            return false;
        }
        // Any of three conditions makes the item a series. For example, category "Séries
        // Nacionais" lowercases to "séries nacionais" and matches, and a movie category whose item
        // carries two episodes also counts.
        isSeries = contentItem.getCategory().toLowerCase().contains("s\u00e9ries") ||
                contentItem.getCategory().toLowerCase().contains("series") ||
                contentItem.getEpisodes().size() > 1;

        if (isSeries) {
            loadPlaybackProgress();
        }
        return true;
    }

    private void resetForNewEpisode() {
        shouldSeekOnReady = false;
        seekPositionOnReady = 0;
        hasInitialSeekCompleted = false;
        lastPlaybackPosition = 0;
    }

    /**
     * Stopping the player and clearing its items makes the old stream stop before the next one is
     * set. Cancelling the pending auto-save tick leaves handleIsPlayingChanged to start a new
     * chain once the next episode plays.
     */
    private void resetForNewEpisodeComplete() {
        // Limpar todas as flags e estados
        shouldSeekOnReady = false;
        seekPositionOnReady = 0;
        hasInitialSeekCompleted = false;
        lastPlaybackPosition = 0;

        // Limpar player
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
        }

        // Reset outros estados
        isUserSeeking = false;
        retryCount = 0;

        // Remover callbacks
        if (handler != null) {
            handler.removeCallbacks(autoSaveRunnable);
        }
    }

    /**
     * Builds the key from currentEpisodeIndex-1. playNextEpisode calls this right after raising
     * the index, so for example a move from episode 2 to 3 removes
     * "continue_watching_position_<key>_episode_2". A null or empty key skips the removal.
     */
    private void clearContinueWatchingForCurrentEpisode() {
        if (contentItem != null) {
            String seriesId = contentItem.getKey();
            if (seriesId != null && !seriesId.isEmpty()) {
                String currentEpisodeKey = seriesId + "_episode_" + (currentEpisodeIndex-1);

                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("continue_watching_position_" + currentEpisodeKey);
                editor.apply();
            }
        }
    }

    /**
     * Removes the stored continue-watching position of the given episode. onActivityResult uses it
     * so that a newly chosen episode does not keep an old resume point.
     */
    private void clearContinueWatchingForSpecificEpisode(int episodeIndex) {
        if (contentItem != null) {
            String seriesId = contentItem.getKey();
            if (seriesId != null && !seriesId.isEmpty()) {
                String episodeKey = seriesId + "_episode_" + episodeIndex;

                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("continue_watching_position_" + episodeKey);
                editor.apply();
            }
        }
    }


    private void initializeViews() {
        playerView = findViewById(R.id.player_view);
        pbBuffering = findViewById(R.id.buffering_progress);

        // Controles existentes
        controlsContainer = findViewById(R.id.custom_controls_container);
        topBar = findViewById(R.id.exo_top_bar);
        bottomBar = findViewById(R.id.exo_bottom_bar);
        contentTitle = findViewById(R.id.exo_content_title);

        // Bot es
        btnBack = findViewById(R.id.exo_back);
        btnZoom = findViewById(R.id.btn_zoom);
        btnEpisodes = findViewById(R.id.btn_episodes);
        btnLanguage = findViewById(R.id.btn_language);
        btnNextEpisode = findViewById(R.id.btn_next_episode);
        btnPauseCenter = findViewById(R.id.btn_pause_center);

        // ✅ Elementos da timeline
        exoPosition = findViewById(R.id.exo_position_inline);
        exoDuration = findViewById(R.id.exo_duration_inline);
        universalSeekBar = findViewById(R.id.universal_seekbar);

        // Sets the title straight away from the item and, for a series, the current episode.
        // Loading messages may overwrite it until STATE_READY calls this again.
        updateContentInfo();
    }

    /**
     * The built-in PlayerView controller is switched off, so only the custom overlay appears. The
     * overlay starts visible, but no hide timer is armed here; handleIsPlayingChanged arms one
     * once playback starts with the controls shown.
     */
    private void setupControlsForMobile() {
        if (playerView != null) {
            playerView.setUseController(false);
            setupPlayerViewTouchListeners();
        }

        if (btnPauseCenter != null) {
            btnPauseCenter.setBackground(null);
            btnPauseCenter.setBackgroundColor(Color.TRANSPARENT);
            btnPauseCenter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            btnPauseCenter.setPadding(0, 0, 0, 0);
            // The centre pause button is drawn without any background or padding, so only its icon
            // shows over the video.
            btnPauseCenter.setOnClickListener(new IndexedClickListener(this, 0));
        }

        // Começar com controles vis veis
        controlsVisible = true;
        forceShowAllControls();

        setupButtonsWithoutBorders();
        setupButtonVisibility();
    }


    /**
     * Hides the parent container of each episode button rather than the button alone, so for a
     * non-series item the whole slot is removed from the layout.
     */
    private void setupButtonVisibility() {
        if (btnEpisodes != null) {
            View episodesContainer = (View) btnEpisodes.getParent();
            if (episodesContainer != null) {
                episodesContainer.setVisibility(isSeries ? View.VISIBLE : View.GONE);
            }
        }

        if (btnNextEpisode != null) {
            View nextEpisodeContainer = (View) btnNextEpisode.getParent();
            if (nextEpisodeContainer != null) {
                nextEpisodeContainer.setVisibility(isSeries ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The root content view is made focusable in touch mode and given focus, so its
     * IndexedKeyListener receives D-pad keys when no button holds focus. hideControls hands focus
     * back here for the same reason.
     */
    private void setupKeyNavigation() {
        findViewById(android.R.id.content).setFocusableInTouchMode(true);
        findViewById(android.R.id.content).requestFocus();
        findViewById(android.R.id.content).setOnKeyListener(new IndexedKeyListener(5, this));
    }

    private void enableImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /**
     * Media use and movie content type describe the stream to the audio system.
     */
    private void initializeExoPlayer() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build();

        exoPlayer = new ExoPlayer.Builder(this).build();
        // Passing true makes the player handle audio focus itself, requesting it when playback
        // starts.
        exoPlayer.setAudioAttributes(audioAttributes, true);
        exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        // WAKE_MODE_NETWORK keeps the CPU and Wi-Fi awake while the player is playing, so a
        // network stream keeps loading with the screen idle.
        exoPlayer.setWakeMode(C.WAKE_MODE_NETWORK);

        if (playerView != null) {
            playerView.setPlayer(exoPlayer);
            playerView.setUseController(false);
        }

        exoPlayer.addListener(this);
    }

    /**
     * For a series the episode title is appended when the index is inside the list and the title
     * is non-empty. For example, "Show" with episode title "Pilot" becomes "Show - Pilot", while
     * an empty episode title leaves just "Show".
     */
    private void updateContentInfo() {
        if (contentTitle != null && contentItem != null) {
            String title = contentItem.getTitle();
            if (isSeries && contentItem.getEpisodes().size() > currentEpisodeIndex) {
                ContentItem.Episode currentEpisode = contentItem.getEpisodes().get(currentEpisodeIndex);
                if (currentEpisode.getTitle() != null && !currentEpisode.getTitle().isEmpty()) {
                    title += " - " + currentEpisode.getTitle();
                }
            }
            contentTitle.setText(title);
        }
    }

    /**
     * Stops TVService and, one second later, hands onServiceReady to a ServiceRestartRunnable.
     * Errors from stopService are ignored so the restart chain still runs.
     */
    private void restartTvService(Runnable onServiceReady) {
        try {
            Intent stopIntent = new Intent(this, TVService.class);
            stopService(stopIntent);
        } catch (Exception e) { }

        // The one-second gap separates the stop request from the restart that follows.
        handler.postDelayed(new ServiceRestartRunnable(this, onServiceReady, 0), 1000);
    }

    /**
     * Starts TVService and continues through another ServiceRestartRunnable after two seconds. If
     * startService throws, it falls back to what configureCredentialsThenRun does: configure the
     * credentials and run onServiceReady one second later.
     */
    private void startTvServiceAgain(Runnable onServiceReady) {
        try {
            Intent startIntent = new Intent(this, TVService.class);
            startService(startIntent);
            handler.postDelayed(new ServiceRestartRunnable(this, onServiceReady, 1), 2000);

        } catch (Exception e) {
            configureLibtvcarCredentialsSync();
            handler.postDelayed(onServiceReady, 1000);
        }
    }


    private void preparePlaybackUrl(String originalUrl) {
        play(originalUrl);
    }

    /**
     * All three stored values must be non-empty; each defaults to "" when missing. Registering
     * this activity as the library listener routes onInited, onPrepared, onStart, onStop and
     * onQuit here. Otherwise the user gets a toast and redirectToLogin finishes the activity.
     */
    private void configureLibtvcarCredentialsSync() {
        String authUrl = prefs.getString("auth_url_sdk", "");
        String username = prefs.getString("username", "");
        String password = prefs.getString("password", "");

        if (!authUrl.isEmpty() && !username.isEmpty() && !password.isEmpty()) {
            Libtvcar.setAuthURL(authUrl);
            Libtvcar.setUsername(username);
            Libtvcar.setPassword(password);
            Libtvcar.setListener(this);
        } else {
            showErrorToast("Credenciais ausentes. Por favor, fa\u00e7a login novamente.");
            redirectToLogin();
        }
    }

    /**
     * M todo para preparar posi o de seek com base em dados salvos
     */
    private void prepareSeekPosition() {
        // Returns at once without a content item and leaves the seek flags as they were.
        if (contentItem == null) return;

        long savedPosition = loadSavedEpisodePosition();

        // Verificar se h  progresso salvo v lido
        if (savedPosition > 30000) { // Mais de 30 segundos
            // The duration comes from EpisodeProgressManager's saved record rather than the
            // player, since no stream is loaded yet. A missing manager or an unknown duration (0)
            // means starting from zero.
            long duration = episodeProgressManager != null ?
                    episodeProgressManager.getDuration(contentItem.getKey(), currentEpisodeIndex) : 0;

            // The position must lie between 30 s and 90% of the saved duration. For example,
            // 600000 ms of a 2400000 ms episode (limit 2160000) resumes at 10:00, 2200000 ms
            // counts as watched and starts at zero, and 20000 ms is too short to resume.
            if (duration > 0 && savedPosition < (duration * 0.9f)) { // Menos de 90% assistido

                shouldSeekOnReady = true;
                seekPositionOnReady = savedPosition;

            } else {
                shouldSeekOnReady = false;
                seekPositionOnReady = 0;
            }
        } else {
            shouldSeekOnReady = false;
            seekPositionOnReady = 0;
        }
    }

    /**
     * M todo para preparar posi o ao mudar de epis dio (sempre reseta)
     */
    private void prepareSeekPositionForNewEpisode() {
        shouldSeekOnReady = false;
        seekPositionOnReady = 0;
        hasInitialSeekCompleted = false;
    }

    private void preConfigureLibTvCarCredentials() {
        handler.postDelayed(new PlayerTaskRunnable(this, 0), 1000);
    }

    /**
     * Shows the status text in the title view. handlePrepared replaces it with a loading line, and
     * updateContentInfo restores the real title on STATE_READY.
     */
    private void showInitializationMessage() {
        if (contentTitle != null) {
            String message = isLibTvCarAuthenticated ?
                    "Iniciando reprodu\u00e7\u00e3o..." :
                    "Inicializando LibTvCar...\nPrimeira execu\u00e7\u00e3o pode demorar 10-15s";
            contentTitle.setText(message);
        }
    }

    /**
     * The one-second delay lets the library's credentials and listener be set before
     * onServiceReady runs.
     */
    private void configureCredentialsThenRun(Runnable onServiceReady) {
        configureLibtvcarCredentialsSync();
        handler.postDelayed(onServiceReady, 1000);
    }

    /**
     * Ignores a repeated choice or an index past the list. The current subtitle choice is passed
     * along so it stays as it is.
     */
    private void selectAudioTrack(TrackAdapter[] adapterRef, int audioIndex) {
        if (audioIndex == selectedAudioTrack || audioIndex >= audioTracks.size()) return;

        // Applies the new audio choice through the player's track selection parameters.
        applyTrackSelection(audioIndex, selectedSubtitleTrack);
        Toast.makeText(this, "\u00c1udio: " + audioTracks.get(audioIndex).label, Toast.LENGTH_SHORT).show();

        if (adapterRef[0] != null) {
            adapterRef[0].setSelectedIndex(audioIndex);
        }
    }

    /**
     * Only ACTION_DOWN is handled, so each key press acts once. The matching ACTION_UP returns
     * false.
     */
    private boolean handleKeyNavigation(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return handleKeyDown(keyCode, event);
        }
        return false;
    }
    /**
     * Returning false lets the view system go on with the key: focus moves between the buttons and
     * BACK reaches the activity. For example, RIGHT with hidden controls shows them, posts a
     * follow-up after 100 ms and consumes the key, while RIGHT with visible controls just moves
     * focus.
     */
    private boolean handleKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!controlsVisible) {
                    showControls();
                    // ✅ VOLTAR APENAS PARA LONGE: sem centro automático
                    handler.postDelayed(new PlayerTaskRunnable(this, 9), 100);
                    return true;
                } else {
                    // ✅ DENTRO DOS BOTÕES: navegação normal
                    return false;
                }

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!controlsVisible) {
                    showControls();
                    // ✅ VOLTAR APENAS PARA LONGE: sem centro automático
                    handler.postDelayed(new PlayerTaskRunnable(this, 9), 100);
                    return true;
                } else {
                    // ✅ DENTRO DOS BOTÕES: navegação normal
                    return false;
                }

            // UP hides the controls only when they are shown. With hidden controls it falls
            // through to return false.
            case KeyEvent.KEYCODE_DPAD_UP:
                if (controlsVisible) {
                    hideControls();
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (!controlsVisible) {
                    // ✅ PLAY/PAUSE NO CENTRO: apenas aqui abre o centro
                    togglePlayPause();
                    showControls();
                    handler.postDelayed(new PlayerTaskRunnable(this, 9), 100);
                    return true;
                }
                break;

            // BACK with visible controls only hides them. With hidden controls it returns false,
            // so the activity's normal back handling runs.
            case KeyEvent.KEYCODE_BACK:
                if (controlsVisible) {
                    hideControls();
                    return true;
                }
                break;
        }
        return false;
    }


    /**
     * ✅ FOCA NO PRIMEIRO BOT O DISPON VEL
     */
    private void focusFirstAvailableButton() {
        // Tentar focar na ordem: zoom -> language
        if (btnZoom != null && btnZoom.getVisibility() == View.VISIBLE) {
            // The zoom button is tried first and then the language button. If neither is visible,
            // focus stays where it was.
            btnZoom.requestFocus();
        } else if (btnLanguage != null && btnLanguage.getVisibility() == View.VISIBLE) {
            btnLanguage.requestFocus();
        }
    }

    /**
     * ✅ FOCA NA SEEKBAR UNIVERSAL
     */
    private void focusSeekBar() {
        // requestFocus returns false when the seek bar cannot take focus. Only when it succeeds
        // are the flag set and the hide timer restarted; otherwise the first available button is
        // focused.
        if (universalSeekBar != null && universalSeekBar.requestFocus()) {
            isSeekBarFocused = true;
            resetControlsTimer();
        } else {
            // Fallback: focar no primeiro botão se SeekBar não conseguir foco
            focusFirstAvailableButton();
        }
    }


    private void onPlayerViewClicked(View view) {
        handleScreenTouch();
    }

    /**
     * Acts on ACTION_UP only. Because that event is consumed here, the view's own click handling
     * never sees the release, so a tap reaches handleScreenTouch once instead of also firing the
     * click listener.
     */
    private boolean onPlayerViewTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            handleScreenTouch();
            return true;
        }
        return false;
    }

    private void onControlsContainerClicked(View view) {
        handleScreenTouch();
    }

    // M todo unificado para clique na tela
    private void handleScreenTouch() {
        // A tap while playing always pauses. It never resumes playback, which is left to the
        // centre pause button or ENTER.
        if (exoPlayer != null && exoPlayer.isPlaying()) {
            exoPlayer.pause();
            updatePauseCenterButton();
        }

        // Mostrar controles ou reiniciar o timer
        if (!controlsVisible) {
            // Hidden controls are shown, which also starts the hide timer. Visible ones only get
            // their five-second timer restarted.
            showControls();
        } else {
            resetControlsTimer();
        }
    }

    private void selectSubtitleTrack(TrackAdapter[] adapterRef, int optionIndex) {
        // Converts the dialog row back to a subtitle index. For example, row 0 gives -1 (off) and
        // row 3 gives track 2.
        int actualIndex = optionIndex - 1;

        if (actualIndex == selectedSubtitleTrack) return;

        applyTrackSelection(selectedAudioTrack, actualIndex);
        String message = actualIndex == -1 ? "Legendas desabilitadas" :
                "Legenda: " + subtitleTracks.get(actualIndex).label;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        if (adapterRef[0] != null) {
            adapterRef[0].setSelectedIndex(optionIndex);
        }
    }


    /**
     * Handles the EpisodeActivity result only when it carries a "selected_episode_index" inside
     * the episode list. The chosen episode always starts from zero, since forceStartFromZero
     * clears any resume point before play.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_EPISODE_SELECTION && resultCode == RESULT_OK && data != null) {
            int selectedEpisodeIndex = data.getIntExtra("selected_episode_index", -1);

            if (selectedEpisodeIndex >= 0 && selectedEpisodeIndex < contentItem.getEpisodes().size()) {
                // Salvar progresso do epis dio atual antes de trocar
                savePlaybackProgress();
                // Progress is saved before currentEpisodeIndex changes, so it is stored under the
                // episode being left.
                saveEpisodeProgress();

                // ✅ LIMPAR PROGRESSO APENAS SE MUDOU DE EPISÓDIO
                int oldEpisodeIndex = currentEpisodeIndex;
                // The old index is kept so the continue-watching key is cleared only when the user
                // picked a different episode.
                currentEpisodeIndex = selectedEpisodeIndex;

                // Limpar progresso salvo do episódio selecionado
                if (oldEpisodeIndex != selectedEpisodeIndex) {
                    clearContinueWatchingForSpecificEpisode(selectedEpisodeIndex);
                }

                // Reset completo
                resetForNewEpisodeComplete();

                ContentItem.Episode selectedEpisode = contentItem.getEpisodes().get(selectedEpisodeIndex);
                updateContentInfo();

                // The seek flags must be cleared before play, because playDirectContent and
                // setupExoPlayerWithPreparedUrl read shouldSeekOnReady to decide whether to start
                // playback themselves.
                forceStartFromZero();

                // Iniciar reprodução
                play(selectedEpisode.getUrl());

                String episodeTitle = selectedEpisode.getTitle() != null ?
                        selectedEpisode.getTitle() : "Epis\u00f3dio " + (selectedEpisodeIndex + 1);
                Toast.makeText(this, "\u25b6\ufe0f Iniciando: " + episodeTitle, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clears every seek flag and the stored position, so the next STATE_READY starts the episode
     * from its beginning.
     */
    private void forceStartFromZero() {
        // Limpar todos os flags de seek
        shouldSeekOnReady = false;
        seekPositionOnReady = 0;
        hasInitialSeekCompleted = false;

        // Resetar posição
        lastPlaybackPosition = 0;
    }

    private void onAudioSubtitleClicked(View view) {
        showAudioSubtitleDialog();
    }

    private void onNextEpisodeClicked(View view) {
        // Next-episode requests are ignored for non-series items.
        if (isSeries) {
            playNextEpisode();
        }
    }

    /**
     * M todo para aplicar sele  o de faixas sem reconfigurar o player
     */
    private void applyTrackSelection(int audioIndex, int subtitleIndex) {
        if (exoPlayer == null) return;

        // Builds on the player's current parameters, so every other track setting is kept.
        TrackSelectionParameters.Builder parametersBuilder = exoPlayer.getTrackSelectionParameters().buildUpon();

        // Configurar  udio pelo idioma
        if (audioIndex >= 0 && audioIndex < audioTracks.size()) {
            TrackInfo selectedAudio = audioTracks.get(audioIndex);
            // Tracks are chosen by language code, so when several tracks share a language the
            // player's own selection decides among them. An out-of-range index leaves the audio
            // part unchanged.
            parametersBuilder.setPreferredAudioLanguages(selectedAudio.languageCode);
            selectedAudioTrack = audioIndex;
        }

        // Configurar legenda pelo idioma
        if (subtitleIndex >= 0 && subtitleIndex < subtitleTracks.size()) {
            TrackInfo selectedSubtitle = subtitleTracks.get(subtitleIndex);
            parametersBuilder.setPreferredTextLanguages(selectedSubtitle.languageCode);
            selectedSubtitleTrack = subtitleIndex;
        } else if (subtitleIndex == -1) {
            // Desabilitar legendas
            parametersBuilder.setPreferredTextLanguages(); // Lista vazia
            // The subtitle index is stored only for a valid track or -1. Any other value leaves
            // both the preference and selectedSubtitleTrack untouched.
            selectedSubtitleTrack = -1;
        }

        // Aplicar as configura  es sem afetar a reprodu  o
        exoPlayer.setTrackSelectionParameters(parametersBuilder.build());
    }


    private void showAudioSubtitleDialog() {
        // Tracks are detected again on every open, so the lists match the stream currently loaded.
        detectAvailableTracks();

        // The dialog is refused only when both lists are empty. With subtitles alone it still
        // opens, because the subtitle list always adds its "off" row.
        if (audioTracks.isEmpty() && subtitleTracks.isEmpty()) {
            Toast.makeText(this, "Nenhuma faixa de \u00e1udio ou legenda dispon\u00edvel", Toast.LENGTH_SHORT).show();
            return;
        }

        // Inflated with a null parent because the view is handed to the dialog through setView.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_audio_subtitles, null);

        RecyclerView audioRecycler = dialogView.findViewById(R.id.audio_recycler);
        RecyclerView subtitleRecycler = dialogView.findViewById(R.id.subtitle_recycler);

        setupAudioRecyclerView(audioRecycler);
        setupSubtitleRecyclerView(subtitleRecycler);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(dialogView);

        Dialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // The width is 40% of the screen width, capped at 400 px. For example, a 1920 px
            // display gives 768 and is capped to 400, while an 800 px display gives 320.
            params.width = Math.min((int)(displayMetrics.widthPixels * 0.4), 400);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);
        }

        // Touching outside the dialog closes it.
        dialog.setCanceledOnTouchOutside(true);

        // CORREÇÃO DE FOCO: Aguardar o dialog estar completamente renderizado
        dialog.setOnShowListener(di -> {
            // Tentar focar primeiro no RecyclerView de  udio
            if (audioRecycler != null && audioRecycler.getChildCount() > 0) {
                // Focus is requested in the show listener, after the dialog's window exists. The
                // first audio row gets it, or else the first subtitle row, so the D-pad starts
                // inside the list.
                View firstAudioItem = audioRecycler.getChildAt(0);
                if (firstAudioItem != null) {
                    firstAudioItem.requestFocus();
                }
            }
            // Se não houver  udio, focar na legenda
            else if (subtitleRecycler != null && subtitleRecycler.getChildCount() > 0) {
                View firstSubtitleItem = subtitleRecycler.getChildAt(0);
                if (firstSubtitleItem != null) {
                    firstSubtitleItem.requestFocus();
                }
            }
        });

        dialog.show();
    }


    /**
     * M todo para configurar listeners de toque na tela
     */
    private void setupPlayerViewTouchListeners() {
        // Listener principal para o PlayerView
        playerView.setOnClickListener(new IndexedClickListener(this, 6));

        // Listener alternativo com TouchListener para capturar todos os eventos de toque
        playerView.setOnTouchListener(new ViewTouchListener(2, this));

        // Listener para o container de controles
        if (controlsContainer != null) {
            // A click on the overlay container also counts as a screen tap. Hidden controls keep
            // the container visible at alpha 0, so this listener still catches taps.
            controlsContainer.setOnClickListener(new IndexedClickListener(this, 7));
        }

        // Configurar o PlayerView para ser clic vel
        playerView.setClickable(true);
        playerView.setFocusable(false); // Evitar interfer ncia com navega  o por teclado
    }

    /**
     * Called on every STATE_READY. The null check on progressBarManager keeps it from creating a
     * second manager for the same player.
     */
    private void setupUniversalProgressBar() {
        if (universalSeekBar != null && exoPlayer != null && progressBarManager == null) {
            progressBarManager = new ProgressBarManager(this, universalSeekBar, null,
                    exoPosition, exoDuration, exoPlayer);
        }
    }

    /**
     * The lists are cleared before reading, so an empty track set leaves both empty.
     */
    private void detectAvailableTracks() {
        if (exoPlayer == null) return;

        audioTracks.clear();
        subtitleTracks.clear();

        // Reads the tracks of the current media item.
        Tracks tracks = exoPlayer.getCurrentTracks();
        if (tracks.isEmpty()) return;

        int audioIndex = 0;
        int subtitleIndex = 0;

        // Indices are running counters across all groups, not group or track positions. For
        // example, a group of three audio tracks followed by a group of one gives audio indices 0
        // to 3.
        Iterator<Tracks.Group> it = tracks.getGroups().listIterator(0);
        while (it.hasNext()) {
            Tracks.Group group = it.next();
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                Format format = group.getTrackFormat(trackIndex);

                // Formats without a sample MIME type are skipped. A missing language becomes
                // "und", and a missing label falls back to languageName.
                if (format.sampleMimeType != null) {
                    if (format.sampleMimeType.startsWith("audio/")) {
                        String language = format.language != null ? format.language : "und";
                        String label = format.label != null ? format.label :
                                TrackInfo.languageName(language);

                        TrackInfo audioTrack = new TrackInfo(audioIndex, language, label, 0);
                        audioTracks.add(audioTrack);

                        // The selected index moves only when the player has that track selected.
                        // If none is selected, the previous value of selectedAudioTrack stays.
                        if (group.isTrackSelected(trackIndex)) {
                            selectedAudioTrack = audioIndex;
                        }

                        audioIndex++;

                    } else if (format.sampleMimeType.startsWith("text/") ||
                            format.sampleMimeType.contains("subtitle") || group.getType() == C.TRACK_TYPE_TEXT) {
                        // media3 hands subtitles over already parsed (application/x-media3-cues),
                        // so a text group counts whatever its sample type.
                        String language = format.language != null ? format.language : "und";
                        String label = format.label != null ? format.label :
                                TrackInfo.languageName(language);

                        TrackInfo subtitleTrack = new TrackInfo(subtitleIndex, language, label, 1);
                        subtitleTracks.add(subtitleTrack);

                        if (group.isTrackSelected(trackIndex)) {
                            selectedSubtitleTrack = subtitleIndex;
                        }

                        subtitleIndex++;
                    }
                }
            }
        }
    }



    /**
     * Requires an item with more than one episode, and tells the user otherwise.
     */
    private void showEpisodesDialog() {
        if (contentItem == null) {
            Toast.makeText(this, "Conte\u00fado n\u00e3o dispon\u00edvel", Toast.LENGTH_SHORT).show();
            return;
        }

        List<ContentItem.Episode> episodes = contentItem.getEpisodes();
        if (episodes == null || episodes.isEmpty()) {
            Toast.makeText(this, "Nenhum epis\u00f3dio dispon\u00edvel", Toast.LENGTH_SHORT).show();
            return;
        }

        if (episodes.size() <= 1) {
            Toast.makeText(this, "Apenas um epis\u00f3dio dispon\u00edvel", Toast.LENGTH_SHORT).show();
            return;
        }

        // Abrir EpisodeActivity
        Intent episodeIntent = new Intent(this, EpisodeActivity.class);
        episodeIntent.putExtra("content_item", contentItem);
        episodeIntent.putExtra("current_episode_index", currentEpisodeIndex);

        // The result comes back through onActivityResult with REQUEST_EPISODE_SELECTION.
        startActivityForResult(episodeIntent, REQUEST_EPISODE_SELECTION);
    }

    // M todo auxiliar para salvar posi  o atual no progresso do conte do
    private void saveContinueWatchingProgress() {
        try {
            if (exoPlayer != null && contentItem != null) {
                long currentPosition = exoPlayer.getCurrentPosition();
                long duration = exoPlayer.getDuration();

                // A duration that is not positive, which the player reports while it is unknown,
                // skips the save.
                if (currentPosition > 0 && duration > 0) {
                    String serverType = getIntent().getStringExtra("server_type");
                    String sType;
                    // A missing or empty "server_type" extra is saved as "direct". Exceptions are
                    // swallowed so a save during pause or destroy cannot end the activity.
                    if (serverType == null || serverType.isEmpty()) {
                        sType = "direct";
                    } else {
                        sType = serverType;
                    }
                    MoviesFragment.saveOrClearProgress(this, contentItem, currentPosition, duration, sType);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * M todo para salvar posi  o de seek espec fica para continue-watching
     */
    private void saveContinueWatchingPosition() {
        if (contentItem == null || exoPlayer == null) return;

        long currentPosition = exoPlayer.getCurrentPosition();

        // Only positions past 30 s are written. A shorter position leaves any earlier stored value
        // untouched.
        if (currentPosition > 30000) {
            String seriesId = contentItem.getKey();
            if (seriesId != null && !seriesId.isEmpty()) {
                // The key has the form "continue_watching_position_<key>_episode_<index>". The
                // clear methods and loadContinueWatchingPosition build the same key.
                String episodeKey = seriesId + "_episode_" + currentEpisodeIndex;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("continue_watching_position_" + episodeKey, currentPosition);
                editor.apply();
            }
        }
    }

    /**
     * M todo para carregar posi  o salva especificamente do epis dio atual
     */
    private long loadSavedEpisodePosition() {
        if (episodeProgressManager == null || contentItem == null) return 0;

        // The position comes from EpisodeProgressManager, not from the continue-watching
        // preference keys.
        return episodeProgressManager.getPosition(contentItem.getKey(), currentEpisodeIndex);
    }

    /**
     * M todo para carregar posi  o salva para continue watching
     */
    private long loadContinueWatchingPosition() {
        if (contentItem == null) return 0;

        String seriesId = contentItem.getKey();
        if (seriesId == null || seriesId.isEmpty()) return 0;

        String episodeKey = seriesId + "_episode_" + currentEpisodeIndex;
        // Reads the value saveContinueWatchingPosition writes, or 0 when none is stored.
        return prefs.getLong("continue_watching_position_" + episodeKey, 0);
    }

    /**
     * Salva o progresso do episódio atual
     */
    private void saveEpisodeProgress() {
        if (episodeProgressManager == null || contentItem == null || exoPlayer == null) {
            return;
        }

        long currentPosition = exoPlayer.getCurrentPosition();
        long duration = exoPlayer.getDuration();

        // Nothing is saved until the player knows a positive duration and has moved past zero.
        if (duration > 0 && currentPosition > 0) {
            episodeProgressManager.savePosition(contentItem.getKey(), currentEpisodeIndex, currentPosition, duration);

        }
    }

    /**
     * Configurar salvamento automático do progresso
     */
    private void setupAutoProgressSaving() {
        // Removing before posting means repeated calls leave one pending tick instead of parallel
        // chains. Both STATE_READY and handleIsPlayingChanged call this.
        if (handler != null) {
            // Parar qualquer timer anterior
            handler.removeCallbacks(autoSaveRunnable);

            // Iniciar novo timer
            handler.postDelayed(autoSaveRunnable, 10000);

        }
    }

    // Salvamento automático periódico enquanto reproduz
    private void autoSaveTick() {
        saveEpisodeProgress();
        // The chain re-posts itself only while the player is playing. When playback stops it ends,
        // and handleIsPlayingChanged restarts it.
        if (handler != null && exoPlayer != null && exoPlayer.isPlaying()) {
            handler.postDelayed(autoSaveRunnable, 10000); // Próximo salvamento em 10s
        }
    }

    /**
     * Monitorar progresso durante a reprodução
     */
    private void setupProgressTracking() {
        Runnable progressTracker = new Runnable() {
            @Override
            public void run() {
                if (contentItem != null && exoPlayer != null) {
                    long currentPosition = exoPlayer.getCurrentPosition();
                    long duration = exoPlayer.getDuration();

                    // Saves every 30 s once the player reports a positive position and duration.
                    if (duration > 0 && currentPosition > 0) {
                        // ✅ USA O MÉTODO CENTRALIZADO
                        String serverType = getIntent().getStringExtra("server_type");
                        String sType;
                        // Only a null "server_type" becomes "direct" here. An empty extra is
                        // passed on as it is.
                        if (serverType == null) {
                            sType = "direct";
                        } else {
                            sType = serverType;
                        }
                        MoviesFragment.saveOrClearProgress(TvCarPlayer.this, contentItem, currentPosition, duration, sType);
                    }
                }
                // The tick re-posts itself for as long as the activity lives. cleanupResources
                // removes the pending tick and nulls handler, which also stops a tick that is
                // already running.
                if (handler != null) {
                    handler.postDelayed(this, 30000); // 30 segundos
                }
            }
        };

        handler.postDelayed(progressTracker, 30000);
    }

    private void updatePauseCenterButton() {
        if (btnPauseCenter != null && exoPlayer != null) {
            // The centre button is shown only while the player is not playing, and is brought in
            // front of the video each time.
            if (exoPlayer.isPlaying()) {
                btnPauseCenter.setVisibility(View.GONE);
            } else {
                btnPauseCenter.setVisibility(View.VISIBLE);
                btnPauseCenter.bringToFront();
                btnPauseCenter.setAlpha(1.0f);
                btnPauseCenter.setBackground(null);
                btnPauseCenter.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    private void setupFullscreenMode() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Using the same three flags as both value and mask sets exactly those flags and leaves
        // all others alone.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
    }

    // M todo de confirma  o simplificado para iniciar repr dio
    private void preparePlayback() {

        // Preparar informa  o sobre onde retomar
        prepareSeekPosition();

        // The seek decision must come first, since both play paths read shouldSeekOnReady. A
        // single-episode item plays its entry at index 0.
        ContentItem.Episode selectedEpisode = contentItem.getEpisodes().get(currentEpisodeIndex);
        String originalUrl = selectedEpisode.getUrl();

        if (originalUrl.startsWith(PLAYBACK_SCHEME)) {
            preConfigureLibTvCarCredentials();
            showInitializationMessage();
            restartTvService(new StringTaskRunnable(this, originalUrl, 3));
        } else {
            play(originalUrl);
        }
    }

    /**
     * Configures the library credentials and then sets the flag.
     */
    private void authenticateLibTvCar() {
        // Configure credenciais de forma s ncrona
        configureLibtvcarCredentialsSync();

        // Marcar como autenticado imediatamente
        isLibTvCarAuthenticated = true;
    }

    /**
     * Hides the controls only when the player is playing and the controls are currently shown.
     */
    private void hideControlsOnState() {
        if (exoPlayer != null && exoPlayer.isPlaying() && controlsVisible) {
            hideControls();
        }
    }

    // Esconde os controles se estiver reproduzindo
    private void hideControlsIfPlaying() {
        // Hides the controls only while playing, so a paused player keeps them on screen.
        if (exoPlayer != null && exoPlayer.isPlaying()) {
            hideControls();
        }
    }

    public void play(String uri) {
        // A null or empty URI shows an error toast and hides the spinner without touching the
        // player.
        if (uri == null || uri.isEmpty()) {
            showErrorToast("URL inv\u00e1lida");
            setProgressBarVisibility(View.GONE);
            return;
        }

        // Only the tvcar scheme, ".mp4" and ".m3u8" endings are accepted. The ending is read
        // lowercased and without a query or fragment, so "movie.MP4?t=1" counts as ".mp4".
        String path = uri.toLowerCase().split("[?#]")[0];
        // The scheme test runs on the unchanged URI, so unlike the extension test it is
        // case-sensitive.
        if (uri.startsWith(PLAYBACK_SCHEME)) {
            playTvCarContent(uri);
        } else if (path.endsWith(".mp4") || path.endsWith(".m3u8")) {
            playDirectContent(uri);
        } else {
            // Any other ending is rejected. For example, "stream.mkv" shows "Formato não
            // suportado".
            showErrorToast("Formato n\u00e3o suportado");
            setProgressBarVisibility(View.GONE);
        }
    }

    private void playDirectContent(String url) {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.clearMediaItems();

            // The bearer token comes from the "token" preference.
            String token = prefs.getString("token", "");
            HashMap<String, String> headers = new HashMap<>();

            if (!token.isEmpty()) {
                headers.put("Authorization", "Bearer " + token);
            }

            // Eight-second connect and read timeouts apply to each request. Allowing
            // cross-protocol redirects lets an http URL that redirects to https keep loading.
            DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setUserAgent("ExoPlayer")
                    .setConnectTimeoutMs(8000)
                    .setReadTimeoutMs(8000)
                    .setAllowCrossProtocolRedirects(true)
                    .setDefaultRequestProperties(headers);

            // An ".m3u8" URL is played as HLS, any other direct URL through a ProgressiveMediaSource,
            // both with the bearer token sent as a default header. The token header is left out
            // when the stored token is empty.
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
            MediaSource mediaSource = url.toLowerCase().split("[?#]")[0].endsWith(".m3u8")
                    ? new HlsMediaSource.Factory(httpDataSourceFactory).createMediaSource(mediaItem)
                    : new ProgressiveMediaSource.Factory(httpDataSourceFactory).createMediaSource(mediaItem);

            // A ProgressiveMediaSource serves the ".mp4" case chosen in play.
            exoPlayer.setMediaSource(mediaSource);
            exoPlayer.prepare();

            // S  o começar a tocar se n o houver seek pendente
            if (!shouldSeekOnReady) {
                exoPlayer.play();
            }

            // The spinner is hidden right after prepare. A later STATE_BUFFERING shows it again
            // through handlePlaybackStateChanged.
            setProgressBarVisibility(View.GONE);
            clearTimeouts();
        }
    }

    private void playTvCarContent(String tvCarUrl) {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
        }

        // The spinner stays up until onStart, onStop, onQuit or the player's own state callbacks
        // hide it.
        setProgressBarVisibility(View.VISIBLE);

        clearTimeouts();

        // A preview on the episode screen may have taken the library's one listener meanwhile.
        Libtvcar.setListener(this);
        // The listener is set again right before start, so the callbacks of this playback come
        // back to this activity.
        Libtvcar.start(tvCarUrl);

        retryCount = 0;

        // Arms the 60 s timeout. handlePrepared or handleStart must clear it before it fires.
        if (handler != null && authTimeoutRunnable != null) {
            handler.postDelayed(authTimeoutRunnable, AUTH_TIMEOUT_MS);
        }
    }

    private void clearTimeouts() {
        if (handler != null && authTimeoutRunnable != null) {
            handler.removeCallbacks(authTimeoutRunnable);
        }
    }

    private void setupExoPlayerWithPreparedUrl(String preparedUrl) {
        if (exoPlayer != null) {
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(preparedUrl));
            // setMediaItem uses the player's default media source, so the local prepared URL is
            // fetched without the bearer header and timeouts that playDirectContent configures.
            exoPlayer.setMediaItem(mediaItem);
            exoPlayer.prepare();

            // S  o começar a tocar se n o houver seek pendente
            if (!shouldSeekOnReady) {
                exoPlayer.play();
            }
        }
    }

    // Tenta reproduzir novamente o episódio atual
    private void replayCurrentEpisode() {
        if (contentItem != null && !contentItem.getEpisodes().isEmpty()) {
            play(contentItem.getEpisodes().get(currentEpisodeIndex).getUrl());
        }
    }

    private void reauthenticateAfterDelay() {
        configureLibtvcarCredentialsSync();

        if (handler != null) {
            // Configures the credentials now and posts a follow-up task ten seconds later.
            handler.postDelayed(new PlayerTaskRunnable(this, 3), 10000);
        }
    }

    private void reauthOrRedirect() {
        // Below the cap, another attempt runs on the executor. At the cap, the user gets a toast
        // and is sent to the login screen.
        if (reauthAttempts < MAX_REAUTH_ATTEMPTS) {
            reauthenticate();
        } else {
            showErrorToast("Falha na autentica\u00e7\u00e3o. Redirecionando para login...");
            redirectToLogin();
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onZoomClicked(View view) {
        toggleZoom();
    }

    private void onEpisodesClicked(View view) {
        showEpisodesDialog();
    }

    private void onPauseCenterClicked(View view) {
        togglePlayPause();
        // Mostrar controles se estiverem ocultos
        if (!controlsVisible) {
            showControls();
        }
    }

    /**
     * Toggles between pause and play and updates the centre button.
     */
    private void togglePlayPause() {
        if (exoPlayer != null) {
            if (exoPlayer.isPlaying()) {
                exoPlayer.pause();
            } else {
                exoPlayer.play();
            }
            updatePauseCenterButton();
        }
    }

    private void toggleZoom() {
        if (playerView != null) {
            int currentZoom = playerView.getResizeMode();
            int newZoom;
            String zoomText;

            // Cycles through FIT, then ZOOM, then FILL, then back to FIT. Any other resize mode
            // set elsewhere also goes to FIT.
            switch (currentZoom) {
                case AspectRatioFrameLayout.RESIZE_MODE_FIT:
                    newZoom = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
                    zoomText = "Ampliado";
                    isZoomed = true;
                    break;
                case AspectRatioFrameLayout.RESIZE_MODE_ZOOM:
                    newZoom = AspectRatioFrameLayout.RESIZE_MODE_FILL;
                    zoomText = "Preenchido";
                    isZoomed = true;
                    break;
                case AspectRatioFrameLayout.RESIZE_MODE_FILL:
                default:
                    newZoom = AspectRatioFrameLayout.RESIZE_MODE_FIT;
                    zoomText = "Ajustado";
                    isZoomed = false;
                    break;
            }

            playerView.setResizeMode(newZoom);
            Toast.makeText(this, "Zoom: " + zoomText, Toast.LENGTH_SHORT).show();
        }
    }

    private void playNextEpisode() {
        // With five episodes the last index is 4, so index 4 or more shows "no more episodes" and
        // nothing changes.
        if (contentItem == null || currentEpisodeIndex >= contentItem.getEpisodes().size() - 1) {
            Toast.makeText(this, "Sem mais epis\u00f3dios dispon\u00edveis", Toast.LENGTH_SHORT).show();
            return;
        }

        // Salvar progresso atual
        saveEpisodeProgress();
        // Both saves run before the increment, so they are stored under the episode being left.
        savePlaybackProgress();

        // ✅ RESET COMPLETO PARA O NOVO EPISÓDIO
        currentEpisodeIndex++;
        // The reset must come before play, because it stops the player and clears the seek flags
        // that play reads.
        resetForNewEpisodeComplete(); // Usar o método completo aqui também
        // The index has already been raised here, so this removes the resume point of the episode
        // just finished.
        clearContinueWatchingForCurrentEpisode();

        updateContentInfo();

        // O novo episódio sempre começa do início
        prepareSeekPositionForNewEpisode();

        // An episode without a title is announced by its 1-based number. For example, index 3
        // becomes "Episódio 4".
        ContentItem.Episode nextEpisode = contentItem.getEpisodes().get(currentEpisodeIndex);
        String episodeTitle = nextEpisode.getTitle();
        if (episodeTitle == null || episodeTitle.isEmpty()) {
            episodeTitle = "Epis\u00f3dio " + (currentEpisodeIndex + 1);
        }

        Toast.makeText(this, "\u25b6\ufe0f Pr\u00f3ximo: " + episodeTitle, Toast.LENGTH_SHORT).show();
        play(nextEpisode.getUrl());
    }

    private void reauthenticate() {
        reauthAttempts++;

        // Runs the reauthentication task on the single-thread executor, off the main thread and in
        // submission order. After shutdown the task is skipped, but the attempt is still counted.
        if (executor != null && !executor.isShutdown()) {
            executor.execute(new PlayerTaskRunnable(this, 10));
        }
    }

    private void redirectToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP with NEW_TASK brings the login screen to the top, and finish() closes this
        // player.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void showErrorToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void savePlaybackProgress() {
        if (!isSeries || contentItem == null) return;

        SharedPreferences.Editor editor = prefs.edit();
        String seriesKey = contentItem.getKey();

        // The keys "last_episode_<key>" and "last_position_<key>" are read back by
        // loadPlaybackProgress on the next launch of the same series.
        editor.putInt("last_episode_" + seriesKey, currentEpisodeIndex);
        editor.putLong("last_position_" + seriesKey,
                exoPlayer != null ? exoPlayer.getCurrentPosition() : 0);
        editor.apply();
    }

    private void loadPlaybackProgress() {
        if (contentItem == null) return;

        String seriesKey = contentItem.getKey();
        // A stored episode index replaces the one from the intent. The intent's value is used only
        // when nothing is stored.
        currentEpisodeIndex = prefs.getInt("last_episode_" + seriesKey, currentEpisodeIndex);
        lastPlaybackPosition = prefs.getLong("last_position_" + seriesKey, 0);

        // Drops a stale stored index. For example, a saved index 7 on a series that now has five
        // episodes falls back to episode 0 at position 0.
        if (currentEpisodeIndex >= contentItem.getEpisodes().size()) {
            currentEpisodeIndex = 0;
            lastPlaybackPosition = 0;
        }
    }

    private void clearControlsTimer() {
        if (controlsHideHandler != null && hideControlsRunnable != null) {
            controlsHideHandler.removeCallbacks(hideControlsRunnable);
        }
    }

    /**
     * Sets the flag and shows the bars, then starts the five-second auto-hide.
     */
    private void showControls() {
        controlsVisible = true;
        forceShowAllControls();
        resetControlsTimer();
    }

    private void hideControls() {
        controlsVisible = false;
        isSeekBarFocused = false;
        forceHideAllControls();
        clearControlsTimer();
        // Focus goes back to the root view so its key listener gets the next D-pad press that
        // shows the controls again.
        findViewById(android.R.id.content).requestFocus();
    }

    /**
     * Resets both visibility and alpha, since forceHideAllControls changes both and only the alpha
     * of the container.
     */
    private void forceShowAllControls() {
        if (controlsContainer != null) {
            controlsContainer.setVisibility(View.VISIBLE);
            controlsContainer.setAlpha(1.0f);
        }

        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
            topBar.setAlpha(1.0f);
        }

        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.setAlpha(1.0f);
            bottomBar.bringToFront();
        }
    }

    private void forceHideAllControls() {
        if (topBar != null) {
            topBar.setVisibility(View.GONE);
            topBar.setAlpha(0.0f);
        }

        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
            bottomBar.setAlpha(0.0f);
        }

        // The container keeps its visibility and only turns transparent, so it still receives taps
        // that bring the controls back.
        if (controlsContainer != null) {
            controlsContainer.setAlpha(0.0f);
        }
    }

    /**
     * Cancels any pending hide and posts a new one, so each interaction gives the controls a fresh
     * five seconds.
     */
    private void resetControlsTimer() {
        clearControlsTimer();

        if (controlsHideHandler != null && hideControlsRunnable != null) {
            // 5 segundos de timeout
            controlsHideHandler.postDelayed(hideControlsRunnable, 5000);
        }
    }

    private void setProgressBarVisibility(int visibility) {
        if (pbBuffering != null) {
            pbBuffering.setVisibility(visibility);
        }
    }

    /**
     * One row of the audio/subtitle dialog. In this class kind is 0 for audio and 1 for subtitle
     * rows, and index -1 marks the "off" row.
     */
    public static class TrackInfo {
        public final int index;
        public final String languageCode;
        public final String label;
        public final int kind;

        /**
         * A null language becomes "und", and a null label is derived from the language, so neither
         * field is ever null.
         */
        public TrackInfo(int index, String languageCode, String label, int kind) {
            this.index = index;
            this.languageCode = languageCode != null ? languageCode : "und";
            this.label = label != null ? label : languageName(this.languageCode);
            this.kind = kind;
        }

        /**
         * Matches two- and three-letter codes in either case. For example, "POR" gives
         * "Português", while an unlisted "ja" falls through to "JA".
         */
        public static String languageName(String code) {
            String lc = code.toLowerCase();
            switch (lc) {
                case "pt": case "por": return "Portugu\u00eas";
                case "en": case "eng": return "English";
                case "es": case "spa": return "Espa\u00f1ol";
                case "fr": case "fra": return "Fran\u00e7ais";
                case "de": case "ger": return "Deutsch";
                case "it": case "ita": return "Italiano";
                case "off": return "Desligado";
                default: return code.toUpperCase();
            }
        }

        public String shortCode() {
            if ("off".equals(languageCode)) return "OFF";
            // Shows the first two letters in upper case. For example, "eng" gives "EN", a single
            // "x" stays "X", and "off" gives "OFF".
            return languageCode.length() >= 2 ? languageCode.substring(0, 2).toUpperCase() : languageCode.toUpperCase();
        }
    }
    // TrackAdapter with single selection
    public static class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {

        /**
         * Receives the clicked row position, not TrackInfo.index.
         */
        public interface OnTrackSelectedListener {
            void onTrackSelected(int index);
        }
        /**
         * Keeps the list passed in, not a copy, so it shares the activity's track list or option
         * list.
         */
        private final List<TrackInfo> tracks;
        /**
         * The one highlighted row. setSelectedIndex changes it after a pick.
         */
        private int selectedIndex;
        private final OnTrackSelectedListener listener;

        public TrackAdapter(List<TrackInfo> tracks, int selectedIndex, OnTrackSelectedListener listener) {
            this.tracks = tracks;
            this.selectedIndex = selectedIndex;
            this.listener = listener;
        }

        @Override
        public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_audio_subtitle_option, parent, false);
            return new TrackViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TrackViewHolder holder, int position) {
            // Runs for each row as it is bound. The label, the badge and the selection tick come
            // from the row's TrackInfo and selectedIndex.
            TrackInfo track = tracks.get(position);
            boolean isSelected = position == selectedIndex;

            holder.titleView.setText(track.label);
            holder.badgeView.setText(track.shortCode());
            holder.selectedIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);

            // White text for all items
            holder.titleView.setTextColor(Color.WHITE);

            // Badge styling
            holder.badgeView.setBackgroundColor(0x66FFFFFF);
            holder.badgeView.setTextColor(Color.WHITE);

            // Rows are made focusable and clickable so they can be chosen with the D-pad.
            holder.itemView.setFocusable(true);
            holder.itemView.setClickable(true);

            holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                onItemFocusChanged(track, position, v, hasFocus);
            });

            // Listeners are set on every bind because holders are recycled. Each lambda captures
            // the position of this bind.
            holder.itemView.setOnClickListener(v -> {
                onItemClicked(track, position, v);
            });
        }

        /**
         * Passes the adapter position up. For the subtitle list this is the shifted row index that
         * selectSubtitleTrack converts back.
         */
        private void onItemClicked(TrackInfo track, int position, View v) {
            if (listener != null) {
                listener.onTrackSelected(position);
            }
        }

        private static void onItemFocusChanged(TrackInfo track, int position, View v, boolean hasFocus) {
            if (hasFocus) {
                String str = track.label;
            }
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }

        /**
         * Updates the selected item
         */
        public void setSelectedIndex(int newSelectedIndex) {
            // Only the old and the new rows are rebound, which moves the tick without redrawing
            // the whole list.
            int oldSelected = selectedIndex;
            selectedIndex = newSelectedIndex;
            notifyItemChanged(oldSelected);
            notifyItemChanged(newSelectedIndex);
        }

        /**
         * Looks up the label, badge and tick views of a row once, when the holder is created.
         */
        public static class TrackViewHolder extends RecyclerView.ViewHolder {
            final TextView titleView;
            final TextView badgeView;
            final ImageView selectedIcon;

            public TrackViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.text_option);
                badgeView = itemView.findViewById(R.id.badge_language);
                selectedIcon = itemView.findViewById(R.id.icon_selected);
            }
        }
    }

    // ====== MEDIA3 PLAYER LISTENER ======

    @Override public final void onAudioAttributesChanged(AudioAttributes audioAttributes) { PlayerEventDispatcher.dispatchAudioAttributesChanged(this, audioAttributes); }

    /**
     * These final overrides only forward to PlayerEventDispatcher. Loading, playing, state and
     * error events are handled by the methods further below.
     */
    @Override public final void onAudioSessionIdChanged(int audioSessionId) { PlayerEventDispatcher.dispatchAudioSessionIdChanged(this, audioSessionId); }

    @Override public final void onAvailableCommandsChanged(Player.Commands availableCommands) { PlayerEventDispatcher.dispatchAvailableCommandsChanged(this, availableCommands); }

    @Override public final void onCues(CueGroup cueGroup) { PlayerEventDispatcher.dispatchCues(this, cueGroup); }
    @Override public final void onCues(List<Cue> cues) { PlayerEventDispatcher.dispatchCues(this, cues); }

    @Override public final void onDeviceInfoChanged(DeviceInfo deviceInfo) { PlayerEventDispatcher.dispatchDeviceInfoChanged(this, deviceInfo); }

    @Override public final void onDeviceVolumeChanged(int volume, boolean muted) { PlayerEventDispatcher.dispatchDeviceVolumeChanged(this, volume, muted); }

    @Override public final void onEvents(Player player, Player.Events events) { PlayerEventDispatcher.dispatchEvents(this, player, events); }

    @Override public final void onLoadingChanged(boolean isLoading) { PlayerEventDispatcher.dispatchLoadingChanged(this, isLoading); }

    @Override public final void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) { PlayerEventDispatcher.dispatchMaxSeekToPreviousPositionChanged(this, maxSeekToPreviousPositionMs); }

    @Override public final void onMediaItemTransition(MediaItem mediaItem, int reason) { PlayerEventDispatcher.dispatchMediaItemTransition(this, mediaItem, reason); }

    @Override public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) { PlayerEventDispatcher.dispatchMediaMetadataChanged(this, mediaMetadata); }

    @Override public final void onMetadata(Metadata metadata) { PlayerEventDispatcher.dispatchMetadata(this, metadata); }

    @Override public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) { PlayerEventDispatcher.dispatchPlayWhenReadyChanged(this, playWhenReady, reason); }

    @Override public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { PlayerEventDispatcher.dispatchPlaybackParametersChanged(this, playbackParameters); }

    @Override public final void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) { PlayerEventDispatcher.dispatchPlaybackSuppressionReasonChanged(this, playbackSuppressionReason); }

    @Override public final void onPlayerErrorChanged(PlaybackException error) { PlayerEventDispatcher.dispatchPlayerErrorChanged(this, error); }

    @Override public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) { PlayerEventDispatcher.dispatchPlayerStateChanged(this, playWhenReady, playbackState); }

    @Override public final void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) { PlayerEventDispatcher.dispatchPlaylistMetadataChanged(this, mediaMetadata); }

    @Override
    public final void onPositionDiscontinuity(int reason) {
        PlayerEventDispatcher.dispatchPositionDiscontinuity(this, reason);
    }

    @Override public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) { PlayerEventDispatcher.dispatchPositionDiscontinuity(this, oldPosition, newPosition, reason); }

    @Override public final void onRenderedFirstFrame() { PlayerEventDispatcher.dispatchRenderedFirstFrame(this); }

    @Override public final void onRepeatModeChanged(int repeatMode) { PlayerEventDispatcher.dispatchRepeatModeChanged(this, repeatMode); }

    @Override public final void onSeekBackIncrementChanged(long seekBackIncrementMs) { PlayerEventDispatcher.dispatchSeekBackIncrementChanged(this, seekBackIncrementMs); }

    @Override public final void onSeekForwardIncrementChanged(long seekForwardIncrementMs) { PlayerEventDispatcher.dispatchSeekForwardIncrementChanged(this, seekForwardIncrementMs); }

    @Override public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { PlayerEventDispatcher.dispatchShuffleModeEnabledChanged(this, shuffleModeEnabled); }

    @Override public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) { PlayerEventDispatcher.dispatchSkipSilenceEnabledChanged(this, skipSilenceEnabled); }

    @Override public final void onSurfaceSizeChanged(int width, int height) { PlayerEventDispatcher.dispatchSurfaceSizeChanged(this, width, height); }

    @Override public final void onTimelineChanged(Timeline timeline, int reason) { PlayerEventDispatcher.dispatchTimelineChanged(this, timeline, reason); }

    @Override public final void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) { PlayerEventDispatcher.dispatchTrackSelectionParametersChanged(this, parameters); }

    @Override public final void onTracksChanged(Tracks tracks) { PlayerEventDispatcher.dispatchTracksChanged(this, tracks); }

    @Override public final void onVideoSizeChanged(VideoSize videoSize) { PlayerEventDispatcher.dispatchVideoSizeChanged(this, videoSize); }

    @Override public final void onVolumeChanged(float volume) { PlayerEventDispatcher.dispatchVolumeChanged(this, volume); }

    @Override
    public void onPause() {
        super.onPause();
        // The player is paused first, so every save below records the position at which playback
        // stopped.
        if (exoPlayer != null) {
            exoPlayer.pause();

            // ✅ SALVAR PROGRESSO ANTES DE PAUSAR
            savePlaybackProgress();
            saveEpisodeProgress();
            // Four separate stores are written: the series resume keys, EpisodeProgressManager,
            // the per-episode continue-watching key and the MoviesFragment record.
            saveContinueWatchingPosition();

            saveContinueWatchingProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // ✅ ENABLE IMMERSIVE MODE WHEN RESUMING
        handler.postDelayed(new PlayerTaskRunnable(this, 11), 500);
    }

    @Override
    public void onDestroy() {
        // The saves run before cleanupResources, because it releases and nulls exoPlayer, after
        // which every save method returns without writing.
        super.onDestroy();

        // ✅ SALVAR PROGRESSO FINAL ANTES DE DESTRUIR
        saveEpisodeProgress();
        saveContinueWatchingPosition();

        saveContinueWatchingProgress();

        cleanupResources();
    }

    private void cleanupResources() {
        if (progressBarManager != null) {
            progressBarManager.release();
            progressBarManager = null;
        }

        // Clearing the handlers drops the auto-hide, auto-save, progress and library timers.
        // Setting them to null also ends a progress tick that is already running.
        if (controlsHideHandler != null) {
            controlsHideHandler.removeCallbacksAndMessages(null);
            controlsHideHandler = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Parar servi o LibTvCar
        try {
            // The library service is stopped together with the player. Errors are ignored so
            // cleanup continues.
            Intent stopIntent = new Intent(this, TVService.class);
            stopService(stopIntent);
        } catch (Exception e) {
            // Ignore
        }

        // The player is released after the handlers are cleared, so no posted task can reach it
        // afterwards.
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }

        // shutdown lets a reauthentication task that is already queued finish, but accepts no new
        // ones.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    // ====== TVCAR LIBRARY CALLBACKS - VERS O SIMPLIFICADA ======

    @Override
    public void onInited(String jsonData) {
        // Each library callback is re-posted with runOnUiThread before it touches views or
        // handlers; on the main thread it runs at once.
        runOnUiThread(new StringTaskRunnable(this, jsonData, 2));
    }

    private void handleInited(String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);
            // A missing "errno" reads as 0 and counts as success. Malformed JSON is ignored.
            int errno = json.optInt("errno", 0);

            if (errno == 0) {
                reauthAttempts = 0;
                isLibTvCarAuthenticated = true;
            } else if (errno == -104 || errno == -105 || errno == -106) {
                // Only errno -104, -105 and -106 start a new authentication attempt. Other
                // non-zero codes are ignored here.
                reauthOrRedirect();
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public void onPrepared(String jsonData) {
        runOnUiThread(new StringTaskRunnable(this, jsonData, 1));
    }

    private void handlePrepared(String jsonData) {
        // The timeout is cleared first so it cannot fire after the library has delivered a URL.
        clearTimeouts();

        if (contentTitle != null && contentItem != null) {
            contentTitle.setText("Carregando " + contentItem.getTitle() + "...");
        }

        setProgressBarVisibility(View.VISIBLE);

        // Posts a follow-up task 500 ms later on the main handler, alongside the player setup
        // below.
        handler.postDelayed(new PlayerTaskRunnable(this, 7), 500);

        try {
            JSONObject json = new JSONObject(jsonData);
            // Falls back to a fixed local address when the JSON has no "url" key.
            String preparedUrl = json.optString("url", "http://127.0.0.1:8902");

            reauthAttempts = 0;
            retryCount = 0;
            setupExoPlayerWithPreparedUrl(preparedUrl);

        } catch (Exception e) {
            setProgressBarVisibility(View.GONE);
            showErrorToast("Erro ao preparar reprodu\u00e7\u00e3o: ".concat(e.getMessage()));
        }
    }

    @Override
    public void onStart(String id) {
        runOnUiThread(new PlayerTaskRunnable(this, 6));
    }

    /**
     * Playback has started in the library, so the timeout, the spinner and both counters are
     * reset.
     */
    private void handleStart() {
        clearTimeouts();
        setProgressBarVisibility(View.GONE);
        reauthAttempts = 0;
        retryCount = 0;
    }

    @Override
    public void onStop(String jsonData) {
        runOnUiThread(new StringTaskRunnable(this, jsonData, 0));
    }

    private void handleStop(String jsonData) {
        setProgressBarVisibility(View.GONE);

        // Apenas verificar se houve erro de autentica  o
        try {
            JSONObject json = new JSONObject(jsonData);
            String message = json.optString("message", "");
            int errno = json.optInt("errno", 0);

            // Authentication problems schedule a retry task. "waiting for auth" waits 8 s and
            // errno -104, -105 or -106 waits 3 s, while any other stop only hides the spinner.
            if ("waiting for auth".equalsIgnoreCase(message) || errno == -105 || errno == -104 || errno == -106) {
                long delay = "waiting for auth".equalsIgnoreCase(message) ? 8000 : 3000;
                handler.postDelayed(new PlayerTaskRunnable(this, 4), delay);
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public void onQuit(String id) {
        runOnUiThread(new PlayerTaskRunnable(this, 8));
    }

    /**
     * Hides the spinner, tells the user playback was stopped and resets the retry count. No retry
     * is started.
     */
    private void handleQuit() {
        setProgressBarVisibility(View.GONE);
        showErrorToast("Reprodu\u00e7\u00e3o interrompida");
        retryCount = 0;
    }

    @Override
    public void onInfo(String jsonData) {
        // Ignore info messages
    }

    // ====== MEDIA3 PLAYER LISTENER CALLBACKS ======

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        runOnUiThread(new BooleanTaskRunnable(this, isLoading, 0));
    }

    /**
     * The spinner follows the player's loading flag.
     */
    private void handleIsLoadingChanged(boolean isLoading) {
        setProgressBarVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        runOnUiThread(new BooleanTaskRunnable(this, isPlaying, 1));
    }

    /**
     * The centre button is refreshed on every change.
     */
    private void handleIsPlayingChanged(boolean isPlaying) {
        updatePauseCenterButton();

        // On start, auto-save begins and, if the controls are shown, their hide timer restarts.
        if (isPlaying) {
            setupAutoProgressSaving();

            if (controlsVisible) {
                resetControlsTimer();
            }
        } else {
            // On stop, the auto-save chain is cancelled, one save is made straight away and the
            // controls are shown so the paused state is visible.
            stopAutoProgressSaving();
            saveEpisodeProgress();
            if (!controlsVisible) {
                showControls();
            }
        }
    }
    /**
     * M todo para parar salvamento autom tico
     */
    private void stopAutoProgressSaving() {
        // Cancels the pending auto-save tick.
        if (handler != null) {
            handler.removeCallbacks(autoSaveRunnable);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // The playback state is forwarded to handlePlaybackStateChanged on the main thread through
        // a DownloadStatusTask.
        runOnUiThread(new DownloadStatusTask(playbackState, 4, this));

    }

    /**
     * M todo central para lidar com os diferentes estados de reprodu  o
     */
    private void handlePlaybackStateChanged(int playbackState) {
        String stateName = getStateString(playbackState);

        switch (playbackState) {
            case Player.STATE_BUFFERING:
                setProgressBarVisibility(View.VISIBLE);
                break;

            // READY can occur several times per episode, for example after each rebuffer. The
            // steps below are written so that repeating them is harmless: the progress bar is
            // built only once, the initial seek is applied only once, and the auto-save post
            // replaces the earlier one.
            case Player.STATE_READY:
                setProgressBarVisibility(View.GONE);
                // The title goes back from the loading message to the item and episode.
                updateContentInfo();
                setupUniversalProgressBar();
                // Starts playback for sources that were only prepared because a seek was pending,
                // and starts it from zero otherwise.
                applyInitialSeekIfNeeded();

                // Configurar salvamento autom tico quando reproduzindo
                setupAutoProgressSaving();
                updatePauseCenterButton();

                // Esconder controles após 4s se estiver reproduzindo
                handler.postDelayed(new PlayerTaskRunnable(this, 2), 4000);
                break;

            // The end of a stream either queues the next episode or reports that playback is
            // finished.
            case Player.STATE_ENDED:
                handlePlaybackEnded();
                break;

            case Player.STATE_IDLE:
                updatePauseCenterButton();
                break;
        }
    }

    /**
     * M todo para aplicar seek inicial quando player est  pronto
     */
    private void applyInitialSeekIfNeeded() {
        // With no pending seek, playback starts only the first time. For example, a READY after
        // the user paused and the player rebuffered neither seeks nor resumes.
        if (!shouldSeekOnReady || hasInitialSeekCompleted || seekPositionOnReady <= 0) {
            // Se n o h  seek necess rio, come ar do zero
            if (!hasInitialSeekCompleted) {
                hasInitialSeekCompleted = true;
                exoPlayer.play();
            }
            return;
        }

        try {
            long duration = exoPlayer.getDuration();

            // The target must be past one second and before the duration. For example, 600000 ms
            // in a 2400000 ms stream seeks and shows "Continuando: 10:00", while 2500000 ms just
            // starts from zero.
            if (duration > 0 && seekPositionOnReady < duration && seekPositionOnReady > 1000) {
                // Aplicar seek imediatamente ap s player estar pronto
                exoPlayer.seekTo(seekPositionOnReady);
                hasInitialSeekCompleted = true;

                // Come ar reprodu  o ap s seek
                exoPlayer.play();

                String timeStr = formatTime(seekPositionOnReady);
                Toast.makeText(this, "Continuando: " + timeStr, Toast.LENGTH_SHORT).show();
            } else {
                hasInitialSeekCompleted = true;
                exoPlayer.play();
            }

        } catch (Exception e) {
            hasInitialSeekCompleted = true;
            exoPlayer.play();
        }

        // Limpar flags ap s tentar seek
        shouldSeekOnReady = false;
        // The flags are cleared on every path, so the seek is tried at most once per episode.
        seekPositionOnReady = 0;
    }

    /**
     * M todo auxiliar para converter estados em texto leg vel
     */
    private String getStateString(int playbackState) {
        // Gives a readable name for a player state, with unknown values shown as "UNKNOWN(n)".
        switch (playbackState) {
            case Player.STATE_IDLE:
                return "IDLE";
            case Player.STATE_BUFFERING:
                return "BUFFERING";
            case Player.STATE_READY:
                return "READY";
            case Player.STATE_ENDED:
                return "ENDED";
            default:
                return "UNKNOWN(" + playbackState + ")";
        }
    }

    // Formata milissegundos como mm:ss ou hh:mm:ss
    private String formatTime(long millis) {
        if (millis <= 0) {
            return "00:00";
        }
        // Splits the time into hours, minutes and seconds. For example, 3723000 ms is 3723 s,
        // which gives "01:02:03", 65000 ms gives "01:05", and zero or negative input gives
        // "00:00".
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * M todo para lidar com o fim da reprodu  o
     */
    private void handlePlaybackEnded() {
        // Auto-play pr ximo epis dio se for s rie
        if (isSeries && contentItem != null &&
                currentEpisodeIndex < contentItem.getEpisodes().size() - 1) {
            // Auto-advance happens only for a series that has a later episode. It is posted one
            // second after the end and goes through playNextEpisode.
            handler.postDelayed(new PlayerTaskRunnable(this, 5), 1000);
        } else {
            Toast.makeText(this, "Reprodu\u00e7\u00e3o conclu\u00edda", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs playNextEpisode once the posted delay after the end of playback has passed.
     */
    private void playNextEpisodeAfterEnd() {
        playNextEpisode();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Player errors are moved to the main thread through an ErrorRunnable before they are
        // shown.
        runOnUiThread(new ErrorRunnable(20, this, error));
    }

    /**
     * M todo para lidar com erros de reprodu  o
     */
    private void handlePlayerError(PlaybackException error) {
        // Only reports the error to the user; no retry or fallback follows.
        showErrorToast("Erro de reprodu\u00e7\u00e3o: ".concat(error.getMessage()));
    }

    private void hideProgressBarOnPrepared() {
        // Hides the buffering spinner.
        setProgressBarVisibility(View.GONE);
    }

}
