/*
 * Receives TVCore engine callbacks for one TvCorePlayer, updates the owner's state and posts
 * follow-up UI actions to its main handler. onInited either completes init or restarts it, and
 * replays a channel that was queued while the engine was down. onStart and onStop track playback
 * and sort stop errnos into login, re-authentication, retry or error-dialog paths. onQuit marks
 * the engine down and schedules recovery. All owner access goes through the static invoke*
 * bridges, and the numbered CorePlayerAction and CorePlayerIndexedAction objects call back into
 * the private handlers here.
 */
package com.studio.unionp2br.player;

import app.channel.list.ErrorCallback;
import app.channel.list.ErrorDialog;

import com.tvbus.engine.TVListener;

import org.json.JSONObject;

class TvCorePlayerHandler implements TVListener {
    final TvCorePlayer owner;
    public TvCorePlayerHandler(TvCorePlayer owner) { this.owner = owner; }

    public static void invokeNotifyEngineError(TvCorePlayerHandler handler) { handler.notifyEngineError(); }
    public static void invokeOnLoadingDone(TvCorePlayerHandler handler) { handler.onLoadingDone(); }
    public static void invokeReplayCurrentChannel(TvCorePlayerHandler handler) { handler.replayCurrentChannel(); }
    public static void invokeReportSdkWarning(TvCorePlayerHandler handler, int errorCode) { handler.reportSdkWarning(errorCode); }
    public static void invokeNotifyStreamFailed(TvCorePlayerHandler handler) { handler.notifyStreamFailed(); }
    public static void invokeNotifyConnectionLost(TvCorePlayerHandler handler) { handler.notifyConnectionLost(); }
    public static void invokeHandleStopError(TvCorePlayerHandler handler, int errno) { handler.handleStopError(errno); }
    public static void invokeShowMultipleLogin(TvCorePlayerHandler handler) { handler.showMultipleLogin(); }
    public static void invokeReportSdkError(TvCorePlayerHandler handler, int errorCode) { handler.reportSdkError(errorCode); }
    public static void invokeReinitEngine(TvCorePlayerHandler handler) { handler.reinitEngine(); }
    public static void invokeOnReconnectRequested(TvCorePlayerHandler handler) { handler.onReconnectRequested(); }
    public static void invokeHandleRetryableError(TvCorePlayerHandler handler, int errorCode) { handler.handleRetryableError(errorCode); }

