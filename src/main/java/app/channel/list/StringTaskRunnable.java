/*
 * Runnable that forwards one media URL to a TvCarPlayer static entry point chosen by type. A type
 * of 0 handles a stop, 1 prepared, 2 inited, and any other value plays the URL. All three fields
 * are fixed at construction.
 */
package app.channel.list;

import com.studio.unionp2br.player.TvCarPlayer;

public final class StringTaskRunnable implements Runnable {
    public StringTaskRunnable(TvCarPlayer player, String mediaUrl, int type) {
       this.type = type;
       this.player = player;
       this.mediaUrl = mediaUrl;
    }

    @Override
    public final void run() {
       switch(type) {
       case 0:
          TvCarPlayer.invokeHandleStopMessage(player, mediaUrl);
          break;
       case 1:
           TvCarPlayer.invokeHandlePrepared(player, mediaUrl);
           break;
       case 2:
         TvCarPlayer.invokeHandleInited(player, mediaUrl);
         break;
       default:
           TvCarPlayer.invokePlayUrl(player, mediaUrl);
       }

    }

    public final String mediaUrl;
    public final int type;
    public final TvCarPlayer player;

}
