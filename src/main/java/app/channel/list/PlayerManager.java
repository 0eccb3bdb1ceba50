/*
 * Runs video playback through one of two backends, TvCorePlayer or P2PPlayer, picked in init from
 * the PlayerSelector's stored type; init also builds the controls, registers for
 * PlayerStateManager events and marks the manager active. bindViews then wires the PlayerView,
 * progress bar and title text into the current backend and records the view's parent, which
 * fullscreen uses to move the view into a black overlay and back. playMedia starts a channel,
 * first running the P2P restart on a background thread when that backend is not ready, with lock
 * guarding the readiness flag across threads. switchPlayerType swaps backends and replays what was
 * on, and release tears everything down.
 */
package app.channel.list;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.studio.unionp2br.player.P2PPlayer;
import com.studio.unionp2br.player.TvCorePlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

public class PlayerManager {

    private PlayerView playerView;
    private ProgressBar progressBar;
    private TextView messageView;
    /**
     * Shared singleton from PlayerStateManager.getInstance(); this manager's listener is
     * registered on it under the key "PlayerManager" and removed under the same key in release.
     */
    private PlayerStateManager controller;
    private PlayerBinder binder;
    private PlayerListener listener;
    private PlayerControls controls;
    private TvCorePlayer tvCorePlayer;
    private P2PPlayer p2pPlayer;
    private PlayerSelector selector;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set while a preparePlayer call is in flight so a second call returns at once; the worker
     * thread clears it through a post to the main looper.
     */
    private volatile boolean preparing = false;

    /**
     * Guards the hand-off of p2pReady and preparing between the init and prewarm threads and the
     * main thread, and also wraps the whole body of init.
     */
    private final Object lock = new Object();
    /**
     * True once p2pPlayer.restart() has run; playInternal refuses P2P playback while it is false,
     * and release clears it.
     */
    private volatile boolean p2pReady = false;
    private MessageDisplay notifier;

    private boolean inFullscreen = false;
    private boolean zoomed = false;
    /**
     * View that had focus when fullscreen was entered; restoreFocus gives focus back to it once
     * and then clears it.
     */
    private View focusedView = null;
    private boolean active = false;
    /**
     * Read by the delayed rebuild tasks in init and by the playback posted from playMedia, so work
     * that comes due after release does nothing.
     */
    private boolean released = false;
    /**
     * Shared by the click and key handlers, so a click and an Enter press inside the same 500 ms
     * window count as one action.
     */
    private long lastKeyTime = 0;
    private FrameLayout fullscreenContainer;
    /**
     * Parent, layout params and child index of the PlayerView, saved before fullscreen so
     * exitFullscreenView can put the view back in the same slot; the parent is recorded in
     * bindViews.
     */
    private ViewGroup playerParent;
    private ViewGroup.LayoutParams playerParams;
    private int playerIndex;

    // ================= CONSTRUCTOR =================
    public PlayerManager(SharedPreferences prefs, MessageDisplay notifier) {
        this.prefs = prefs;
        this.notifier = notifier;

        // Taking the shared instance means the channel, URL and state that later calls read back
        // may also have been set by other users of PlayerStateManager.
        this.controller = PlayerStateManager.getInstance();
    }

