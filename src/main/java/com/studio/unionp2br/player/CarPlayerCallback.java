/*
 * Passes a track selection on to TvCarPlayer. The index fixed at construction picks the subtitle
 * path for 0 and the audio path for any other value, and run passes the player and the adapter
 * array along.
 */
package com.studio.unionp2br.player;

public final class CarPlayerCallback implements TvCarPlayer.TrackAdapter.OnTrackSelectedListener {
    public final int index;

    public final TvCarPlayer player;

    public final TvCarPlayer.TrackAdapter[] listeners;

    public CarPlayerCallback(TvCarPlayer player,
                             TvCarPlayer.TrackAdapter[] listeners, int index) {
        this.index = index;
        this.player = player;
        this.listeners = listeners;
    }

    @Override
    public final void onTrackSelected(int index) {
        // this.index is the selector from construction; the bare index passed below is the
        // selected track from the parameter.
        switch (this.index) {
            case 0:
                TvCarPlayer.invokeSelectSubtitleTrack(player, listeners, index);
                return;
            default:
                TvCarPlayer.invokeSelectAudioTrack(player, listeners, index);
                return;
        }
    }
}