    /**
     * Nothing happens while an init is already claimed, since initEngine would only return.
     */
    private void reinitEngine() { if (!TvCorePlayer.invokeIsReleased(owner) && !TvCorePlayer.invokeGetInitInProgress(owner).get()) TvCorePlayer.invokeInitEngine(owner); }
    private void onLoadingDone() { if (TvCorePlayer.invokeGetLoadingBar(owner) != null) TvCorePlayer.invokeGetLoadingBar(owner).setVisibility(android.view.View.GONE); TvCorePlayer.invokeNotifyPlaybackReady(owner); }
    /**
     * With no uiCallback set, the dialog shows code -999 with the exception's message appended.
     */
    private void reportInternalError(Exception e) { if (TvCorePlayer.invokeGetUiCallback(owner) != null) TvCorePlayer.invokeGetUiCallback(owner).showConnectionError(); else TvCorePlayer.invokeGetErrorDialog(owner).showErrorWithMessage(-999, "Erro interno do sistema: " + e.getMessage()); }
    private void notifyStreamFailed() { ((ErrorCallback) TvCorePlayer.invokeGetErrorListener(owner)).onError(); }
    private void showMultipleLogin() { if (TvCorePlayer.invokeGetUiCallback(owner) != null) TvCorePlayer.invokeGetUiCallback(owner).showMultipleDevices(); else TvCorePlayer.invokeGetErrorDialog(owner).showMultipleLoginPrompt(); }
    private void reportSdkWarning(int errorCode) { TvCorePlayer.invokeGetErrorDialog(owner).showError(errorCode); }
    private void reportSdkError(int errorCode) { TvCorePlayer.invokeGetErrorDialog(owner).showError(errorCode); }
    private void handleRetryableError(int errorCode) { if (TvCorePlayer.invokeGetUiCallback(owner) != null) TvCorePlayer.invokeGetUiCallback(owner).showChannelOffline(TvCorePlayer.invokeGetChannelName(owner)); else TvCorePlayer.invokeGetErrorDialog(owner).showError(errorCode); }
    private void notifyConnectionLost() { ((ErrorCallback) TvCorePlayer.invokeGetErrorListener(owner)).onError(); }
    private void onReconnectRequested() { if (TvCorePlayer.invokeGetCurrentUrl(owner) != null && !TvCorePlayer.invokeIsReleased(owner)) { if (TvCorePlayer.invokeGetUiCallback(owner) != null) TvCorePlayer.invokeGetUiCallback(owner).showReconnecting(); TvCorePlayer.invokePlayChannel(owner, TvCorePlayer.invokeGetCurrentUrl(owner)); } }
    /**
     * The listed errnos show a connection error through uiCallback when one is set; any other
     * errno, or a missing uiCallback, goes to the dialog's showError.
     */
    private void handleStopError(int errno) {
        if (errno == -100 || errno == -102 || errno == -103 || errno == -110 || errno == -113 || errno == -201) {
            if (TvCorePlayer.invokeGetUiCallback(owner) != null) TvCorePlayer.invokeGetUiCallback(owner).showConnectionError();
            else TvCorePlayer.invokeGetErrorDialog(owner).showError(errno);
        } else TvCorePlayer.invokeGetErrorDialog(owner).showError(errno);
    }
    private void replayCurrentChannel() { TvCorePlayer.invokePlayChannel(owner, TvCorePlayer.invokeGetCurrentUrl(owner)); }
    private void notifyEngineError() { ((ErrorCallback) TvCorePlayer.invokeGetErrorListener(owner)).onError(); }

    @Override
    public void onInited(String status) {
        JSONObject json = null;
        int auth = 0;
        try {
            // A nonzero "auth" field or an unparsable status counts as a failed init. The flag is
            // cleared before restartTvService, because that method refuses to act while it is set.
            json = new JSONObject(status);
            auth = json.optInt("auth");
            if (auth != 0) {
                TvCorePlayer.invokeGetInitInProgress(owner).set(false);
                TvCorePlayer.invokeRestartTvService(owner);
            } else {
                // On success the engine is marked ready, both counters are zeroed and the init
                // slot is freed.
                TvCorePlayer.invokeSetEngineReady(owner, true);
                TvCorePlayer.invokeResetServiceRestarts(owner);
                TvCorePlayer.invokeSetRetryCount(owner, 0);
                TvCorePlayer.invokeGetInitInProgress(owner).set(false);
                // A URL recorded by playChannel while the engine was down, and not yet playing, is
                // replayed 500 ms later (code 3).
                if (TvCorePlayer.invokeGetCurrentUrl(owner) != null && !TvCorePlayer.invokeIsPlaying(owner) && !TvCorePlayer.invokeIsReleased(owner)) {
                    TvCorePlayer.invokeGetMainHandler(owner).postDelayed(new CorePlayerAction(this, 3), 500);
                }
            }
        } catch (Exception ignored) {
            TvCorePlayer.invokeGetInitInProgress(owner).set(false);
            TvCorePlayer.invokeRestartTvService(owner);
        }
    }

    @Override
    public void onStart(String playingInfo) {
        // This marks playback as running and records its time, which opens shouldAuthenticate's 10
        // s window.
        TvCorePlayer.invokeSetPlaying(owner, true);
        TvCorePlayer.invokeSetRetryCount(owner, 0);
        TvCorePlayer.invokeSetLastPlaybackTime(owner, System.currentTimeMillis());
        // Analytics start only when both the channel name and the URL are known, keyed as
        // "channel_<id>".
        if (TvCorePlayer.invokeGetAnalytics(owner) != null && TvCorePlayer.invokeGetChannelName(owner) != null && TvCorePlayer.invokeGetCurrentUrl(owner) != null) {
            TvCorePlayer.invokeGetAnalytics(owner).start("live_tv", TvCorePlayer.invokeBuildChannelKey(owner, TvCorePlayer.invokeGetCurrentUrl(owner)), TvCorePlayer.invokeGetChannelName(owner), "");
        }
        TvCorePlayer.invokeGetMainHandler(owner).post(new CorePlayerAction(this, 0));
    }

