package com.studio.unionp2br.player;

import app.channel.list.DeviceGuard;
import app.channel.list.ErrorDialog;
import app.channel.list.ErrorCallback;
import app.channel.list.PlayerControls;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import app.m3u.player.core.P2P;
import app.m3u.player.core.TVListener;
import app.m3u.player.core.TVService;

import com.studio.unionp2br.ui.activities.LoginActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Owns one ExoPlayer and one P2P engine reference at a time. Its lifecycle runs construct, set the
 * views, restart or playNamedChannel, then stopPlayback or release.
 */
public class P2PPlayer {

    private final Context context;
    private final SharedPreferences prefs;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because engine callbacks and executor threads read it while createExoPlayer and
     * release replace it on other threads.
     */
    private volatile ExoPlayer exoPlayer;
    /**
     * Told when the engine reports a started stream, so a heartbeat runs for the channel that is
     * playing.
     */
    private DeviceGuard.HeartbeatReporter heartbeatReporter;
    private ErrorDialog errorDialog;
    private P2P p2p;
    private PlayerView playerView;
    private TextView statusText;
    private ProgressBar progressBar;
    /**
     * Last requested tvbus URL. The delayed retries, the error dialog's retry and onInited all
     * replay it, and stopPlayback and release clear it to null so those pending replays become
     * no-ops.
     */
    private String currentUrl;
    private String channelName;
    private Window window;
    private View decorView;
    /**
     * True only after onInited reports auth 0; onQuit and release clear it, and playChannel defers
     * until it is set.
     */
    private volatile boolean tvReady = false;
    private volatile boolean playing = false;
    /**
     * False until the first playChannel runs its posted block; until then onIsLoadingChanged
     * drives the progress bar.
     */
    private volatile boolean started = false;
    private volatile boolean fullscreen = false;
    private volatile boolean released = false;
    /**
     * Counts initP2P failures; scheduleRetry allows three delayed attempts before it restarts the
     * service and resets this to zero.
     */
    private volatile int initRetries = 0;
    private volatile int authAttempts = 0;
    /**
     * Consecutive stream errors, shared by the ExoPlayer error path and the -104 engine stop path.
     * The first frame, onStart, onPrepared and onInited all reset it to zero.
     */
    private volatile int errorRetries = 0;
    /**
     * Zero until the first login attempt, so the 30-second gap in canAttemptAuth is always
     * satisfied the first time.
     */
    private volatile long lastAuthTime = 0;
    private volatile long lastStartTime = 0;
    /**
     * While true, canAttemptAuth refuses login for 10 seconds after the last stream start.
     */
    private final java.util.concurrent.atomic.AtomicBoolean initialPhase = new java.util.concurrent.atomic.AtomicBoolean(true);
    /**
     * Lets only one login request run at a time; reauthenticate claims it with compareAndSet.
     */
    private final java.util.concurrent.atomic.AtomicBoolean authInProgress = new java.util.concurrent.atomic.AtomicBoolean(false);
    /**
     * Used only by isStreaming and stopPlayback. The other paths read and write the flags without
     * this lock and rely on volatile visibility.
     */
    private final Object stateLock = new Object();
    private PlayerCallback callback;
    private PlayerControls retryHandler;
    private ScreenMode screenMode = ScreenMode.SMALL;

    /**
     * Creates the heartbeat reporter with its own single-thread scheduler and wires the error
     * dialog back to this player. The engine is not touched until restart or a play request.
     */
    public P2PPlayer(Context ctx, SharedPreferences prefs, ExecutorService executorService) {
        this.context = ctx;
        this.prefs = prefs;
        this.executor = executorService;
        this.released = false;
        // The scheduled pool created here is held only by the reporter; this class never shuts it
        // down.
        this.heartbeatReporter = new DeviceGuard.HeartbeatReporter(ctx, executor, java.util.concurrent.Executors.newScheduledThreadPool(1));
        this.errorDialog = new ErrorDialog(ctx, prefs);

        setupErrorListener();
    }

