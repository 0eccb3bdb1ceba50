/*
 * Lets one listener class serve eight player controls. Each control gets its own instance with an
 * index, and onClick passes the player and the clicked view to the matching static bridge on
 * TvCarPlayer.
 */
package app.channel.list;

import android.view.View;

import com.studio.unionp2br.player.TvCarPlayer;

/**
 * The VOD player's click handlers, by index: 0 centre play/pause, 1 back, 2 zoom, 3 episodes,
 * 4 audio/subtitles, 5 next episode, 6 the video surface, 7 the controls container.
 */
public final class IndexedClickListener implements View.OnClickListener {
    /**
     * Every control's listener holds the same player instance it forwards to.
     */
    public final TvCarPlayer player;
    public final int index;

    public IndexedClickListener(TvCarPlayer player, int index) {
        this.player = player;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        // An index outside 0 to 7 matches no case, so that click does nothing.
        switch (index) {
            case 0: TvCarPlayer.invokeOnPauseCenterClicked(player, view); break;
            case 1: TvCarPlayer.invokeOnBackClicked(player, view); break;
            case 2: TvCarPlayer.invokeOnZoomClicked(player, view); break;
            case 3: TvCarPlayer.invokeOnEpisodesClicked(player, view); break;
            case 4: TvCarPlayer.invokeOnAudioSubtitleClicked(player, view); break;
            case 5: TvCarPlayer.invokeOnNextEpisodeClicked(player, view); break;
            case 6: TvCarPlayer.invokeOnPlayerViewClicked(player, view); break;
            case 7: TvCarPlayer.invokeOnControlsContainerClicked(player, view); break;
        }
    }
}
