package com.studio.unionp2br.player;

import app.channel.list.CorePlayerOpAction;
import app.channel.list.DeviceGuard;
import app.channel.list.ErrorCallback;
import app.channel.list.ErrorDialog;
import app.channel.list.PlayerControls;
import app.channel.list.ResultNotifier;
import app.channel.list.TvCoreCommand;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.studio.unionp2br.ui.activities.LoginActivity;
import com.tvbus.engine.TVCore;
import com.tvbus.engine.TVService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * TvCorePlayer
 *
 * Gerencia o player de TV ao vivo,
 * integrando TVCore (engine P2P) com ExoPlayer (decodificação).
 */
public class TvCorePlayer {

    // ── Estado de reprodução ──────────────────────────────────
    private PlayerView playerView;
    /**
     * These views are optional and are supplied through the setters; every use of channelLabel and
     * loadingBar checks for null first.
     */
    private TextView channelLabel;
    private ProgressBar loadingBar;
    /**
     * This field is typed as the empty ErrorListener interface, but every call casts it to
     * ErrorCallback, so the object given to setErrorListener must implement both.
     */
    private ErrorListener errorListener;

    // ── Handler para UI thread ────────────────────────────────
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ── TvCore + ExoPlayer ────────────────────────────────────
    private TVCore tvCore;
    /**
     * The player is created lazily and replaced only under stateLock; volatile lets engine and
     * executor threads see the current instance.
     */
    private volatile ExoPlayer exoPlayer;

    // ── Estado do engine ──────────────────────────────────────
    private String currentUrl;
    private String channelName;
    /**
     * Only a successful onInited sets this to true; onQuit, release and restartTvService's give-up
     * branch clear it. playChannel uses it to choose between starting directly and deferring to
     * init.
     */
    private volatile boolean engineReady = false;
    private volatile boolean playing     = false;
    /**
     * startStream sets this, and only stopPlayback or release clears it; while it is true,
     * TvCorePlayerListener ignores ExoPlayer loading changes.
     */
    private volatile boolean loading     = false;

    // ── Estado da interface ───────────────────────────────────
    private volatile boolean fullscreen  = false;
    /**
     * Once this is true most entry points return at once, and nothing here sets it back to false.
     */
    private volatile boolean released    = false;

    // ── Controle de serviço ───────────────────────────────────
    private volatile int serviceRestarts = 0;
    /**
     * Each login attempt increments this, and only onReconnected and release reset it;
     * shouldAuthenticate allows a login only while it is below 1.
     */
    private volatile int authAttempts = 0;
    /**
     * This counts consecutive connection failures; a rendered first frame, onStart, onPrepared and
     * a successful onInited all reset it to 0, and both listener classes retry only while it is
     * below 3.
     */
    private volatile int retryCount = 0;
    private volatile long lastAuthTime = 0;
    /**
     * This holds the time of the last engine start or first rendered frame, and it anchors
     * shouldAuthenticate's 10 s window.
     */
    private volatile long lastPlaybackTime = 0;

    // ── Startup guard ─────────────────────────────────────────
    // Enquanto ativo, impede nova autenticação até 10s após o último início de reprodução.
    private final AtomicBoolean startupPending = new AtomicBoolean(true);
    /**
     * loginWithStoredCredentials claims this with compareAndSet so that only one login runs; the
     * give-up paths of submitLogin, onReconnected and release free it.
     */
    private final AtomicBoolean authInProgress = new AtomicBoolean(false);

    /**
     * initEngine claims this so init runs once at a time. Every failure branch clears it, as do
     * onInited, onQuit and retryInitIfStalled; restartTvService does nothing while it is set.
     */
    private final AtomicBoolean initInProgress = new AtomicBoolean(false);
    /**
     * stateLock serialises ExoPlayer creation, stopping and the playing check; serviceLock
     * serialises initEngine's engine setup.
     */
    private final Object stateLock   = new Object();
    private final Object serviceLock = new Object();

    // ── Dependências ─────────────────────────────────────────
    private final Context                   context;
    private final SharedPreferences         preferences;
    private final ExecutorService           executor;
    /**
     * The heartbeat reporter gets its own single-thread scheduler; TvCorePlayerHandler.onStart
     * starts it with the key from buildChannelKey.
     */
    private DeviceGuard.HeartbeatReporter analytics;
    /**
     * This error dialog is also the fallback for engine errors when no uiCallback is set; its
     * buttons are wired in registerDialogCallbacks.
     */
    private ErrorDialog       errorDialog;