    /**
     * Decides whether a new login may start. For example, with authAttempts 1 and the last attempt
     * 20 s ago it returns false; at 31 s it returns true; at 2 attempts it stays false until a
     * successful login resets the count.
     */
    private boolean canAttemptAuth() {
        long now = System.currentTimeMillis();
        // lastStartTime is 0 before any stream has started, so this guard only applies once
        // something has actually played.
        if (initialPhase.get() && now - lastStartTime < 10000L) return false;
        if (!authInProgress.get() && authAttempts < 2 && now - lastAuthTime > 30000L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called from listener threads, so the view changes are posted to the main looper. Only the
     * player view is guarded by released; the status text is shown regardless.
     */
    private void showVideo() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerView != null && !released) {
                    playerView.setVisibility(View.VISIBLE);
                    playerView.requestLayout();
                    playerView.invalidate();
                }
                if (statusText != null) statusText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fit mode keeps the whole frame visible with letterboxing. The controller is turned off
     * because the player exposes no on-screen controls.
     */
    private void styleVideoView() {
        if (this.playerView != null) {
            this.playerView.setBackgroundColor(Color.BLACK);
            this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            this.playerView.setUseController(false);
            this.playerView.setVisibility(View.VISIBLE);
            this.playerView.requestLayout();
            this.playerView.invalidate();
        }
    }

    private String buildChannelKey(String tvbusUrl) {
        if (tvbusUrl == null || !tvbusUrl.startsWith("tvbus://")) return "unknown_channel";
        try {
            return "channel_" + tvbusUrl.replace("tvbus://", "");
        } catch (Exception unused) {
            return "unknown_channel";
        }
    }

    /**
     * Needs a player view and an unreleased instance; without them nothing is built and exoPlayer
     * keeps its old value. Any previous player is released first so only one decoder is attached.
     * If building fails, exoPlayer is left null, which playChannel reports through the callback.
     */
    private void createExoPlayer() {
        if (this.playerView != null && !released) {
            try {
                if (exoPlayer != null) {
                    exoPlayer.release();
                    exoPlayer = null;
                }
                exoPlayer = new ExoPlayer.Builder(context).build();
                playerView.setPlayer(exoPlayer);
                styleVideoView();
                exoPlayer.addListener(new Player.Listener() {
                    @Override
                    public void onIsLoadingChanged(boolean isLoading) {
                        if (!started && !released) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressBar != null) progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                                }
                            });
                            return;
                        }
                    }

                    @Override
                    public void onPlayerError(PlaybackException error) {
                        playing = false;
                        // The local P2P stream endpoint is not reachable yet: the player's message
                        // is a generic "Source error", so the HTTP source's cause tells it
                        if (error.getCause() instanceof HttpDataSource.HttpDataSourceException && error.getCause().getCause() instanceof java.net.ConnectException) {
                            // Refused connections to the local endpoint retry with a 2 s delay
                            // while the count stays below 5. For example, errors 1 through 4 each
                            // retry, and the fifth falls through to the offline banner and the
                            // callback.
                            errorRetries++;
                            if (errorRetries < 5) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (retryHandler != null) {
                                            retryHandler.showReconnecting();
                                        } else {
                                            Toast.makeText(context, "Reconectando... (" + errorRetries + "/5)", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads currentUrl when the delay fires, so a stopPlayback
                                        // in between turns this into a no-op.
                                        if (currentUrl != null && !released) playChannel(currentUrl);
                                    }
                                }, 2000L);
                                return;
                            }
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (retryHandler != null) {
                                    retryHandler.showChannelOffline(channelName);
                                } else {
                                    Toast.makeText(context, "Erro na reprodução. Tente outro canal.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // Notifications cast the callback to ErrorCallback, so a registered
                        // PlayerCallback has to implement that interface as well.
                        if (callback != null) mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((ErrorCallback) callback).onError();
                            }
                        });
                    }

                    @Override
                    public void onRenderedFirstFrame() {
                        // A rendered frame proves the stream works, so the error budget is
                        // restored and lastStartTime marks the start used by the initial-phase
                        // login guard.
                        errorRetries = 0;
                        lastStartTime = System.currentTimeMillis();
                        showVideo();
                    }
                });
            } catch (Exception unused) {
                exoPlayer = null;
            }
        }
    }

    /**
     * Builds the ExoPlayer lazily, for example after a failed build or a release followed by
     * restart.
     */
    private void ensurePlayer() {
        if (released) return;
        if (exoPlayer == null) createExoPlayer();
    }

    /**
     * Brings the engine up in a fixed order: native library present, singleton available,
     * credentials complete, engine configured, listener attached, init, then run on the executor
     * and start TVService. Every failure goes to scheduleRetry instead of throwing, and
     * playChannel calls this for each play request made while the engine is not ready.
     */
    private void initP2P() {
        if (released) return;
        // The engine depends on this native library in the app's native library directory; if the
        // file is missing, the method retries later instead of calling into P2P.
        File libFile = new File(context.getApplicationInfo().nativeLibraryDir + "/libm3u.so");
        if (!libFile.exists()) {
            scheduleRetry();
            return;
        }
        try {
            p2p = P2P.getInstance();
            if (p2p == null) {
                scheduleRetry();
                return;
            }
        } catch (Exception | LinkageError unused) {
            scheduleRetry();
            return;
        }
        // Missing keys come back as empty strings, so the checks below test for emptiness rather
        // than null.
        String authUrlSdk = prefs.getString("auth_url_sdk", "");
        String username = prefs.getString("username", "");
        String password = prefs.getString("password", "");
        String domainSuffix = prefs.getString("domain_suffix", "");
        String mkBroker = prefs.getString("mk_broker", "");
        // Only the URL, username and password are required; the domain suffix and broker are
        // applied only when they are present.
        if (authUrlSdk.isEmpty() || username.isEmpty() || password.isEmpty()) {
            // Fall back to the older auth URL key when the SDK one is missing
            if (authUrlSdk.isEmpty()) {
                String oldAuthUrl = prefs.getString("auth_url", "");
                if (!oldAuthUrl.isEmpty()) {
                    // Copies the legacy value into the SDK key and persists it, so reauthenticate,
                    // which reads only auth_url_sdk, finds it on later calls.
                    prefs.edit().putString("auth_url_sdk", oldAuthUrl).apply();
                    authUrlSdk = oldAuthUrl;
                }
            }
            if (authUrlSdk.isEmpty() || username.isEmpty() || password.isEmpty()) {
                scheduleRetry();
                return;
            }
        }
        try {
            p2p.setAuthUrl(authUrlSdk);
            p2p.setUsername(username);
            p2p.setPassword(password);
            if (!domainSuffix.isEmpty()) p2p.setDomainSuffix(domainSuffix);
            if (!mkBroker.isEmpty()) p2p.setMKBroker(mkBroker);
            // This port must match the local URL given to ExoPlayer in playChannel and the address
            // matched in onPlayerError.
            p2p.setPlayPort(8902);
            p2p.setServPort(0);
            p2p.setRunningMode(1);
            p2p.setTVListener(new TVListener() {
                @Override
                public void onInited(String json) {
                    try {
                        JSONObject state = new JSONObject(json);
                        // A missing "auth" field defaults to -999, so only an explicit 0 counts as
                        // ready; anything else, including unparsable JSON, goes to scheduleRetry.
                        if (state.optInt("auth", -999) == 0) {
                            tvReady = true;
                            initRetries = 0;
                            errorRetries = 0;
                            // Resumes a channel requested before the engine was ready; playChannel
                            // stored it in currentUrl before calling initP2P.
                            if (currentUrl != null && !playing && !released) playChannel(currentUrl);
                        } else {
                            scheduleRetry();
                        }
                    } catch (Exception ignored) {
                        scheduleRetry();
                    }
                }

                @Override
                public void onStart(String json) {
                    // The engine reports the stream has begun. Setting playing, resetting errors
                    // and stamping lastStartTime here also opens the 10-second initial-phase
                    // window in canAttemptAuth.
                    playing = true;
                    errorRetries = 0;
                    lastStartTime = System.currentTimeMillis();
                    if (heartbeatReporter != null && channelName != null && currentUrl != null) {
                        // The heartbeat starts only after playNamedChannel has supplied a channel name; the
                        // id is derived from the URL by buildChannelKey.
                        heartbeatReporter.start("live_tv", buildChannelKey(currentUrl), channelName, "");
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) progressBar.setVisibility(View.GONE);
                            showVideo();
                        }
                    });
                }

                @Override
                public void onStop(String json) {
                    // errno is checked in a fixed order: the multiple-login prompt, then
                    // login-required codes, -105, -104, and finally any other non-zero value. A
                    // missing or zero errno only clears playing.
                    playing = false;
                    try {
                        int errno = new JSONObject(json).optInt("errno", 0);
                        // There is no return after the multiple-login prompt, so the same errno
                        // still runs through the checks below; -105 skips the login-required
                        // dialog so that its silent login below can run.
                        if (ErrorDialog.isMultipleLogin(errno)) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (retryHandler != null) {
                                        retryHandler.showMultipleDevices();
                                    } else {
                                        errorDialog.showMultipleLoginPrompt();
                                    }
                                }
                            });
                        }
                        if (errno != -105 && ErrorDialog.requiresLogin(errno)) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    errorDialog.showError(errno);
                                }
                            });
                            return;
                        }
                        // For -105 the player tries a silent login while canAttemptAuth allows it;
                        // otherwise it shows the error dialog.
                        if (errno == -105) {
                            if (canAttemptAuth()) {
                                reauthenticate();
                                return;
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    errorDialog.showError(errno);
                                }
                            });
                            return;
                        }
                        if (errno == -104) {
                            // Each -104 stop shows the offline banner and, while fewer than 5 have
                            // occurred in a row, replays the current URL after 2 s. On the fifth,
                            // only the callback is notified.
                            errorRetries++;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (retryHandler != null) {
                                        retryHandler.showChannelOffline(channelName);
                                    } else {
                                        errorDialog.showError(errno);
                                    }
                                }
                            });
                            if (errorRetries < 5) {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (currentUrl != null && !released) {
                                            if (retryHandler != null) retryHandler.showReconnecting();
                                            playChannel(currentUrl);
                                        }
                                    }
                                }, 2000L);
                                return;
                            }
                            if (callback != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ErrorCallback) callback).onError();
                                    }
                                });
                                return;
                            }
                            return;
                        }
                        if (errno != 0) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Connection-type errors go to the banner when one is set
                                    if (errno == -100 || errno == -102 || errno == -103 || errno == -110 || errno == -113 || errno == -201) {
                                        if (retryHandler != null) {
                                            retryHandler.showConnectionError();
                                        } else {
                                            errorDialog.showError(errno);
                                        }
                                    } else {
                                        errorDialog.showError(errno);
                                    }
                                }
                            });
                            if (callback != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ErrorCallback) callback).onError();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (retryHandler != null) {
                                    retryHandler.showConnectionError();
                                } else {
                                    errorDialog.showErrorWithMessage(-999, "Erro interno do sistema: " + e.getMessage());
                                }
                            }
                        });
                        if (callback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((ErrorCallback) callback).onError();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onPrepared(String json) {
                    // The engine has prepared the stream, so the retry budget is restored before
                    // playback begins.
                    errorRetries = 0;
                }

                @Override
                public void onInfo(String json) {
                    try {
                        new JSONObject(json).optInt("download_rate", 0);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onQuit(String json) {
                    tvReady = false;
                    playing = false;
                    if (!released) mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!released) initP2P();
                        }
                    }, 1000L);
                }
            });
            // A zero return means init succeeded. run is handed to an executor thread so the
            // calling thread, usually main, is not held by it, and TVService is started alongside.
            if (p2p.init(context) == 0) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            p2p.run();
                        } catch (Exception unused) {
                        }
                    }
                });
                Intent serviceIntent = new Intent(context, TVService.class);
                context.startService(serviceIntent);
                return;
            }
            scheduleRetry();
        } catch (Exception unused) {
            scheduleRetry();
        }
    }

    private void playChannel(final String url) {
        if (released || url == null || url.isEmpty()) return;
        if (!url.startsWith("tvbus://")) {
            return;
        }
        if (p2p == null || !tvReady) {
            currentUrl = url;
            initP2P();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Until the engine is ready, onInited replays the channel instead; a stop or
                    // another channel since then changes currentUrl, and nothing is replayed.
                    if (!released && tvReady && url.equals(currentUrl)) playChannel(url);
                }
            }, 3000L);
            return;
        }
        ensurePlayer();
        if (exoPlayer == null) {
            if (callback != null) mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((ErrorCallback) callback).onError();
                }
            });
            return;
        }
        try {
            // Asking for the channel that is already playing only makes the video visible again,
            // without restarting the stream.
            if (currentUrl != null && currentUrl.equals(url) && playing) {
                showVideo();
                return;
            }
            // The old engine stream is stopped here, before the posted block starts the new one,
            // so the two never overlap.
            if (p2p != null) p2p.stop();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-checked on the main thread because release may have run between posting
                    // and execution.
                    if (released || exoPlayer == null) return;
                    try {
                        exoPlayer.stop();
                        exoPlayer.clearMediaItems();
                        started = true;
                        // currentUrl changes only here, on the main thread, once the switch is
                        // actually under way.
                        currentUrl = url;
                        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
                        if (p2p != null) p2p.start(url);
                        // The P2P engine serves the stream locally on the play port
                        exoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse("http://127.0.0.1:8902/mpegts_live")));
                        exoPlayer.prepare();
                        exoPlayer.play();
                        playing = true;
                        initRetries = 0;
                        // Each new channel drops back to the small layout.
                        if (screenMode != ScreenMode.SMALL) setScreenMode(ScreenMode.SMALL);
                    } catch (Exception e) {
                        playing = false;
                        if (callback != null) ((ErrorCallback) callback).onError();
                    }
                }
            });
        } catch (Exception unused) {
            playing = false;
            if (callback != null) mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((ErrorCallback) callback).onError();
                }
            });
        }
    }

    /**
     * Logs in again by posting the saved username and password to auth_url_sdk. On success it
     * stores the returned service and key values and starts the engine again. It allows at most
     * two attempts, the second 3 s after a failed first; a new login waits 30 s from the last, with
     * only one request in flight at a time.
     */
    private void reauthenticate() {
        if (!canAttemptAuth()) {
            if (callback != null) mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((ErrorCallback) callback).onError();
                }
            });
            return;
        }
        // compareAndSet lets exactly one caller through when two stop events race here.
        if (!authInProgress.compareAndSet(false, true)) return;
        authAttempts++;
        lastAuthTime = System.currentTimeMillis();
        final String username = prefs.getString("username", "");
        final String password = prefs.getString("password", "");
        final String authUrlSdk = prefs.getString("auth_url_sdk", "");
        // Without full credentials no request is made. With no token either, the user is sent to
        // the login screen; otherwise only the callback is notified.
        if (username.isEmpty() || password.isEmpty() || authUrlSdk.isEmpty()) {
            String token = prefs.getString("token", "");
            if (token.isEmpty()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Credenciais ausentes. Faça login novamente.", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                });
            } else if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ErrorCallback) callback).onError();
                    }
                });
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(authUrlSdk).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Accept-Language", "en-US,en;q=0.8");
                    conn.setRequestProperty("User-Agent", "Apache-HttpClient/Null (P2PBINSTREAM V1.0; Android 12; Phone)");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    // Form-encoded body, with the username and password URL-encoded as UTF-8.
                    String body = "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&from=android_app";
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(body.getBytes());
                        os.flush();
                    }
                    int code = conn.getResponseCode();
                    StringBuilder response = new StringBuilder();
                    // For 400 and higher the error stream is read, so a JSON error body can still
                    // be parsed for its result and code.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(code >= 400 ? conn.getErrorStream() : conn.getInputStream()))) {
                        while (true) {
                            String line = reader.readLine();
                            if (line == null) {
                                break;
                            }
                            response.append(line);
                        }
                    }
                    conn.disconnect();
                    JSONObject json = new JSONObject(response.toString());
                    if (json.optString("result", "").equals("ok")) {
                        // getJSONObject and getString throw if any field is missing; the catch
                        // below then treats the login as failed and may retry.
                        final JSONObject service = json.getJSONObject("service");
                        final JSONObject keys = json.getJSONObject("keys");
                        SharedPreferences.Editor editor = prefs.edit();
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
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Counters and the in-progress flag are reset on the main thread
                                // just before initP2P, so the engine starts with a full retry
                                // budget.
                                authAttempts = 0;
                                initRetries = 0;
                                errorRetries = 0;
                                authInProgress.set(false);
                                Toast.makeText(context, "Reconectado com sucesso", Toast.LENGTH_SHORT).show();
                                initP2P();
                            }
                        });
                    } else if (json.optInt("code", 0) == -11) {
                        // An account-not-found code on the second attempt clears every saved
                        // preference and opens the login screen. On the first attempt it only
                        // notifies the callback.
                        if (authAttempts >= 2) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "Conta não encontrada. Faça login novamente.", Toast.LENGTH_LONG).show();
                                    SharedPreferences.Editor clearEditor = prefs.edit();
                                    clearEditor.clear();
                                    clearEditor.apply();
                                    Intent loginIntent = new Intent(context, LoginActivity.class);
                                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(loginIntent);
                                }
                            });
                        } else {
                            authInProgress.set(false);
                            if (callback != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ErrorCallback) callback).onError();
                                    }
                                });
                            }
                        }
                    } else if (authAttempts < 2) {
                        // Any other failed response schedules another call after 3 s while fewer
                        // than two attempts have been made.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This login's own second attempt: its claim and time stamp
                                // must not refuse it in canAttemptAuth.
                                authInProgress.set(false);
                                lastAuthTime = 0;
                                reauthenticate();
                            }
                        }, 3000L);
                    } else {
                        authInProgress.set(false);
                        if (callback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((ErrorCallback) callback).onError();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    if (authAttempts < 2) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                authInProgress.set(false);
                                lastAuthTime = 0;
                                reauthenticate();
                            }
                        }, 3000L);
                    } else {
                        authInProgress.set(false);
                        if (callback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((ErrorCallback) callback).onError();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Spaces init attempts 3 s apart. For example, failures 1 to 3 each post one retry; the fourth
     * shows a toast, restarts TVService, resets the count and posts another attempt. While not
     * released, the cycle repeats every four failures.
     */
    private void scheduleRetry() {
        if (released) return;
        if (initRetries < 3) {
            initRetries++;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initP2P();
                }
            }, 3000L);
            return;
        }
        // The toast is posted because this method can run on the executor or engine threads.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(P2PPlayer.this.context, "Falha ao inicializar P2P. Tente outro canal.", Toast.LENGTH_LONG).show();
            }
        });
        try {
            // Restart the TV service and start the init cycle over
            Intent intent = new Intent(context, TVService.class);
            context.stopService(intent);
            context.startService(intent);
            initRetries = 0;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initP2P();
                }
            }, 3000L);
        } catch (Exception unused) {
            if (callback != null) mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((ErrorCallback) callback).onError();
                }
            });
        }
    }

    /**
     * Sticky immersive mode hides the status and navigation bars; they come back briefly on a
     * swipe.
     */
    private void enterFullscreenUi() {
        if (decorView != null) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Routes the dialog's buttons: retry replays the current channel, failure goes to the
     * callback, and dismiss does nothing.
     */
    private void setupErrorListener() {
        errorDialog.setListener(new ErrorDialog.ErrorDialogListener() {
            @Override
            public void onRetry() {
                if (currentUrl != null && !released) playChannel(currentUrl);
            }

            @Override
            public void onLoginAgain() {
                if (callback != null) ((ErrorCallback) callback).onError();
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Keeps the layout flags but drops the hide flags, so the bars show again over a layout that
     * stays the same size.
     */
    private void exitFullscreenUi() {
        if (this.decorView != null) {
            this.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Undoes a previous release so the counters and guards start fresh. If the engine is already
     * ready it returns early; otherwise it starts init and builds the player. setPlayerView should
     * come first, since createExoPlayer does nothing without a view.
     */
    public void restart() {
        if (released) {
            released = false;
            initRetries = 0;
            authAttempts = 0;
            errorRetries = 0;
            authInProgress.set(false);
            initialPhase.set(true);
        }
        if (tvReady) return;
        initP2P();
        createExoPlayer();
    }

    /**
     * Public entry for playing a channel: it stores the name used by the banner and heartbeat,
     * shows it in the status text, then calls playChannel. It touches the views directly, so it
     * should be called on the main thread.
     */
    public void playNamedChannel(String url, String name) {
        channelName = name;
        if (statusText != null) {
            statusText.setText(name);
            statusText.setVisibility(View.VISIBLE);
        }
        playChannel(url);
    }

    /**
     * Idempotent. It frees the player and engine, stops TVService and resets all state. Removing
     * every pending handler message stops delayed retries and replays from firing later. The
     * PlayerControls banner is released and dropped, so it has to be set again after restart.
     */
    public void release() {
        if (released) return;
        released = true;
        if (exoPlayer != null) {
            try {
                exoPlayer.release();
            } catch (Exception ignored) {
            }
            exoPlayer = null;
        }
        if (p2p != null) {
            try {
                p2p.stop();
                // stop comes before quit so the current stream ends before the engine shuts down;
                // a later onQuit callback does not re-init because released is already set.
                p2p.quit();
            } catch (Exception ignored) {
            }
            p2p = null;
        }
        try {
            Intent serviceIntent = new Intent(context, TVService.class);
            context.stopService(serviceIntent);
        } catch (Exception ignored) {
        }
        tvReady = false;
        playing = false;
        started = false;
        authInProgress.set(false);
        initialPhase.set(true);
        initRetries = 0;
        authAttempts = 0;
        currentUrl = null;
        errorRetries = 0;
        lastStartTime = 0;
        lastAuthTime = 0;
        screenMode = ScreenMode.SMALL;
        if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
        if (errorDialog != null) errorDialog.dismissDialog();
        if (retryHandler != null) {
            retryHandler.release();
            retryHandler = null;
        }
    }

    public void setProgressBar(ProgressBar pb) {
        this.progressBar = pb;
    }

    public void setPlayerCallback(PlayerCallback cb) {
        this.callback = cb;
    }

    /**
     * While a banner is set it is shown instead of toasts and some error dialogs.
     */
    public void setRetryHandler(PlayerControls h) {
        this.retryHandler = h;
    }

    /**
     * Does nothing until a player view is set. It updates the flag and system UI for the requested
     * mode, then restyles the view.
     */
    public void setScreenMode(ScreenMode mode) {
        if (playerView == null) return;
        switch (mode) {
            case SMALL: {
                fullscreen = false;
                screenMode = ScreenMode.SMALL;
                exitFullscreenUi();
                break;
            }
            case FULLSCREEN: {
                fullscreen = true;
                screenMode = ScreenMode.FULLSCREEN;
                enterFullscreenUi();
                break;
            }
        }
        styleVideoView();
    }

    /**
     * If a player already exists, it is attached to the new view at once; otherwise
     * createExoPlayer attaches it later.
     */
    public void setPlayerView(PlayerView pv) {
        this.playerView = pv;
        if (pv != null && !released && exoPlayer != null) {
            pv.setPlayer(exoPlayer);
            styleVideoView();
        }
    }

    public void setStatusText(TextView tv) {
        this.statusText = tv;
    }

    /**
     * The decor view is cached here because the fullscreen methods change system UI only through
     * it.
     */
    public void setWindow(Window w) {
        this.window = w;
        this.decorView = w != null ? w.getDecorView() : null;
    }

    /**
     * Reflects the playing flag, which is set when playback is requested and by onStart, and
     * cleared by stops, errors and quits.
     */
    public boolean isStreaming() {
        synchronized (stateLock) {
            return playing && !released;
        }
    }

    /**
     * Stops the engine and player but keeps both alive for the next playNamedChannel. Clearing currentUrl
     * turns pending retries into no-ops, and the layout returns to small.
     */
    public void stopPlayback() {
        synchronized (stateLock) {
            if (released) return;
            if (p2p != null) {
                try {
                    p2p.stop();
                } catch (Exception ignored) {
                }
            }
            if (exoPlayer != null) {
                try {
                    exoPlayer.stop();
                    exoPlayer.clearMediaItems();
                } catch (Exception ignored) {
                }
            }
            playing = false;
            started = false;
            currentUrl = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }
        });
        if (screenMode != ScreenMode.SMALL) setScreenMode(ScreenMode.SMALL);
    }

    /**
     * Only these two modes exist; setScreenMode switches between them.
     */
    public enum ScreenMode {SMALL, FULLSCREEN}

    /**
     * Has no methods of its own; the player delivers errors by casting the registered object to
     * ErrorCallback.
     */
    public interface PlayerCallback {
    }
}
