/*
 * Binds one player and one op code into a Runnable, so one class stands for twenty different
 * player steps. run switches on op and calls the matching static TvCorePlayer bridge with the
 * player as its only argument. Codes 0 to 19 each have a case; any other value makes run do
 * nothing.
 */
package app.channel.list;

import com.studio.unionp2br.player.TvCorePlayer;

/**
 * Work that TvCorePlayer posts to its main handler: op picks the static bridge on the player that
 * runs.
 */
public final class CorePlayerOpAction implements Runnable {
    public final TvCorePlayer player;
    /**
     * The codes carry meaning only by position: renumbering a case changes which step every poster
     * of that code triggers.
     */
    public final int op;

    public CorePlayerOpAction(TvCorePlayer player, int op) {
        this.player = player;
        this.op = op;
    }

    @Override
    public void run() {
        // Each case makes exactly one call and then breaks, so one task never runs two steps.
        switch (op) {
            case 0: TvCorePlayer.invokeShowPlayerView(player); break;
            case 1: TvCorePlayer.invokeShowInitFailedToast(player); break;
            case 2: TvCorePlayer.invokeStartTvService(player); break;
            case 3: TvCorePlayer.invokeNotifyRestartError(player); break;
            case 4: TvCorePlayer.invokeRetryLoginOnResume(player); break;
            case 5: TvCorePlayer.invokeNotifyAuthError(player); break;
            case 6: TvCorePlayer.invokeHandleMissingCredentials(player); break;
            case 7: TvCorePlayer.invokeNotifyLoginError(player); break;
            case 8: TvCorePlayer.invokeOnReconnected(player); break;
            case 9: TvCorePlayer.invokeHandleAccountNotFound(player); break;
            case 10: TvCorePlayer.invokeHideLoadingBar(player); break;
            case 11: TvCorePlayer.invokeNotifyEngineError(player); break;
            case 12: TvCorePlayer.invokeRetryLogin(player); break;
            case 13: TvCorePlayer.invokeNotifyServiceError(player); break;
            case 14: TvCorePlayer.invokeRetryLoginOnReconnect(player); break;
            case 15: TvCorePlayer.invokeNotifyConnectError(player); break;
            case 16: TvCorePlayer.invokeNotifyPlaybackError(player); break;
            case 17: TvCorePlayer.invokeNotifyStreamError(player); break;
            case 18: TvCorePlayer.invokeRetryInitIfStalled(player); break;
            case 19: TvCorePlayer.invokeInitEngineIfNotReady(player); break;
        }
    }
}