    private ScreenMode screenMode = ScreenMode.SMALL;
    private PlayerControls uiCallback;
    private android.view.View rootView;

    // ── Construtor ────────────────────────────────────────────
    public TvCorePlayer(Context context,
                        SharedPreferences prefs,
                        ExecutorService executor) {
        this.context     = context;
        this.preferences = prefs;
        this.executor    = executor;
        this.released    = false;

        // The dialog callbacks are registered here, before any playback, so a dialog retry can
        // replay currentUrl from the first error on.
        this.analytics     = new DeviceGuard.HeartbeatReporter(
                context, executor, Executors.newScheduledThreadPool(1));
        this.errorDialog   = new ErrorDialog(context, prefs);
        registerDialogCallbacks();
    }

    // ════════════════════════════════════════════════════════
    // Callbacks do diálogo de erro
    // ════════════════════════════════════════════════════════

    private void registerDialogCallbacks() {
        // Retry replays the last URL only while one is recorded and the player is not released;
        // "login again" forwards to the error listener.
        errorDialog.setListener(new ErrorDialog.ErrorDialogListener() {
            @Override public void onRetry() {
                if (currentUrl != null && !released) playChannel(currentUrl);
            }
            @Override public void onLoginAgain() {
                if (errorListener != null) ((ErrorCallback) errorListener).onError();
            }
            @Override public void onDismiss() {}
        });
    }

    // ── Acesso para as classes auxiliares ─────────────────────

    public static Context invokeGetContext(TvCorePlayer player) { return player.context; }
    public static String invokeGetChannelName(TvCorePlayer player) { return player.channelName; }
    public static String invokeGetCurrentUrl(TvCorePlayer player) { return player.currentUrl; }
    public static ErrorDialog invokeGetErrorDialog(TvCorePlayer player) { return player.errorDialog; }
    public static ErrorListener invokeGetErrorListener(TvCorePlayer player) { return player.errorListener; }
    public static Handler invokeGetMainHandler(TvCorePlayer player) { return player.mainHandler; }
    public static AtomicBoolean invokeGetInitInProgress(TvCorePlayer player) { return player.initInProgress; }
    public static boolean invokeIsReleased(TvCorePlayer player) { return player.released; }
    public static boolean invokeIsPlaying(TvCorePlayer player) { return player.playing; }
    public static boolean invokeIsLoading(TvCorePlayer player) { return player.loading; }
    public static ProgressBar invokeGetLoadingBar(TvCorePlayer player) { return player.loadingBar; }
    public static DeviceGuard.HeartbeatReporter invokeGetAnalytics(TvCorePlayer player) { return player.analytics; }
    public static PlayerControls invokeGetUiCallback(TvCorePlayer player) { return player.uiCallback; }
    /**
     * The setter bridges write the volatile fields directly, without taking stateLock.
     */
    public static void invokeSetRetryCount(TvCorePlayer player, int retryCount) { player.retryCount = retryCount; }
    public static void invokeSetPlaying(TvCorePlayer player, boolean playing) { player.playing = playing; }
    public static void invokeSetEngineReady(TvCorePlayer player, boolean engineReady) { player.engineReady = engineReady; }
    public static void invokeSetLastPlaybackTime(TvCorePlayer player, long time) { player.lastPlaybackTime = time; }
    public static void invokeResetServiceRestarts(TvCorePlayer player) { player.serviceRestarts = 0; }
    public static boolean invokeShouldAuthenticate(TvCorePlayer player) { return player.shouldAuthenticate(); }
    public static String invokeBuildChannelKey(TvCorePlayer player, String url) { return player.buildChannelKey(url); }
    public static void invokeInitEngine(TvCorePlayer player) { player.initEngine(); }
    public static void invokePlayChannel(TvCorePlayer player, String url) { player.playChannel(url); }
    public static void invokeLoginWithStoredCredentials(TvCorePlayer player) { player.loginWithStoredCredentials(); }
    public static void invokeRestartTvService(TvCorePlayer player) { player.restartTvService(); }
    public static void invokeNotifyPlaybackReady(TvCorePlayer player) { player.notifyPlaybackReady(); }
    public static void invokeNotifyEngineError(TvCorePlayer player) { player.notifyEngineError(); }
    public static void invokeNotifyServiceError(TvCorePlayer player) { player.notifyServiceError(); }
    public static void invokeStartStream(TvCorePlayer player, String url) { player.startStream(url); }
    public static void invokeSubmitLogin(TvCorePlayer player, String authUrl, String username, String password) { player.submitLogin(authUrl, username, password); }
    public static void invokeHandleAccountNotFound(TvCorePlayer player) { player.handleAccountNotFound(); }
    public static void invokeRetryPlayAfterInit(TvCorePlayer player, String url) { player.retryPlayAfterInit(url); }
    public static void invokeShowPlayerView(TvCorePlayer player) { player.showPlayerView(); }
    public static void invokeNotifyAuthError(TvCorePlayer player) { player.notifyAuthError(); }
    public static void invokeHandleMissingCredentials(TvCorePlayer player) { player.handleMissingCredentials(); }
    public static void invokeRetryLoginOnReconnect(TvCorePlayer player) { player.retryLoginOnReconnect(); }
    public static void invokeRetryLogin(TvCorePlayer player) { player.retryLogin(); }
    public static void invokePlayIfEngineReady(TvCorePlayer player, String url) { player.playIfEngineReady(url); }
    public static void invokeShowInitFailedToast(TvCorePlayer player) { player.showInitFailedToast(); }
    public static void invokeHideLoadingBar(TvCorePlayer player) { player.hideLoadingBar(); }
    public static void invokeRetryInitIfStalled(TvCorePlayer player) { player.retryInitIfStalled(); }
    public static void invokeNotifyLoginError(TvCorePlayer player) { player.notifyLoginError(); }
    public static void invokeNotifyPlaybackError(TvCorePlayer player) { player.notifyPlaybackError(); }
    public static void invokeNotifyRestartError(TvCorePlayer player) { player.notifyRestartError(); }
    public static void invokeStartTvService(TvCorePlayer player) { player.startTvService(); }
    public static void invokeOnReconnected(TvCorePlayer player) { player.onReconnected(); }
    public static void invokePlayIfNotReleased(TvCorePlayer player, String url) { player.playIfNotReleased(url); }
    public static void invokeInitEngineIfNotReady(TvCorePlayer player) { player.initEngineIfNotReady(); }
    public static void invokeNotifyConnectError(TvCorePlayer player) { player.notifyConnectError(); }
    public static void invokeNotifyStreamError(TvCorePlayer player) { player.notifyStreamError(); }
    public static void invokeRetryLoginOnResume(TvCorePlayer player) { player.retryLoginOnResume(); }
    public static int invokeGetRetryCount(TvCorePlayer player) { return player.retryCount; }

