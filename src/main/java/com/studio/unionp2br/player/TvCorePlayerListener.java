/*
 * Listens to ExoPlayer events for one TvCorePlayer and turns them into loading-bar updates,
 * reconnect attempts and error reports, reaching the owner only through its static invoke*
 * bridges. A failure to connect to the engine's local endpoint is retried while retryCount stays
 * below 3, and after that it is handled like any other playback error. The first rendered frame
 * resets the counter and signals readiness.
 */
package com.studio.unionp2br.player;

import app.channel.list.ErrorCallback;

import android.view.View;
import android.widget.Toast;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.HttpDataSource;

import java.net.ConnectException;

class TvCorePlayerListener implements Player.Listener {
    final TvCorePlayer owner;
    public TvCorePlayerListener(TvCorePlayer owner) { this.owner = owner; }

    public static void invokeShowReconnecting(TvCorePlayerListener listener) { listener.showReconnecting(); }
    public static void invokeReplayChannel(TvCorePlayerListener listener) { listener.replayChannel(); }
    public static void invokeNotifyErrorListener(TvCorePlayerListener listener) { listener.notifyErrorListener(); }
    public static void invokeShowPlaybackError(TvCorePlayerListener listener) { listener.showPlaybackError(); }

    private void showReconnecting() {
        if (TvCorePlayer.invokeGetUiCallback(owner) != null) {
            TvCorePlayer.invokeGetUiCallback(owner).showReconnecting();
        } else {
            Toast.makeText(TvCorePlayer.invokeGetContext(owner), "Reconectando... (" + TvCorePlayer.invokeGetRetryCount(owner) + "/3)", Toast.LENGTH_SHORT).show();
        }
    }
    private void replayChannel() {
        if (TvCorePlayer.invokeGetCurrentUrl(owner) != null && !TvCorePlayer.invokeIsReleased(owner)) {
            TvCorePlayer.invokePlayChannel(owner, TvCorePlayer.invokeGetCurrentUrl(owner));
        }
    }
    private void showPlaybackError() {
        if (TvCorePlayer.invokeGetUiCallback(owner) != null) {
            TvCorePlayer.invokeGetUiCallback(owner).showChannelOffline(TvCorePlayer.invokeGetChannelName(owner));
        } else {
            Toast.makeText(TvCorePlayer.invokeGetContext(owner), "Erro na reprodução. Tente outro canal.", Toast.LENGTH_SHORT).show();
        }
    }
    private void notifyErrorListener() { ((ErrorCallback) TvCorePlayer.invokeGetErrorListener(owner)).onError(); }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        // Loading changes are ignored while the owner's loading flag is set, which startStream
        // sets and only stopPlayback or release clears.
        if (TvCorePlayer.invokeIsLoading(owner) || TvCorePlayer.invokeIsReleased(owner)) return;
        TvCorePlayer.invokeGetMainHandler(owner).post(() -> {
            if (TvCorePlayer.invokeGetLoadingBar(owner) != null) {
                TvCorePlayer.invokeGetLoadingBar(owner).setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        TvCorePlayer.invokeSetPlaying(owner, false);
        // Only a refused connection to the engine's local endpoint is retryable; the player's
        // message is a generic "Source error", so the HTTP source's cause tells it. For example,
        // counts 1 and 2 show "reconnecting" (code 0) and replay after 2 s (code 1) unless an init
        // is running, while count 3 falls through to the general error path.
        if (error.getCause() instanceof HttpDataSource.HttpDataSourceException && error.getCause().getCause() instanceof ConnectException) {
            TvCorePlayer.invokeSetRetryCount(owner, TvCorePlayer.invokeGetRetryCount(owner) + 1);
            if (TvCorePlayer.invokeGetRetryCount(owner) < 3) {
                TvCorePlayer.invokeGetMainHandler(owner).post(new CorePlayerTimerAction(this, 0));
                if (!TvCorePlayer.invokeGetInitInProgress(owner).get()) {
                    TvCorePlayer.invokeGetMainHandler(owner).postDelayed(new CorePlayerTimerAction(this, 1), 2000L);
                }
                return;
            }
        }
        // The general path shows the playback error (code 2) and, if a listener exists, notifies
        // it (code 3).
        TvCorePlayer.invokeGetMainHandler(owner).post(new CorePlayerTimerAction(this, 2));
        if (TvCorePlayer.invokeGetErrorListener(owner) != null) {
            TvCorePlayer.invokeGetMainHandler(owner).post(new CorePlayerTimerAction(this, 3));
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        // A visible frame proves the stream works, so the retry count restarts and the time opens
        // shouldAuthenticate's 10 s window.
        TvCorePlayer.invokeSetRetryCount(owner, 0);
        TvCorePlayer.invokeSetLastPlaybackTime(owner, System.currentTimeMillis());
        TvCorePlayer.invokeNotifyPlaybackReady(owner);
    }
}
