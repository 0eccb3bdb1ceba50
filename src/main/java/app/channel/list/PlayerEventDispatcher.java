/*
 * Every method has an empty body, so a call returns at once with no effect on the listener, the
 * player or any state, whatever arguments it gets, null included. Each takes the listener first
 * and then the same arguments as the Player.Listener callback it stands for, and no call order is
 * needed.
 */
package app.channel.list;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;

import java.util.List;

/**
 * The default behaviour of each Player.Listener event that the VOD player does not handle itself:
 * its final overrides hand the event here, and, as in Player.Listener, the event is ignored.
 */
public final class PlayerEventDispatcher {
    /**
     * Only the static methods are meant for use; the private constructor blocks instances.
     */
    private PlayerEventDispatcher() {
    }

    public static void dispatchAudioAttributesChanged(Player.Listener listener, AudioAttributes audioAttributes) { }
    public static void dispatchAudioSessionIdChanged(Player.Listener listener, int audioSessionId) { }
    public static void dispatchAvailableCommandsChanged(Player.Listener listener, Player.Commands availableCommands) { }
    /**
     * dispatchCues and dispatchPositionDiscontinuity each come in two overloads, matching
     * Player.Listener's two forms; the compiler picks one by the argument's static type, so a bare
     * null for the cues is ambiguous and must be cast to CueGroup or List.
     */
    public static void dispatchCues(Player.Listener listener, CueGroup cueGroup) { }
    public static void dispatchCues(Player.Listener listener, List<Cue> cues) { }
    public static void dispatchDeviceInfoChanged(Player.Listener listener, DeviceInfo deviceInfo) { }
    public static void dispatchDeviceVolumeChanged(Player.Listener listener, int volume, boolean muted) { }
    /**
     * Player.Events is the set of event kinds the player raised in one batch.
     */
    public static void dispatchEvents(Player.Listener listener, Player player, Player.Events events) { }
    public static void dispatchLoadingChanged(Player.Listener listener, boolean isLoading) { }
    /**
     * Times in these methods are in milliseconds, as Player.Listener gives them.
     */
    public static void dispatchMaxSeekToPreviousPositionChanged(Player.Listener listener, long maxSeekToPreviousPositionMs) { }
    public static void dispatchMediaItemTransition(Player.Listener listener, MediaItem mediaItem, int reason) { }
    public static void dispatchMediaMetadataChanged(Player.Listener listener, MediaMetadata mediaMetadata) { }
    public static void dispatchMetadata(Player.Listener listener, Metadata metadata) { }
    /**
     * The int reason, state and mode arguments take Player's int constants, such as
     * PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST; since nothing checks them, any int is accepted.
     */
    public static void dispatchPlayWhenReadyChanged(Player.Listener listener, boolean playWhenReady, int reason) { }
    public static void dispatchPlaybackParametersChanged(Player.Listener listener, PlaybackParameters playbackParameters) { }
    public static void dispatchPlaybackSuppressionReasonChanged(Player.Listener listener, int playbackSuppressionReason) { }
    public static void dispatchPlayerErrorChanged(Player.Listener listener, PlaybackException error) { }
    /**
     * Takes playWhenReady and the playback state in one call, as the combined Player.Listener
     * callback does.
     */
    public static void dispatchPlayerStateChanged(Player.Listener listener, boolean playWhenReady, int playbackState) { }
    public static void dispatchPlaylistMetadataChanged(Player.Listener listener, MediaMetadata mediaMetadata) { }
    public static void dispatchPositionDiscontinuity(Player.Listener listener, int reason) { }
    public static void dispatchPositionDiscontinuity(Player.Listener listener, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) { }
    public static void dispatchRenderedFirstFrame(Player.Listener listener) { }
    /**
     * repeatMode takes Player.REPEAT_MODE_OFF, REPEAT_MODE_ONE or REPEAT_MODE_ALL.
     */
    public static void dispatchRepeatModeChanged(Player.Listener listener, int repeatMode) { }
    public static void dispatchSeekBackIncrementChanged(Player.Listener listener, long seekBackIncrementMs) { }
    public static void dispatchSeekForwardIncrementChanged(Player.Listener listener, long seekForwardIncrementMs) { }
    public static void dispatchShuffleModeEnabledChanged(Player.Listener listener, boolean shuffleModeEnabled) { }
    public static void dispatchSkipSilenceEnabledChanged(Player.Listener listener, boolean skipSilenceEnabled) { }
    /**
     * Width and height are the surface size in pixels.
     */
    public static void dispatchSurfaceSizeChanged(Player.Listener listener, int width, int height) { }
    /**
     * reason tells why the timeline changed, e.g. Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE.
     */
    public static void dispatchTimelineChanged(Player.Listener listener, Timeline timeline, int reason) { }
    public static void dispatchTrackSelectionParametersChanged(Player.Listener listener, TrackSelectionParameters parameters) { }
    public static void dispatchTracksChanged(Player.Listener listener, Tracks tracks) { }
    public static void dispatchVideoSizeChanged(Player.Listener listener, VideoSize videoSize) { }
    /**
     * volume is the player volume, from 0 for silent to 1 for full.
     */
    public static void dispatchVolumeChanged(Player.Listener listener, float volume) { }
}