    // ════════════════════════════════════════════════════════
    // Inicialização do TVCore
    // ════════════════════════════════════════════════════════

    private void showInitFailedToast() {
        Toast.makeText(context,
                "Falha ao inicializar TVCore. Reiniciando serviço...",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Inicializa o TVCore com as credenciais salvas e inicia o TVService.
     */
    private void initEngine() {
        // compareAndSet lets only one caller enter. Every early return below must clear
        // initInProgress, or later calls would be refused until an engine callback or
        // retryInitIfStalled clears it.
        if (!initInProgress.compareAndSet(false, true)) return;
        synchronized (serviceLock) {
            // These checks sit inside serviceLock, so a release or a successful init that raced
            // with the flag claim is still noticed.
            if (released) { initInProgress.set(false); return; }
            if (engineReady) { initInProgress.set(false); return; }

            // Verificar se a biblioteca está disponível
            File libFile = new File(
                    context.getApplicationInfo().nativeLibraryDir + "/libtvcore.so");
            if (!libFile.exists()) {
                // The flag is cleared before restartTvService because that method returns without
                // doing anything while initInProgress is set.
                initInProgress.set(false);
                restartTvService();
                return;
            }

            // Criar instância TVCore
            try {
                if (tvCore == null) {
                    try {
                        // If loadLibrary throws UnsatisfiedLinkError, getInstance is still tried
                        // once; only a failure there, any other exception, or a null instance
                        // leads to restartTvService.
                        System.loadLibrary("tvcore");
                        tvCore = TVCore.getInstance();
                    } catch (UnsatisfiedLinkError e) {
                        try {
                            tvCore = TVCore.getInstance();
                        } catch (Exception | LinkageError e2) {
                            initInProgress.set(false);
                            restartTvService();
                            return;
                        }
                    } catch (Exception e) {
                        initInProgress.set(false);
                        restartTvService();
                        return;
                    }
                }
                if (tvCore == null) {
                    initInProgress.set(false);
                    restartTvService();
                    return;
                }
            } catch (Exception e) {
                initInProgress.set(false);
                restartTvService();
                return;
            }

            // ── Ler credenciais ────────────────────────────────
            String authUrl   = preferences.getString("auth_url_sdk", "");
            String username  = preferences.getString("username", "");
            String password  = preferences.getString("password", "");
            String domainSuf = preferences.getString("domain_suffix", "");

            if (authUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
                initInProgress.set(false);
                restartTvService();
                return;
            }

            try {
                // ── Configurar credenciais no TVCore ───────────
                tvCore.setAuthUrl(authUrl);
                tvCore.setUsername(username);
                tvCore.setPassword(password);

                // The domain suffix is optional and is passed on only when one is stored.
                if (!domainSuf.isEmpty()) {
                    tvCore.setDomainSuffix(domainSuf);
                }

                // The listener is installed before TVService starts; its onInited is what sets
                // engineReady and frees initInProgress.
                tvCore.setTVListener(new TvCorePlayerHandler(this));
                // CorePlayerOpAction code 18 is queued on the main thread 30 s after this point,
                // while init may still be in flight.
                mainHandler.postDelayed(new CorePlayerOpAction(this, 18), 30000);

                // Iniciar o TVService
                Intent intent = new Intent(context, TVService.class);
                context.startService(intent);

            } catch (Exception e) {
                initInProgress.set(false);
                restartTvService();
            }
        }
    }

    /**
     * Agenda nova inicialização; após duas tentativas, para o TVService.
     */
    private void restartTvService() {
        // Each call before the third schedules another init attempt (code 19, 1 s later). For
        // example, serviceRestarts goes 0→1, then 1→2, and at 2 the else branch gives up: it
        // clears engineReady, stops TVService and posts code 2 after 2 s. onInited, startStream,
        // startTvService and onReconnected reset the count.
        if (released || initInProgress.get()) return;
        if (serviceRestarts < 2) {
            serviceRestarts++;
            mainHandler.postDelayed(new CorePlayerOpAction(this, 19), 1000);
        } else {
            initInProgress.set(false);
            engineReady = false;
            mainHandler.post(new CorePlayerOpAction(this, 1));
            try {
                Intent intent = new Intent(context, TVService.class);
                context.stopService(intent);
                mainHandler.postDelayed(new CorePlayerOpAction(this, 2), 2000);
            } catch (Exception e) {
                if (errorListener != null) {
                    mainHandler.post(new CorePlayerOpAction(this, 3));
                }
            }
        }
    }

    /**
     * This starts TVService again and zeroes both retry counters, then posts code 4 after 2 s; if
     * the service fails to start, the error listener is called directly.
     */
    private void startTvService() {
        try {
            Intent intent = new Intent(context, TVService.class);
            context.startService(intent);
            serviceRestarts = 0;
            retryCount = 0;
            mainHandler.postDelayed(new CorePlayerOpAction(this, 4), 2000);
        } catch (Exception e) {
            if (errorListener != null) {
                ((ErrorCallback) errorListener).onError();
            }
        }
    }

    /**
     * Lógica de autenticação.
     */
    private void loginWithStoredCredentials() {
        // When a login is not allowed now, nothing is attempted; code 5 is posted only if an error
        // listener exists.
        if (!shouldAuthenticate()) {
            if (errorListener != null) {
                mainHandler.post(new CorePlayerOpAction(this, 5));
            }
            return;
        }

        // The atomic claim is what excludes a second login; the flag check in shouldAuthenticate
        // alone would let two threads pass together.
        if (!authInProgress.compareAndSet(false, true)) return;

        // This counts the attempt before the request runs. After a first call authAttempts is 1,
        // so submitLogin's "authAttempts < 2" branches retry a failed first attempt once; the
        // retry counts itself too.
        authAttempts++;
        lastAuthTime = System.currentTimeMillis();

        String username = preferences.getString("username", "");
        String password = preferences.getString("password", "");
        String authUrl = preferences.getString("auth_url_sdk", "");

        // With full credentials, ResultNotifier runs the blocking HTTP login on the executor.
        // Otherwise a stored token selects code 7, which is posted only if a listener exists, and
        // the absence of a token selects code 6.
        if (!username.isEmpty() && !password.isEmpty() && !authUrl.isEmpty()) {
            executor.execute(new ResultNotifier(this, authUrl, username, password, 6));
        } else {
            String existingToken = preferences.getString("token", "");
            if (!existingToken.isEmpty()) {
                if (errorListener != null) {
                    mainHandler.post(new CorePlayerOpAction(this, 7));
                }
            } else {
                mainHandler.post(new CorePlayerOpAction(this, 6));
            }
        }
    }

    /**
     * Indica se uma nova autenticação pode ser feita agora.
     */
    private boolean shouldAuthenticate() {
        // There are three gates. Within 10 s of the last playback start, while startupPending
        // holds, no login is allowed; none is allowed while one is running; and at most one
        // attempt is allowed, spaced over 10 s from the last. At startup, authAttempts=0 and
        // lastAuthTime=0 pass; right after one attempt, authAttempts=1 blocks until a reset.
        long currentTime = System.currentTimeMillis();
        if (startupPending.get() && (currentTime - lastPlaybackTime < 10000)) return false;
        if (authInProgress.get()) return false;
        return authAttempts < 1 && (currentTime - lastAuthTime > 10000);
    }
    
    /**
     * Se a inicialização segue pendente sem o engine pronto, reinicia o processo.
     */
    private void retryInitIfStalled() {
        // The flag is cleared first because restartTvService refuses to act while initInProgress
        // is set.
        if (initInProgress.get() && !engineReady) {
            initInProgress.set(false);
            restartTvService();
        }
    }
    
    /**
     * Init runs synchronously on the calling thread, and then TvCoreCommand code 3 with the URL is
     * posted to the main thread 1 s later.
     */
    private void retryPlayAfterInit(String url) {
        initEngine();
        mainHandler.postDelayed(new TvCoreCommand(this, url, 3), 1000);
    }

    /**
     * The name is kept for the analytics start in onStart and for the channel-offline message.
     */
    public void playNamedChannel(String url, String name) {
        channelName = name;
        if (channelLabel != null) {
            channelLabel.setText(name);
            channelLabel.setVisibility(View.VISIBLE);
        }
        playChannel(url);
    }

    private void playChannel(String url) {
        if (released || url == null || url.isEmpty()) return;
        if (!url.startsWith("tvbus://")) return;

        // On the ready path, an ExoPlayer is ensured first, because startStream returns at once
        // when exoPlayer is null.
        if (tvCore != null && engineReady) {
            ensureExoPlayer();
            if (exoPlayer != null) {
                try {
                    // If the same URL is already playing, readiness is re-signalled and the stream
                    // is not restarted.
                    if (currentUrl != null && currentUrl.equals(url) && playing) {
                        notifyPlaybackReady();
                        return;
                    }
                    if (tvCore != null) {
                        // The engine's current channel is stopped on the calling thread before the
                        // new start is posted to the main thread as code 2.
                        tvCore.stop();
                    }
                    mainHandler.post(new TvCoreCommand(this, url, 2));
                } catch (Exception e) {
                    playing = false;
                    if (errorListener != null) {
                        mainHandler.post(new CorePlayerOpAction(this, 17));
                    }
                }
            } else if (errorListener != null) {
                mainHandler.post(new CorePlayerOpAction(this, 16));
            }
        } else {
            // When the engine is not ready, the URL is remembered so onInited can replay it. If no
            // init is running, code 0 runs on the executor; otherwise code 1 is retried on the
            // main thread after 1 s.
            currentUrl = url;
            if (!initInProgress.get()) {
                executor.execute(new TvCoreCommand(this, url, 0));
            } else {
                mainHandler.postDelayed(new TvCoreCommand(this, url, 1), 1000);
            }
        }
    }

    /**
     * These two replay a channel asked for while the engine was down, unless a stop or another
     * channel has changed currentUrl since.
     */
    private void playIfEngineReady(String url) {
        if (released || !engineReady || !url.equals(currentUrl)) return;
        playChannel(url);
    }

    private void playIfNotReleased(String url) {
        if (released || !url.equals(currentUrl)) return;
        playChannel(url);
    }

    /**
     * ExoPlayer is reset first, then TVCore starts the channel, and ExoPlayer is then pointed at
     * the engine's local MPEG-TS endpoint. Both halves are needed: TVCore produces the stream that
     * ExoPlayer decodes.
     */
    private void startStream(String url) {
        if (released || exoPlayer == null) return;
        try {
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
            // loading stays true until stopPlayback or release, which mutes TvCorePlayerListener's
            // loading-bar updates for this stream.
            loading = true;
            currentUrl = url;

            if (loadingBar != null) loadingBar.setVisibility(View.VISIBLE);

            if (tvCore != null) {
                tvCore.start(url);
            }

            // This loopback endpoint is also what TvCorePlayerListener matches in a connection-failure
            // message to decide whether to retry.
            String localStreamUrl = "http://127.0.0.1:8902/mpegts_live";
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(localStreamUrl));

            exoPlayer.setMediaItem(mediaItem);
            exoPlayer.prepare();
            exoPlayer.play();
            // playing is set as soon as play is issued, not when frames arrive; onStart, onStop
            // and onPlayerError update it afterwards.
            playing = true;
            serviceRestarts = 0;

            // Every new stream returns the view to SMALL mode.
            if (screenMode != ScreenMode.SMALL) setScreenMode(ScreenMode.SMALL);
        } catch (Exception e) {
            playing = false;
            if (errorListener != null) ((ErrorCallback) errorListener).onError();
        }
    }

    /**
     * Any previous instance is released before a new one is built, so only one player is ever
     * attached to the view. If building fails, exoPlayer is left null, which callers read as "no
     * player".
     */
    private void createExoPlayer() {
        if (playerView == null) { return; }
        if (released) { return; }
        synchronized (stateLock) {
            try {
                if (exoPlayer != null) {
                    try { exoPlayer.release(); } catch (Exception ignored) {}
                    exoPlayer = null;
                }
                exoPlayer = new ExoPlayer.Builder(context).build();
                playerView.setPlayer(exoPlayer);
                configurePlayerView();
                // TvCorePlayerListener receives this player's events and drives loading-bar updates,
                // connection retries and the first-frame readiness signal.
                exoPlayer.addListener(new TvCorePlayerListener(this));
            } catch (Exception e) {
                exoPlayer = null;
            }
        }
    }

    private void ensureExoPlayer() {
        if (released) return;
        // Java monitors are reentrant, so createExoPlayer taking stateLock again inside this block
        // does not deadlock.
        synchronized (stateLock) {
            if (exoPlayer == null) createExoPlayer();
        }
    }

    /**
     * RESIZE_MODE_FIT keeps the whole picture visible with black bars, and the built-in controller
     * is disabled.
     */
    private void configurePlayerView() {
        if (playerView != null) {
            playerView.setBackgroundColor(android.graphics.Color.BLACK);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            playerView.setUseController(false);
            playerView.setVisibility(View.VISIBLE);
            playerView.requestLayout();
            playerView.invalidate();
        }
    }

    private void showPlayerView() {
        if (playerView != null && !released) {
            playerView.setVisibility(View.VISIBLE);
            playerView.requestLayout();
            playerView.invalidate();
        }
        if (channelLabel != null) channelLabel.setVisibility(View.VISIBLE);
    }

    private void hideLoadingBar() { if (loadingBar != null) loadingBar.setVisibility(View.GONE); }

    /**
     * The signal is always posted, so it is safe to call from engine or ExoPlayer threads.
     */
    private void notifyPlaybackReady() {
        mainHandler.post(new CorePlayerOpAction(this, 0));
    }

    /**
     * This zeroes every counter and frees the login slot so shouldAuthenticate can pass again,
     * then re-runs init on the calling thread; the engine counts as not ready, so init signs it in
     * with the new session and onInited replays the channel.
     */
    private void onReconnected() {
        engineReady = false;
        authAttempts = 0;
        serviceRestarts = 0;
        retryCount = 0;
        authInProgress.set(false);
        Toast.makeText(context, "Reconectado com sucesso", Toast.LENGTH_SHORT).show();
        initEngine();
    }


    private void retryLoginOnReconnect() { retryLogin(); }
    private void retryLogin() { authAttempts++; executor.execute(new ResultNotifier(this, preferences.getString("auth_url_sdk", ""), preferences.getString("username", ""), preferences.getString("password", ""), 6)); }
    private void retryLoginOnResume() { if (!released) initEngine(); }

    /**
     * NEW_TASK is required because the context may not be an Activity; CLEAR_TOP drops any
     * activities above an existing LoginActivity.
     */
    private void handleMissingCredentials() {
        Toast.makeText(context, "Credenciais ausentes. Faça login novamente.", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void initEngineIfNotReady() { if (!released && !engineReady) initEngine(); }

    /**
     * This is a blocking form POST with a 10 s connect and 15 s read timeout, so it must run off
     * the main thread, as it does through ResultNotifier on the executor.
     */
    private void submitLogin(String authUrl, String username, String password) {
        try {
            URL url = new URL(authUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept-Language", "en-US,en;q=0.8");
            conn.setRequestProperty("User-Agent", "Apache-HttpClient/Null (P2PBINSTREAM V1.0; Android 12; Phone)");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);

            // Each value is URL-encoded, so characters such as & or = in a password cannot split
            // the form fields.
            String body = "username=" + URLEncoder.encode(username, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8") + "&from=android_app";
            try (OutputStream os = conn.getOutputStream()) {
                // After encoding, the body is plain ASCII, so the platform charset used by
                // getBytes does not change the bytes sent.
                os.write(body.getBytes());
                os.flush();
            }

            // For status 400 or above the error stream is read, so a JSON failure body can still
            // be parsed; a body that is not JSON throws into the catch below.
            int responseCode = conn.getResponseCode();
            StringBuilder response = new StringBuilder();
            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(
                            responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream()))) {
                String line;
                while ((line = br.readLine()) != null) response.append(line);
            }
            conn.disconnect();

            JSONObject json = new JSONObject(response.toString());
            String result = json.optString("result", "");
            // On "ok", the session token, keys and service endpoints are saved for initEngine and
            // later requests. A missing field makes getString throw before apply, so nothing is
            // saved and the catch branch runs.
            if ("ok".equals(result)) {
                SharedPreferences.Editor editor = preferences.edit();
                JSONObject service = json.getJSONObject("service");
                JSONObject keys = json.getJSONObject("keys");
                editor.putString("token", service.getString("token"));
                editor.putString("session_key", keys.getString("session_key"));
                editor.putString("user_id", keys.getString("user_id"));
                editor.putString("peer_id", keys.getString("peer_id"));
                editor.putString("username", username);
                editor.putString("auth_url", service.getString("auth_url"));
                editor.putString("auth_url_sdk", service.getString("auth_url_sdk"));
                editor.putString("domain_suffix", service.getString("domain_suffix"));
                editor.putString("mk_broker", service.getString("mk_broker"));
                editor.putString("ch_url", service.getString("ch_url"));
                editor.putString("epg_url", service.getString("epg_url"));
                editor.apply();
                mainHandler.post(new CorePlayerOpAction(this, 8));
            } else {
                // Both failure kinds, code -11 and all others, choose between an action and a
                // give-up based on authAttempts; most give-up branches free authInProgress so that
                // a later login can start.
                int code = json.optInt("code", 0);
                if (code == -11) {
                    if (authAttempts >= 1) {
                        mainHandler.post(new CorePlayerOpAction(this, 9));
                    } else {
                        authInProgress.set(false);
                        if (errorListener != null) mainHandler.post(new CorePlayerOpAction(this, 11));
                    }
                } else {
                    if (authAttempts < 2) {
                        mainHandler.postDelayed(new CorePlayerOpAction(this, 12), 1000);
                    } else {
                        authInProgress.set(false);
                        if (errorListener != null) mainHandler.post(new CorePlayerOpAction(this, 13));
                    }
                }
            }
        } catch (Exception e) {
            // Network and parse failures follow the same rule: while authAttempts is below 2, code
            // 14 is retried after 1 s; otherwise the login slot is freed and the listener is
            // notified.
            if (authAttempts < 2) {
                mainHandler.postDelayed(new CorePlayerOpAction(this, 14), 1000);
            } else {
                authInProgress.set(false);
                if (errorListener != null) mainHandler.post(new CorePlayerOpAction(this, 15));
            }
        }
    }

    /**
     * All preferences are wiped, including credentials, before LoginActivity opens, so a later
     * initEngine finds nothing stored and takes the restart path.
     */
    private void handleAccountNotFound() {
        Toast.makeText(context, "Conta não encontrada. Faça login novamente.", Toast.LENGTH_LONG).show();
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private String buildChannelKey(String url) {
        if (url == null || !url.startsWith("tvbus://")) return "unknown_channel";
        try { return "channel_" + url.replace("tvbus://", ""); } catch (Exception e) { return "unknown_channel"; }
    }

    /**
     * Leaving immersive mode keeps the stable, fullscreen layout flags, so the content does not
     * jump when the bars return.
     */
    private void exitImmersiveMode() {
        if (rootView != null) rootView.setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Entering immersive mode also hides the status and navigation bars; IMMERSIVE_STICKY lets a
     * swipe show them briefly without leaving the mode.
     */
    private void enterImmersiveMode() {
        if (rootView != null) rootView.setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Each of these forwards straight to ErrorCallback.onError, so errorListener must be set when
     * any of them runs.
     */
    private void notifyLoginError() { ((ErrorCallback) errorListener).onError(); }
    private void notifyEngineError() { ((ErrorCallback) errorListener).onError(); }
    private void notifyAuthError() { ((ErrorCallback) errorListener).onError(); }
    private void notifyPlaybackError() { ((ErrorCallback) errorListener).onError(); }
    private void notifyRestartError() { ((ErrorCallback) errorListener).onError(); }
    private void notifyServiceError() { ((ErrorCallback) errorListener).onError(); }
    private void notifyConnectError() { ((ErrorCallback) errorListener).onError(); }
    private void notifyStreamError() { ((ErrorCallback) errorListener).onError(); }

    /**
     * The engine and decoder are stopped under stateLock.
     */
    public void stopPlayback() {
        synchronized (stateLock) {
            if (released) return;
            if (tvCore != null) { try { tvCore.stop(); } catch (Exception ignored) {} }
            if (exoPlayer != null) { try { exoPlayer.stop(); exoPlayer.clearMediaItems(); } catch (Exception ignored) {} }
            // Clearing currentUrl means onInited and onQuit will not replay a channel after this
            // stop.
            playing = false; loading = false; currentUrl = null;
        }
        mainHandler.post(new CorePlayerOpAction(this, 10));
        if (screenMode != ScreenMode.SMALL) setScreenMode(ScreenMode.SMALL);
    }

    /**
     * Teardown runs only once, and the flag is set first so that concurrent entry points bail out.
     * The players and the service are then stopped, and every field returns to its constructor
     * value; released stays true, so later playChannel calls return at once.
     */
    public void release() {
        if (released) return;
        released = true;
        if (exoPlayer != null) { try { exoPlayer.release(); } catch (Exception ignored) {} exoPlayer = null; }
        if (tvCore != null) { try { tvCore.stop(); } catch (Exception ignored) {} tvCore = null; }
        try { Intent intent = new Intent(context, TVService.class); context.stopService(intent); } catch (Exception ignored) {}
        engineReady = false; playing = false; loading = false; currentUrl = null; screenMode = ScreenMode.SMALL;
        authInProgress.set(false); initInProgress.set(false); startupPending.set(true); serviceRestarts = 0; authAttempts = 0; retryCount = 0; lastPlaybackTime = 0; lastAuthTime = 0;
        // Dropping all queued main-thread work stops pending retries and init checks from running
        // against the released player.
        if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
        if (errorDialog != null) { errorDialog.dismissDialog(); }
        if (uiCallback != null) { uiCallback.release(); uiCallback = null; }
    }

    public void setLoadingBar(ProgressBar loadingBar) { this.loadingBar = loadingBar; }
    public void setErrorListener(ErrorListener listener) { this.errorListener = listener; }
    public void setUiCallback(PlayerControls callback) { this.uiCallback = callback; }
    /**
     * The call is ignored until a player view exists; otherwise it sets the mode flags and system
     * UI visibility and reapplies the view configuration.
     */
    public void setScreenMode(ScreenMode mode) { if (playerView == null) return; switch (mode) { case SMALL: fullscreen = false; screenMode = ScreenMode.SMALL; exitImmersiveMode(); break; case FULLSCREEN: fullscreen = true; screenMode = ScreenMode.FULLSCREEN; enterImmersiveMode(); break; } configurePlayerView(); }
    /**
     * If the view arrives after ExoPlayer was created, the existing player is attached to it
     * immediately.
     */
    public void setPlayerView(PlayerView playerView) { this.playerView = playerView; if (playerView != null && !released && exoPlayer != null) { playerView.setPlayer(exoPlayer); configurePlayerView(); } }
    public void setChannelLabel(TextView channelLabel) { this.channelLabel = channelLabel; }
    public boolean isPlaybackActive() { synchronized (stateLock) { return playing && !released; } }

    public enum ScreenMode { SMALL, FULLSCREEN }
    /**
     * This is an empty marker interface; every call site casts listeners to ErrorCallback.
     */
    public interface ErrorListener {}
}