    // ================= INICIALIZAÇÃO =================
    public void init(Context context, ExecutorService executor) {
        // The whole setup runs under lock, so preparePlayer and the P2P worker threads cannot see
        // players half built.
        synchronized (lock) {
            this.selector = new PlayerSelector(context);
            // The stored selection decides which backend is built here; getPlayerType later reads
            // the same selector to route each call.
            PlayerSelector.PlayerType type = selector.getSelectedPlayer();
            type.getLabel();

            switch (type) {
                // Only the TvCore instance is built, so p2pReady stays false and p2pPlayer remains
                // whatever it was before.
                case TVCORE_PLAYER:
                    tvCorePlayer = new TvCorePlayer(context, prefs, executor);
                    // Runs 500 ms later on the executor and rebuilds the TvCore instance only if
                    // it was cleared in the meantime while TvCore is still the selected type and
                    // the manager is not released.
                    executor.execute(() -> {
                        try {
                            Thread.sleep(500);
                            if (tvCorePlayer == null && !released && getPlayerType() == PlayerSelector.PlayerType.TVCORE_PLAYER) {
                                tvCorePlayer = new TvCorePlayer(context, prefs, executor);
                            }
                        } catch (Exception ignored) {
                        }
                    });
                    p2pReady = false;
                    break;

                // The P2P backend is restarted at once and flagged ready, so a later preparePlayer
                // call returns early and playMedia plays without the background init.
                case P2P_PLAYER:
                    p2pPlayer = new P2PPlayer(context, prefs, executor);

                    p2pPlayer.restart();
                    p2pReady = true;
                    // Runs 1000 ms later and rebuilds and initializes the P2P instance only if it
                    // was cleared while P2P is still the selected type and the manager is not
                    // released, so p2pReady is set again with it.
                    executor.execute(() -> {
                        try {
                            Thread.sleep(1000);
                            if (p2pPlayer == null && !released && getPlayerType() == PlayerSelector.PlayerType.P2P_PLAYER) {
                                p2pPlayer = new P2PPlayer(context, prefs, executor);
                                p2pPlayer.restart();
                                p2pReady = true;
                            }
                        } catch (Exception ignored) {
                        }
                    });
                    break;

                // This type is served by TvCore, and the selection is rewritten to TVCORE_PLAYER
                // so later getPlayerType calls route to tvCorePlayer.
                case EXOPLAYER:
                    tvCorePlayer = new TvCorePlayer(context, prefs, executor);
                    p2pPlayer = null;
                    p2pReady = false;
                    selector.setSelectedPlayer(PlayerSelector.PlayerType.TVCORE_PLAYER);
                    break;

                default:
                    tvCorePlayer = new TvCorePlayer(context, prefs, executor);
                    p2pPlayer = null;
                    p2pReady = false;
                    selector.setSelectedPlayer(PlayerSelector.PlayerType.TVCORE_PLAYER);
                    break;
            }

            controller.setPreferences(prefs);

            // Controls must exist before bindViews runs, because bindViews only hands the view's
            // parent to them when they are non-null.
            controls = new PlayerControls(context);
            // Installs a SelectionCallback holding this manager, the context and the executor; no
            // selector means no callback.
            loadPlayers(context, executor);
            // These flags are reset here, so a manager that was released can be initialized again
            // and accept playMedia.
            released = false;
            active = true;
            preparing = false;
            registerPlayerEvents();
            // Occupies one executor thread for about 2 s, then runs checkConnectivity on that same
            // thread, which sleeps further, about 3 s in total plus the connect time.
            executor.execute(() -> {
                try {
                    Thread.sleep(2000);
                    checkConnectivity();
                } catch (Exception ignored) {
                }
            });
            type.getLabel();
        }
    }

    public void preparePlayer(boolean isPrewarm) {
        synchronized (lock) {
            // With TvCore selected, p2pPlayer is normally null, so the call falls to the else
            // branch and just clears preparing again.
            if (preparing || p2pReady) return;

            preparing = true;

            try {
                if (p2pPlayer != null) {
                    // The init runs off the caller's thread under the lock, as playMedia's does, and
                    // sets p2pReady there; both outcomes clear preparing on the main looper under
                    // the lock, so callers see preparing change only after the posted block runs.
                    Thread thread = new Thread(() -> {
                        try {
                            // A prewarm drops to the lowest thread priority and waits 500 ms
                            // first, so it yields to other work before restarting the backend.
                            if (isPrewarm) {
                                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                                Thread.sleep(500);
                            }

                            // Holding lock here keeps this restart and the one in playMedia's init
                            // thread from running at the same time.
                            synchronized (lock) {
                                p2pPlayer.restart();
                                p2pReady = true;
                            }

                            mainHandler.post(() -> {
                                synchronized (lock) {
                                    preparing = false;
                                }
                            });
                        } catch (Exception e) {
                            mainHandler.post(() -> {
                                synchronized (lock) {
                                    preparing = false;
                                }
                            });
                        }
                    }, isPrewarm ? "P2PPreWarm-Thread" : "P2PInit-Thread");

                    thread.start();
                } else {
                    preparing = false;
                }
            } catch (Exception e) {
                preparing = false;
            }
        }
    }


