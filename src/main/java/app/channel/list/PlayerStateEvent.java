/*
 * Listener event that carries a SimpleBasePlayer.State snapshot and an integer selector. One
 * instance can be given to a ListenerSet and invoked once per registered listener with the same
 * state. Each invoke tells the listener one part of the state, chosen by the selector, in the
 * order SimpleBasePlayer reports state changes.
 */
package app.channel.list;

import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;

public final class PlayerStateEvent implements ListenerSet.Event {
  public final int eventType;
  public final SimpleBasePlayer.State state;

  /**
   * The selector comes second in the constructor but is stored first. Values 0 to 25 each pick a
   * different listener call.
   */
  public PlayerStateEvent(SimpleBasePlayer.State state, int eventType) {
    this.eventType = eventType;
    this.state = state;
  }

  @Override
  public final void invoke(Object eventListener) {
    // Registered listeners must implement Player.Listener, or this cast throws ClassCastException.
    Player.Listener listener = (Player.Listener) eventListener;
    // Every listener in one dispatch sees the same selector and state. Any selector outside 0 to
    // 25, including negatives, falls to the default branch and reports the available commands.
    switch (this.eventType) {
      case 0:
        listener.onPlayerErrorChanged(state.playerError);
        break;
      case 1:
        listener.onPlayerError(state.playerError);
        break;
      case 2:
        listener.onTrackSelectionParametersChanged(state.trackSelectionParameters);
        break;
      case 3:
        listener.onTracksChanged(state.currentTracks);
        break;
      case 4:
        listener.onMediaMetadataChanged(state.currentMetadata);
        break;
      case 5:
        listener.onLoadingChanged(state.isLoading);
        listener.onIsLoadingChanged(state.isLoading);
        break;
      case 6:
        listener.onPlayerStateChanged(state.playWhenReady, state.playbackState);
        break;
      case 7:
        listener.onPlaybackStateChanged(state.playbackState);
        break;
      case 8:
        listener.onPlayWhenReadyChanged(state.playWhenReady, state.playWhenReadyChangeReason);
        break;
      case 9:
        listener.onPlaybackSuppressionReasonChanged(state.playbackSuppressionReason);
        break;
      case 10:
        listener.onIsPlayingChanged(state.playWhenReady && state.playbackState == Player.STATE_READY
            && state.playbackSuppressionReason == Player.PLAYBACK_SUPPRESSION_REASON_NONE);
        break;
      case 11:
        listener.onPlaybackParametersChanged(state.playbackParameters);
        break;
      case 12:
        listener.onRepeatModeChanged(state.repeatMode);
        break;
      case 13:
        listener.onShuffleModeEnabledChanged(state.shuffleModeEnabled);
        break;
      case 14:
        listener.onSeekBackIncrementChanged(state.seekBackIncrementMs);
        break;
      case 15:
        listener.onSeekForwardIncrementChanged(state.seekForwardIncrementMs);
        break;
      case 16:
        listener.onMaxSeekToPreviousPositionChanged(state.maxSeekToPreviousPositionMs);
        break;
      case 17:
        listener.onAudioAttributesChanged(state.audioAttributes);
        break;
      case 18:
        listener.onVideoSizeChanged(state.videoSize);
        break;
      case 19:
        listener.onDeviceInfoChanged(state.deviceInfo);
        break;
      case 20:
        listener.onPlaylistMetadataChanged(state.playlistMetadata);
        break;
      case 21:
        listener.onSurfaceSizeChanged(state.surfaceSize.getWidth(), state.surfaceSize.getHeight());
        break;
      case 22:
        listener.onVolumeChanged(state.volume);
        break;
      case 23:
        listener.onDeviceVolumeChanged(state.deviceVolume, state.isDeviceMuted);
        break;
      case 24:
        listener.onCues(state.currentCues.cues);
        listener.onCues(state.currentCues);
        break;
      case 25:
        listener.onMetadata(state.timedMetadata);
        break;
      default:
        listener.onAvailableCommandsChanged(state.availableCommands);
        break;
    }
  }
}