    @Override
    public void onStop(String errorInfo) {
        TvCorePlayer.invokeSetPlaying(owner, false);
        int errno;
        JSONObject json;
        try {
            // Any failure to parse errorInfo shows an internal error and notifies the listener
            // (code 2).
            json = new JSONObject(errorInfo);
            errno = json.optInt("errno", 0);
            // The multiple-login check does not return, so later branches still run for the same
            // errno; a requiresLogin errno other than -105, which first tries a silent login below,
            // ends processing here.
            if (ErrorDialog.isMultipleLogin(errno)) { TvCorePlayer.invokeGetMainHandler(owner).post(new CorePlayerAction(this, 5)); }
            if (errno != -105 && ErrorDialog.requiresLogin(errno)) { TvCorePlayer.invokeGetMainHandler(owner).post(new CorePlayerIndexedAction(this, errno, 0)); return; }
            // For -105, a login is attempted if shouldAuthenticate allows it; otherwise the error
            // is shown (index 1).
            if (errno == -105) {
                if (TvCorePlayer.invokeShouldAuthenticate(owner)) TvCorePlayer.invokeLoginWithStoredCredentials(owner);
                else TvCorePlayer.invokeGetMainHandler(owner).post(new CorePlayerIndexedAction(this, errno, 1));
            } else if (errno == -104) {
                // -104 is retried. For example, retryCount 1 or 2 schedules code 7 after 2 s,
                // while going from 2 to 3 skips the replay and posts code 6 if a listener exists.
                TvCorePlayer.invokeSetRetryCount(owner, TvCorePlayer.invokeGetRetryCount(owner) + 1);
                TvCorePlayer.invokeGetMainHandler(owner).post(new CorePlayerIndexedAction(this, errno, 2));
                if (TvCorePlayer.invokeGetRetryCount(owner) < 3) { TvCorePlayer.invokeGetMainHandler(owner).postDelayed(new CorePlayerAction(this, 7), 2000L); return; }
                if (TvCorePlayer.invokeGetErrorListener(owner) != null) TvCorePlayer.invokeGetMainHandler(owner).post(new CorePlayerAction(this, 6));
            } else if (errno != 0) {
                TvCorePlayer.invokeGetMainHandler(owner).post(new CorePlayerIndexedAction(this, errno, 3));
                if (TvCorePlayer.invokeGetErrorListener(owner) != null) TvCorePlayer.invokeGetMainHandler(owner).post(new CorePlayerAction(this, 1));
            }
        } catch (Exception e) { TvCorePlayer.invokeGetMainHandler(owner).post(() -> reportInternalError(e)); if (TvCorePlayer.invokeGetErrorListener(owner) != null) TvCorePlayer.invokeGetMainHandler(owner).post(new CorePlayerAction(this, 2)); }
    }

    @Override
    public void onInfo(String info) {
        try { new JSONObject(info).optInt("download_rate", 0); } catch (Exception ignored) {}
    }

    @Override
    public void onQuit(String errorInfo) {
        // The engine is marked down and the init slot freed, so a new init can run; if a channel
        // is still selected, code 4 is posted after 2 s.
        TvCorePlayer.invokeSetEngineReady(owner, false);
        TvCorePlayer.invokeSetPlaying(owner, false);
        TvCorePlayer.invokeGetInitInProgress(owner).set(false);
        if (!TvCorePlayer.invokeIsReleased(owner) && TvCorePlayer.invokeGetCurrentUrl(owner) != null)
            TvCorePlayer.invokeGetMainHandler(owner).postDelayed(new CorePlayerAction(this, 4), 2000L);
    }

    /**
     * A prepared stream counts as progress, so the retry count restarts at 0.
     */
    @Override
    public void onPrepared(String preparedInfo) { TvCorePlayer.invokeSetRetryCount(owner, 0); }
}
