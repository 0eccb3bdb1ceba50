/*
 * Runnable that holds a TvCorePlayer, a string and an op code, so one static player call can run
 * later on whichever thread runs it.
 */
package app.channel.list;

import com.studio.unionp2br.player.TvCorePlayer;

public final class TvCoreCommand implements Runnable {
  public final int op;
  public final TvCorePlayer player;
  public final String text;

  public TvCoreCommand(TvCorePlayer tvCorePlayer, String str, int i) {
    this.op = i;
    this.player = tvCorePlayer;
    this.text = str;
  }

  @Override
  public final void run() {
    // Ops 0, 1 and 2 each pick their own static method, and any other value falls to
    // invokePlayIfEngineReady. Every branch passes the player and the text.
    switch (this.op) {
      case 0:
        TvCorePlayer.invokeRetryPlayAfterInit(this.player, this.text);
        return;
      case 1:
        TvCorePlayer.invokePlayIfNotReleased(this.player, this.text);
        return;
      case 2:
        TvCorePlayer.invokeStartStream(this.player, this.text);
        return;
      default:
        TvCorePlayer.invokePlayIfEngineReady(this.player, this.text);
        return;
    }
  }
}