    /**
     * Same as preparePlayer(true): the delayed, low-priority variant on a thread named
     * "P2PPreWarm-Thread".
     */
    public void prewarmPlayer() {
        preparePlayer(true);
    }

    // ================= VERIFICAÇÃO DE CONECTIVIDADE =================

    private void checkConnectivity() {
        try {
            // View calls must happen on the main thread, so the reset to FIT is posted instead of
            // being made from this executor thread.
            mainHandler.post(() -> {
                try {
                    if (playerView != null) playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                } catch (Exception ignored) {
                }
            });

            Thread.sleep(500);

            // A HEAD request with 1000 ms connect and read timeouts; its outcome is not read and
            // any error is swallowed, so it only adds delay before the rebind.
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL("https://www.google.com").openConnection();
                conn.setConnectTimeout(1000);
                conn.setReadTimeout(1000);
                conn.setRequestMethod("HEAD");
                conn.connect();
                conn.disconnect();
            } catch (Exception ignored) {
            }

            Thread.sleep(300);

            // The instance is picked by the selected type at this moment; binding is posted to the
            // main thread because it hands views to the backend.
            Object currentPlayer = getCurrentPlayer();
            if (currentPlayer != null) {
                mainHandler.post(() -> {
                    if (currentPlayer != null) {
                        try {
                            bindPlayer(currentPlayer);
                        } catch (Exception ignored) {
                        }
                    }
                });
            }

            Thread.sleep(200);

            if (controller != null) {
                controller.getQuality();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The controller gets an English text and the listener a Portuguese one; both backends' error
     * callbacks end up here through bindPlayer.
     */
    private void reportFailure() {
        controller.onError("Playback failed");
        if (listener != null) listener.onError("Erro na reprodução");
    }

    // ================= FOCUS =================

    private void restoreFocus() {
        // Focus goes back only to a view that is still shown and focusable; with no saved view, a
        // hidden one or an exception, the listener's onRetry is called instead.
        if (focusedView != null) {
            try {
                if (focusedView.isShown() && focusedView.isFocusable()) {
                    focusedView.requestFocus();
                    focusedView.getClass();
                } else {
                    notifyError();
                }
            } catch (Exception e) {
                notifyError();
            } finally {
                // Clearing in finally means a later exit never reuses a view saved for an earlier
                // fullscreen.
                focusedView = null;
            }
        } else {
            notifyError();
        }
    }

    /**
     * Calls the listener's onRetry and swallows anything it throws, so the delayed focus callback
     * cannot fail on the main looper.
     */
    private void notifyError() {
        try {
            if (listener != null) listener.onRetry();
        } catch (Exception e) {
            // Ignorar erros do listener
        }
    }

    // ================= CONTROLES =================

    private void attachKeyListeners() {
        // Does nothing until bindViews has supplied a view.
        if (playerView == null) return;

        playerView.setOnClickListener(this::onPlayerClick);

        playerView.setOnKeyListener(this::onPlayerKey);

        // Focusable in touch mode so a remote's D-pad keys reach onPlayerKey.
        playerView.setFocusable(true);
        playerView.setFocusableInTouchMode(true);
    }

    private void onPlayerClick(View view) {
        long now = System.currentTimeMillis();

        // Example: a click at 1000 ms and another at 1300 ms are 300 ms apart, under 500, so the
        // second is dropped and lastKeyTime stays 1000; a click at 1600 ms is then accepted.
        if (now - lastKeyTime < 500) {
            return;
        }
        // Só atualiza o tempo se permitido
        lastKeyTime = now;

        // Only the listener is told; inFullscreen is not changed here, so the listener is expected
        // to call enterFullscreen or exitFullscreen.
        if (inFullscreen) {
            if (listener != null) listener.onFullscreenRequested();
        } else {
            if (listener != null) listener.onFullscreenExited();
        }
    }

    private boolean onPlayerKey(View view, int keyCode, KeyEvent event) {
        // Reagir APENAS no ACTION_DOWN e keyCodes oficiais de "selecionar"
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {

            long now = System.currentTimeMillis();

            // A press inside the debounce window is still reported as handled, so the dropped
            // Enter does not reach the PlayerView or the Activity either.
            if (now - lastKeyTime < 500) {
                return true; // Consumiu - impede qualquer processamento acima
            }

            lastKeyTime = now;


            // Ação baseada no estado atual
            if (inFullscreen) {
                if (listener != null) listener.onFullscreenRequested();
            } else {
                if (listener != null) listener.onFullscreenExited();
            }
            return true; // Consumiu
        }

        // Retornar false para todos os outros eventos
        // Isso permite que o PlayerView processe outros eventos, como volume
        return false;
    }

    /**
     * Wires the shared views and a failure callback into whichever backend is passed; null or any
     * other type is ignored because neither instanceof test matches.
     */
    private void bindPlayer(Object player) {
        if (player instanceof TvCorePlayer) {
            TvCorePlayer p = (TvCorePlayer) player;
            p.setPlayerView(playerView);
            p.setLoadingBar(progressBar);
            p.setChannelLabel(messageView);
            p.setErrorListener((ErrorCallback) () -> reportFailure());
            // Controls are attached only after init has created them, so a bind before init leaves
            // the backend without them.
            if (controls != null) p.setUiCallback(controls);
        } else if (player instanceof P2PPlayer) {
            P2PPlayer p = (P2PPlayer) player;
            p.setPlayerView(playerView);
            p.setProgressBar(progressBar);
            p.setStatusText(messageView);
            p.setPlayerCallback((ErrorCallback) () -> reportFailure());
            if (controls != null) p.setRetryHandler(controls);
        }
    }

    // ================= CONTROLLER / EVENTS =================

    private void registerPlayerEvents() {
        // Registering again under the same key happens on each init; release removes the listener
        // under that key.
        controller.addListener("PlayerManager", new PlayerStateManager.Listener() {
            @Override
            public void onStateChanged(PlayerStateManager.PlayerState o, PlayerStateManager.PlayerState n) {
                Objects.toString(o); Objects.toString(n);
                // Only PLAYING, STOPPED and ERROR reach the listener; other states are ignored.
                switch (n) {
                    case PLAYING:
                        Channel c = controller.getChannel();
                        // The controller's getQuality() value is passed as the label argument, and
                        // nothing is sent when no channel is set.
                        if (c != null && listener != null) listener.onPlaybackStarted(c, controller.getQuality());
                        break;
                    case STOPPED:
                        if (listener != null) listener.onStopped("Player stopped");
                        break;
                    case ERROR:
                        if (listener != null) listener.onError("Player error");
                        break;
                }
            }

            public void onMessage(String t, String m) { if (listener != null) listener.onMessage(t, m); }

            @Override
            public void onBufferingChanged(boolean b) {
                // Only the start of buffering shows a short loading message; the end of buffering
                // shows nothing.
                if (b) notifier.show("Carregando...", MessageDisplay.MessageKind.LOADING, MessageDisplay.MessageDuration.SHORT);
            }

            @Override public void onQualityChanged(String o, String n) {}
            @Override public void onError(String error) {}
            @Override public void onTitleChanged(String o, String n) {}
            @Override public void onChannelChanged(Channel o, Channel n) {}
            @Override public void onStatsUpdated(PlayerStateManager.PlaybackStats stats) {}
        });
    }

    /**
     * Without a selector, that is before init, no callback is installed.
     */
    private void loadPlayers(Context context, ExecutorService executor) {
        if (selector != null) {
            selector.setSelectionListener(new SelectionCallback(this, context, executor));
        }
    }

    /**
     * Static entry point that lets code holding a manager reference call the private switch.
     */
    public static void invokeSwitchPlayerType(PlayerManager manager, Context ctx, ExecutorService exec, PlayerSelector.PlayerType newType, PlayerSelector.PlayerType oldType) { manager.switchPlayerType(ctx, exec, newType, oldType); }

    /**
     * Only newType decides the result; oldType is just read.
     */
    private void switchPlayerType(Context ctx, ExecutorService exec, PlayerSelector.PlayerType newType, PlayerSelector.PlayerType oldType) {
        oldType.getLabel();
        newType.getLabel();
        swapPlayer(ctx, exec, newType);
    }

    // Inicia a reprodução no player do tipo atual
    private boolean playInternal(Channel c, String url, String name) {
        try {
            PlayerSelector.PlayerType currentType = getPlayerType();
            currentType.getLabel();
            // Each new channel starts unzoomed with the FIT resize mode, whatever the previous
            // channel used.
            zoomed = false;
            if (playerView != null) playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            // Stored before playback starts, so swapPlayer can read the channel and URL back to
            // replay after a switch.
            controller.setCurrentMedia(c, url, name);

            switch (currentType) {
                case TVCORE_PLAYER:
                    if (tvCorePlayer != null) tvCorePlayer.playNamedChannel(url, c.getName());
                    else return false;
                    break;

                case P2P_PLAYER:
                    if (p2pPlayer != null) {
                        boolean isReady;
                        // p2pReady is written by the init and prewarm threads, so it is read under
                        // the same lock.
                        synchronized (lock) {
                            isReady = p2pReady;
                        }
                        if (isReady) {
                            p2pPlayer.playNamedChannel(url, c.getName());
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                    break;

                // This type plays through the TvCore instance, matching how init builds it.
                case EXOPLAYER:
                    if (tvCorePlayer != null) tvCorePlayer.playNamedChannel(url, c.getName());
                    else return false;
                    break;

                default:
                    currentType.toString();
                    return false;
            }

            // The title view shows the channel's own name, not the name argument.
            if (messageView != null) {
                messageView.setText(c.getName());
                TitleViewHelper.show(messageView);
            }

            // The handed-over stream counts as playing, which tells the listener through
            // onPlaybackStarted.
            controller.setState(PlayerStateManager.PlayerState.PLAYING);
            currentType.getLabel();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Channel, URL and label are read before stopping so they can be replayed on the new backend.
     */
    private void swapPlayer(Context context, ExecutorService executor, PlayerSelector.PlayerType type) {
        boolean shouldStopActive = shouldSwitchPlayer();
        Channel current = controller.getChannel();
        String url = controller.getCurrentUrl();
        // The controller's getQuality() value is what gets passed back to playMedia as the channel
        // label.
        String name = controller.getQuality();

        if (shouldStopActive) {
            stopWithMessage("Alternando player");
        }

        // Both backends are released whatever the new type is; a failing release is swallowed and
        // the field is cleared anyway.
        if (tvCorePlayer != null) {
            try { tvCorePlayer.release(); } catch (Exception ignored) {}
            tvCorePlayer = null;
        }

        if (p2pPlayer != null) {
            try { p2pPlayer.release(); } catch (Exception ignored) {}
            p2pPlayer = null;
        }
        // Releasing a player also released the shared banner, so it is put back over the player.
        if (controls != null) controls.setContainer(playerParent);

        // Only these two types get a new instance; for any other type both fields stay null and
        // the backend-specific cases in playInternal return false.
        switch (type) {
            case TVCORE_PLAYER:
                tvCorePlayer = new TvCorePlayer(context, prefs, executor); bindPlayer(tvCorePlayer); break;
            case P2P_PLAYER:
                // The new P2P backend is restarted at once and flagged ready, so the replay below
                // plays it directly.
                p2pPlayer = new P2PPlayer(context, prefs, executor); p2pPlayer.restart(); p2pReady = true; bindPlayer(p2pPlayer); break;
        }

        // Replays only when something was playing before the switch and the controller still held
        // a channel and a URL; playMedia also refuses while the manager is inactive.
        if (shouldStopActive && current != null && url != null) {
            playMedia(current, url, name);
        }
    }

    /**
     * Returns null before init; any type other than P2P maps to the TvCore instance.
     */
    private Object getCurrentPlayer() {
        if (selector == null) return null;
        switch (selector.getSelectedPlayer()) {
            case TVCORE_PLAYER: return tvCorePlayer;
            case P2P_PLAYER: return p2pPlayer;
            default: return tvCorePlayer;
        }
    }

    // ================= TV BINDING =================

    public void setBinder(PlayerBinder binder) {
        // The view is handed over at once only if bindViews has already run.
        this.binder = binder;
        if (binder != null && playerView != null) binder.setPlayerView(playerView);
    }

    /**
     * Can run before or after init; the backend is bound only if init has already created one.
     */
    public void bindViews(PlayerView pv, ProgressBar pb, TextView msg) {
        playerView = pv;
        progressBar = pb;
        messageView = msg;

        Object current = getCurrentPlayer();
        if (current != null) bindPlayer(current);

        attachKeyListeners();

        if (pv != null) {
            // The parent, which is cast to ViewGroup, is where the fullscreen exit puts the view
            // back and where the controls are placed.
            playerParent = (ViewGroup) pv.getParent();
            if (controls != null) {
                controls.setContainer(playerParent);
                if (p2pPlayer != null) p2pPlayer.setRetryHandler(controls);
            }
        }
    }

    /**
     * Only the P2P backend takes the window; this does nothing for TvCore or before init.
     */
    public void attachWindow(Window window) {
        if (p2pPlayer != null) p2pPlayer.setWindow(window);
    }

    /**
     * Returns false when the manager is inactive, the channel or URL is null, or the URL is empty;
     * true means playback started or was handed to the background init.
     */
    public boolean playMedia(Channel channel, String mediaUrl, String channelLabel) {
        // Validação rápida primeiro
        if (!active) {
            if (channel != null) channel.getName();
            return false;
        }

        if (channel == null || mediaUrl == null || mediaUrl.isEmpty()) {
            return false;
        }

        channel.getName();

        try {
            PlayerSelector.PlayerType type = getPlayerType();
            type.getLabel();

            // P2P precisa estar pronto
            if (type == PlayerSelector.PlayerType.P2P_PLAYER && !isP2PReady()) {
                Thread initThread = new Thread(() -> {
                    // The lock is held for the whole restart, so this thread and preparePlayer's
                    // worker cannot restart the same instance twice; the !p2pReady check skips a
                    // restart already done.
                    synchronized (lock) {
                        try {
                            if (p2pPlayer != null && !p2pReady) {
                                p2pPlayer.restart();
                                p2pReady = true;
                            }

                            // Whether this thread or another one made it ready, play now; a
                            // player that is still missing is reported as a failed init.
                            mainHandler.post(() -> {
                                // Só depois do init, reproduzir
                                if (active && !released && !playInternal(channel, mediaUrl, channelLabel)) {
                                    notifyInitFailed();
                                }
                            });
                        } catch (Exception e) {
                            mainHandler.post(() -> {
                                notifyInitFailed();
                            });
                        }
                    }
                });

                // Prioridade máxima para o init
                initThread.setPriority(Thread.MAX_PRIORITY);
                initThread.start();

                return true; // Retorna true pois a reprodução será feita após init
            }

            // Player pronto - reproduzir normalmente
            return playInternal(channel, mediaUrl, channelLabel);

        } catch (Exception e) {
            // Unexpected errors go to both the controller and the listener through reportFailure.
            reportFailure();
            return false;
        }
    }

    // Método auxiliar para verificar status P2P
    public boolean isP2PReady() {
        // Both conditions are needed because swapPlayer can null the P2P instance while the flag
        // is still true.
        return p2pReady && p2pPlayer != null;
    }

    // Método para notificar falha de inicialização
    private void notifyInitFailed() {
        if (listener != null) {
            listener.onError("Erro na inicialização acelerada");
        }
    }

    // ================= CONTROLES DE VIDEO =================

    public void stopWithMessage(String message) {
        // Only the instance matching the current type is stopped; the controller is stopped and
        // the listener is told even when no instance exists, and any error is swallowed.
        try {
            switch (getPlayerType()) {
                case TVCORE_PLAYER: if (tvCorePlayer != null) tvCorePlayer.stopPlayback(); break;
                case P2P_PLAYER: if (p2pPlayer != null) p2pPlayer.stopPlayback(); break;
            }
            controller.stop();
            if (listener != null) listener.onStopped(message);
            getPlayerType().getLabel();
        } catch (Exception e) {
            // Ignorar erros no stop
        }
    }

    /**
     * Stops first, while the player type and listener are still usable, then leaves fullscreen so
     * the view goes back to its parent, then releases both players before the flags are reset.
     */
    public void release() {
        try {
            stopWithMessage("Cleanup");
            if (inFullscreen) exitFullscreen();
            if (tvCorePlayer != null) { try { tvCorePlayer.release(); } catch (Exception ignored) {} tvCorePlayer = null; }
            if (p2pPlayer != null) { try { p2pPlayer.release(); } catch (Exception ignored) {} p2pPlayer = null; }
            // Controls are released and nulled, so a later bindViews does not give them a
            // container.
            if (controls != null) { controls.release(); controls = null; }
            if (controller != null) controller.removeListener("PlayerManager");

            // released set to true makes init's delayed rebuild tasks and playMedia's posted
            // playback skip their work.
            synchronized (lock) {
                active = false;
                released = true;
                inFullscreen = false;
                zoomed = false;
                lastKeyTime = 0;
                p2pReady = false;
                preparing = false;
            }
        } catch (Exception e) {
            // Ignorar erros no release
        }
    }

    // ================= HELPER METHODS =================

    public boolean shouldSwitchPlayer() {
        // True when the controller reports playing, or else when the backend of the current type
        // says it is active; swapPlayer uses this to decide whether to stop and replay.
        if (controller.isPlaying()) return true;
        switch (getPlayerType()) {
            case TVCORE_PLAYER:
                return tvCorePlayer != null && tvCorePlayer.isPlaybackActive();
            case P2P_PLAYER:
                return p2pPlayer != null && p2pPlayer.isStreaming();
            default:
                return false;
        }
    }

    /**
     * Passing true also clears released, so delayed rebuilds and posted playback can run again;
     * passing false only makes playMedia refuse.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            released = false;
            if (p2pPlayer != null) {
                if (controller != null) {
                    Channel current = controller.getChannel();
                    if (current != null && !p2pPlayer.isStreaming()) {
                        current.getName();
                    }
                }
            }
        }
    }

    public void dismissControls() {
        // Dismisses the controls only when they exist and are showing.
        if (controls != null && controls.isShowing()) controls.dismiss(true);
    }

    // ================= GETTERS =================

    public TvCorePlayer getTvCorePlayer() {
        return tvCorePlayer;
    }

    public P2PPlayer getP2PPlayer() {
        return p2pPlayer;
    }

    public PlayerStateManager getController() {
        return controller;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public PlayerControls getControls() {
        return controls;
    }

    public PlayerSelector.PlayerType getPlayerType() {
        // Before init there is no selector, so TVCORE_PLAYER is reported.
        return selector != null ? selector.getSelectedPlayer() : PlayerSelector.PlayerType.TVCORE_PLAYER;
    }

    // ================= ZOOM / FULLSCREEN =================

    public boolean isZoomed() {
        return zoomed;
    }

    public boolean toggleZoom() {
        // Without a view the call returns false and the zoom state is left unchanged.
        if (playerView == null) return false;
        zoomed = !zoomed;
        // ZOOM fills the view and crops the video, FIT shows the whole video; the notifier shows
        // the new state and the new state is returned.
        if (zoomed) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            notifier.showMessage("Zoom: Ligado");
        } else {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            notifier.showMessage("Zoom: Desligado");
        }
        return zoomed;
    }

    /**
     * Silent counterpart of toggleZoom: goes back to FIT without a message.
     */
    public void resetZoom() {
        zoomed = false;
        if (playerView != null) playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }

    public boolean toggleFullscreen() {
        return inFullscreen ? exitFullscreen() : enterFullscreen();
    }

    public boolean enterFullscreen() {
        // Returns false if no view is bound or fullscreen is already on; the view's context is
        // cast to Activity.
        if (playerView == null || inFullscreen) return false;
        Activity activity = (Activity) playerView.getContext();
        if (activity != null) {
            focusedView = activity.getCurrentFocus();
            if (focusedView != null) focusedView.getClass();
        }
        inFullscreen = true;
        enterFullscreenView();
        // The listener's onZoomChanged reports fullscreen changes, while toggleZoom does not call
        // it.
        if (listener != null) listener.onZoomChanged(true);
        return true;
    }

    public boolean exitFullscreen() {
        if (!inFullscreen || playerView == null) return false;
        inFullscreen = false;
        exitFullscreenView();
        // Focus is restored on a later pass of the main looper, 100 ms after the view has been put
        // back into its parent.
        mainHandler.postDelayed(this::restoreFocusDeferred, 100);
        if (listener != null) listener.onZoomChanged(false);
        return true;
    }

    private void restoreFocusDeferred() {
        restoreFocus();
    }

    public boolean isInFullscreen() {
        return inFullscreen;
    }

    private void enterFullscreenView() {
        // A view cannot be added while it still has a parent, so it is detached first; example: at
        // child index 2, index 2 is stored and used again on exit.
        if (playerParent != null) {
            playerParams = playerView.getLayoutParams();
            playerIndex = playerParent.indexOfChild(playerView);
            playerParent.removeView(playerView);
        }
        // The black full-size container is added to the Activity's content frame, so it covers the
        // rest of the layout.
        fullscreenContainer = new FrameLayout(playerView.getContext());
        fullscreenContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenContainer.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playerView.setLayoutParams(params);
        fullscreenContainer.addView(playerView);
        ((ViewGroup) ((Activity) playerView.getContext()).findViewById(android.R.id.content)).addView(fullscreenContainer);
    }

    /**
     * Reverses enterFullscreenView, putting the view back at its old index with its old layout
     * params; if no parent was stored, the view stays detached.
     */
    private void exitFullscreenView() {
        if (fullscreenContainer != null) {
            ((ViewGroup) ((Activity) playerView.getContext()).findViewById(android.R.id.content)).removeView(fullscreenContainer);
            fullscreenContainer.removeView(playerView);
        }
        if (playerParent != null) {
            playerView.setLayoutParams(playerParams);
            playerParent.addView(playerView, playerIndex);
        }
        // A null container marks that no fullscreen overlay is present.
        fullscreenContainer = null;
    }

    /**
     * Returns null while not in fullscreen.
     */
    public FrameLayout getFullscreenContainer() {
        return fullscreenContainer;
    }

    // ================= INTERFACE =================

    public interface PlayerListener {
        /**
         * channelLabel receives the controller's getQuality() value when playback starts.
         */
        void onPlaybackStarted(Channel channel, String channelLabel);
        void onMessage(String title, String message);
        void onError(String error);
        void onStopped(String reason);
        void onRetry();
        void onFullscreenRequested();
        void onFullscreenExited();
        /**
         * Called on entering and leaving fullscreen, not when toggleZoom runs.
         */
        void onZoomChanged(boolean zoomed);
    }

}
