/*
 * Process-wide holder of playback state. Player state, channel, title, quality and buffering live
 * in atomic fields, and each setter swaps in the new value with getAndSet and acts only when it
 * differs from the old one. A change notifies every registered listener and is usually written to
 * SharedPreferences; play time, buffering and error counts accumulate alongside. Nothing is
 * persisted or restored until setPreferences is called.
 */
package app.channel.list;

import android.content.SharedPreferences;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class PlayerStateManager {
    
    /**
     * Volatile so that the double-checked locking in getInstance cannot hand another thread a
     * reference to a partly constructed object.
     */
    private static volatile PlayerStateManager instance;
    private static final Object LOCK = new Object();
    
    private final AtomicReference<PlayerState> playerState = new AtomicReference<>(PlayerState.IDLE);
    private final AtomicReference<Object> mode = new AtomicReference<>();
    private final AtomicReference<Channel> channel = new AtomicReference<>();
    private final AtomicReference<String> title = new AtomicReference<>();
    private final AtomicReference<String> quality = new AtomicReference<>();
    private final AtomicReference<String> url = new AtomicReference<>();
    private final AtomicBoolean isPrepared = new AtomicBoolean(false);
    private final AtomicBoolean isBuffering = new AtomicBoolean(false);
    
    /**
     * Wall-clock start, in milliseconds, of the current playing stretch or session. A value of 0
     * means none yet (stop sets it back to 0), and the play-time code adds nothing while it is 0.
     */
    private volatile long playStartTime = 0;
    /**
     * Accumulated milliseconds of playing across sessions. resetSession only adds the stretch it
     * cuts short, and it is both persisted and restored.
     */
    private volatile long playTime = 0;
    private volatile int bufferingCount = 0;
    private volatile int errorCount = 0;
    
    /**
     * Listeners are keyed by caller-chosen strings. Adding under an existing key replaces that
     * listener, and removeListener needs the same key.
     */
    private final ConcurrentHashMap<String, Listener> listeners = new ConcurrentHashMap<>();
    /**
     * Null until setPreferences is called; savePreferences and restorePreferences return at once
     * while it is null.
     */
    private SharedPreferences preferences;
    
    /**
     * The constant names are what gets persisted and then parsed back with valueOf. Renaming a
     * constant makes an older saved value fail to restore and fall back to IDLE. IDLE and STOPPED
     * carry the same icon and label.
     */
    public enum PlayerState {
        IDLE("\u23f9\ufe0f", "Parado"),
        LOADING("\u23f3", "Carregando"),
        BUFFERING("\ud83d\udd04", "Buffering"),
        PLAYING("\u25b6\ufe0f", "Reproduzindo"),
        PAUSED("\u23f8\ufe0f", "Pausado"),
        ERROR("\u274c", "Erro"),
        STOPPED("\u23f9\ufe0f", "Parado");
        private final String icon;
        private final String label;
        PlayerState(String icon, String label) {
            this.icon = icon;
            this.label = label;
        }

    }
    
    /**
     * Immutable snapshot assembled by getStats. The session duration is not stored; it is
     * recomputed from startTime on each call.
     */
    public static class PlaybackStats {
        public final long totalPlayTime;
        public final int bufferingCount;
        public final int errorCount;
        public final long startTime;
        public final String channelName;
        public final String quality;
        public final PlayerState state;
        public final Object mode;
        public PlaybackStats(long totalPlayTime, int bufferingCount, int errorCount,
                long startTime, String channelName, String quality, 
                PlayerState state, Object mode) {
            this.totalPlayTime = totalPlayTime;
            this.bufferingCount = bufferingCount;
            this.errorCount = errorCount;
            this.startTime = startTime;
            this.channelName = channelName;
            this.quality = quality;
            this.state = state;
            this.mode = mode;
        }
        /**
         * Measured against the current clock, so the result grows between calls: a startTime 5000
         * ms ago gives 5000. With a startTime of 0 it returns the whole epoch time.
         */
        public long getSessionDuration() {
            return System.currentTimeMillis() - startTime;
        }
        @Override
        public String toString() {
            return String.format("PlaybackStats{time=%dms, buffering=%d, errors=%d, session=%dms}",
                    totalPlayTime, bufferingCount, errorCount, getSessionDuration());
        }
    }
    
    /**
     * Callbacks run synchronously on whichever thread called the setter, after the new value is
     * already stored. Any exception a callback throws is discarded.
     */
    public interface Listener {
        void onStateChanged(PlayerState oldState, PlayerState newState);
        void onQualityChanged(String oldQuality, String newQuality);
        void onError(String error);
        void onBufferingChanged(boolean isBuffering);
        void onTitleChanged(String oldTitle, String newTitle);
        void onChannelChanged(Channel oldChannel, Channel newChannel);
        void onStatsUpdated(PlaybackStats stats);
    }

    private PlayerStateManager() {}
    
    public static PlayerStateManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new PlayerStateManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Restoring happens at once and sets fields directly, so listeners are not told about the
     * restored values.
     */
    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
        restorePreferences();
    }
    /**
     * Side effects run only on an actual transition. updatePlayTime goes first, and because
     * getAndSet has already stored the new state, the stats it sends carry the new state. State
     * listeners are told next, and the state is saved last.
     */
    public void setState(PlayerState newState) {
        PlayerState oldState = playerState.getAndSet(newState);
        if (oldState != newState) {
            Objects.toString(oldState);
            Objects.toString(newState);
            updatePlayTime(oldState, newState);
            notifyStateChanged(oldState, newState);
            savePreferences();
        }
    }
    /**
     * A change is detected by reference, but the session resets only when a non-null channel
     * arrives with no previous channel or with a different id. Switching to another object with
     * the same id notifies listeners without resetting. Clearing to null notifies and saves, also
     * without resetting.
     */
    public void setChannel(Channel newChannel) {
        Channel oldChannel = channel.getAndSet(newChannel);
        if (oldChannel != newChannel) {
            if (newChannel != null) {
                newChannel.getName();
            }
            if (oldChannel != null) {
                oldChannel.getName();
            }
            if (newChannel != null && (oldChannel == null || !oldChannel.getId().equals(newChannel.getId()))) {
                resetSession();
            }
            notifyChannelChanged(oldChannel, newChannel);
            savePreferences();
        }
    }
    /**
     * Compared with Objects.equals, so null to null is no change. The title is never written to
     * preferences.
     */
    public void setTitle(String newTitle) {
        String oldTitle = title.getAndSet(newTitle);
        if (!Objects.equals(oldTitle, newTitle)) {
            notifyTitleChanged(oldTitle, newTitle);
        }
    }
    public void setQuality(String newQuality) {
        String oldQuality = quality.getAndSet(newQuality);
        if (!Objects.equals(oldQuality, newQuality)) {
            notifyQualityChanged(oldQuality, newQuality);
            savePreferences();
        }
    }
    /**
     * Only a false-to-true transition counts as a buffering event, so the sequence true, true,
     * false, true counts 2. Buffering changes are notified but not saved.
     */
    public void setBuffering(boolean buffering) {
        boolean oldBuffering = isBuffering.getAndSet(buffering);
        if (oldBuffering != buffering) {
            if (buffering) {
                bufferingCount++;
            }
            notifyBuffering(buffering);
        }
    }
    /**
     * Every call counts, even one repeating the same message, and the new count is saved.
     */
    public void onError(String error) {
        errorCount++;
        notifyError(error);
        savePreferences();
    }
    /**
     * Restarts the session clock and zeroes both counters but keeps the total play time, to which
     * a playing stretch cut short here is added first. It neither notifies listeners nor saves.
     */
    public void resetSession() {
        long now = System.currentTimeMillis();
        if (playStartTime > 0 && playerState.get() == PlayerState.PLAYING) {
            playTime += now - playStartTime;
        }
        playStartTime = now;
        bufferingCount = 0;
        errorCount = 0;
    }
    /**
     * The channel must not be null, because getName is called on it before anything else. The
     * channel, title and quality setters fire their own notifications, and then the state moves to
     * LOADING. resetSession runs last, so the session clock starts after those listeners return.
     */
    public void load(Channel channel, String title, String quality) {
        channel.getName();
        setChannel(channel);
        setTitle(title);
        setQuality(quality);
        setState(PlayerState.LOADING);
        resetSession();
    }
    /**
     * load, keeping the stream URL as well, which getCurrentUrl returns until the next call.
     */
    public void setCurrentMedia(Channel channel, String url, String quality) {
        this.url.set(url);
        load(channel, channel.getName(), quality);
    }
    public String getCurrentUrl() {
        return url.get();
    }
    /**
     * Winds playback down by routing each clear through its setter. Listeners hear each value that
     * actually changes, in the order state, channel, title, quality, buffering.
     */
    public void stop() {
        if (playStartTime > 0 && playerState.get() == PlayerState.PLAYING) {
            long sessionTime = System.currentTimeMillis() - playStartTime;
            playTime += sessionTime;
            // The stretch is counted here, so the move to STOPPED below adds nothing more.
            playStartTime = 0;
        }
        setState(PlayerState.STOPPED);
        setChannel(null);
        setTitle(null);
        setQuality(null);
        setBuffering(false);
    }
    /**
     * Closes a playing stretch and opens a new one. Leaving PLAYING at 25000 ms after it began at
     * 10000 ms adds 15000 to playTime, and entering PLAYING sets the start to now. Stats are sent
     * on every state change, whether or not it involves playing.
     */
    private void updatePlayTime(PlayerState oldState, PlayerState newState) {
        long now = System.currentTimeMillis();
        if (oldState == PlayerState.PLAYING && playStartTime > 0) {
            playTime += (now - playStartTime);
        }
        if (newState == PlayerState.PLAYING) {
            playStartTime = now;
        }
        notifyStatsChanged();
    }
    public void addListener(String key, Listener listener) {
        listeners.put(key, listener);
    }
    public void removeListener(String key) {
        listeners.remove(key);
    }
    public Channel getChannel() {
        return channel.get();
    }
    public String getTitle() {
        return title.get();
    }
    public String getQuality() {
        return quality.get();
    }
    public boolean isPlaying() {
        return playerState.get() == PlayerState.PLAYING;
    }
    /**
     * Each field is read separately without a lock, so under concurrent updates the snapshot can
     * mix values from different moments.
     */
    public PlaybackStats getStats() {
        return new PlaybackStats(
            playTime,
            bufferingCount, errorCount, playStartTime, getChannelName(),
            quality.get(), playerState.get(), mode.get()
        );
    }
    private String getChannelName() {
        Channel current = channel.get();
        return current != null ? current.getName() : null;
    }
    /**
     * Iteration over ConcurrentHashMap values is weakly consistent. A listener added or removed
     * during a notification may or may not be called, and no ConcurrentModificationException is
     * thrown.
     */
    private void notifyStateChanged(PlayerState oldState, PlayerState newState) {
        listeners.values().forEach(listener -> safeNotifyState(oldState, newState, listener));
    }
    private void notifyChannelChanged(Channel oldChannel, Channel newChannel) {
        listeners.values().forEach(listener -> safeNotifyChannel(oldChannel, newChannel, listener));
    }
    private void notifyTitleChanged(String oldTitle, String newTitle) {
        listeners.values().forEach(listener -> safeNotifyTitle(oldTitle, newTitle, listener));
    }
    private void notifyQualityChanged(String oldQuality, String newQuality) {
        listeners.values().forEach(listener -> safeNotifyQuality(oldQuality, newQuality, listener));
    }
    private void notifyBuffering(boolean isBuffering) {
        listeners.values().forEach(listener -> safeNotifyBuffering(isBuffering, listener));
    }
    private void notifyError(String error) {
        listeners.values().forEach(listener -> safeNotifyError(error, listener));
    }
    private void notifyStatsChanged() {
        PlaybackStats stats = getStats();
        listeners.values().forEach(listener -> safeNotifyStats(stats, listener));
    }
    /**
     * Writes every persisted key through one editor and commits with apply, which returns without
     * waiting for the disk. The channel keys are removed when no channel is set, so a later run
     * does not see a stale channel. Any exception is swallowed and not reported.
     */
    private void savePreferences() {
        if (preferences == null) return;
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("player_state", playerState.get().name());
            Object currentMode = mode.get();
            if (currentMode != null) {
                editor.putString("player_mode", currentMode.toString());
            }
            editor.putString("current_quality", quality.get());
            editor.putLong("total_play_time", playTime);
            editor.putInt("buffering_count", bufferingCount);
            editor.putInt("error_count", errorCount);
            Channel current = channel.get();
            if (current != null) {
                editor.putString("current_channel_id", current.getId());
                editor.putString("current_channel_name", current.getName());
            } else {
                editor.remove("current_channel_id");
                editor.remove("current_channel_name");
            }
            editor.apply();
        } catch (Exception e) {
        }
    }
    /**
     * Restores state, quality, play time and counters, but not the channel or title. valueOf runs
     * before the other fields are set. An unknown saved name therefore throws, skips quality and
     * the counters, and the catch leaves the state at IDLE.
     */
    private void restorePreferences() {
        if (preferences == null) return;
        try {
            String state = preferences.getString("player_state", PlayerState.IDLE.name());
            preferences.getString("player_mode", "SMALL");
            playerState.set(PlayerState.valueOf(state));
            quality.set(preferences.getString("current_quality", null));
            playTime = preferences.getLong("total_play_time", 0);
            bufferingCount = preferences.getInt("buffering_count", 0);
            errorCount = preferences.getInt("error_count", 0);
            Objects.toString(playerState.get());
            Objects.toString(mode.get());
        } catch (Exception e) {
            playerState.set(PlayerState.IDLE);
        }
    }
    /**
     * Each listener is wrapped on its own, so an exception from one neither reaches the setter nor
     * stops the remaining listeners. The same pattern repeats for every callback below.
     */
    private static void safeNotifyState(PlayerState oldState, PlayerState newState, Listener listener) {
        try {
            listener.onStateChanged(oldState, newState);
        } catch (Exception e) {
        }
    }
    private static void safeNotifyChannel(Channel oldChannel, Channel newChannel, Listener listener) {
        try {
            listener.onChannelChanged(oldChannel, newChannel);
        } catch (Exception ignored) {}
    }
    private static void safeNotifyQuality(String oldQuality, String newQuality, Listener listener) {
        try {
            listener.onQualityChanged(oldQuality, newQuality);
        } catch (Exception e) {
        }
    }
    private static void safeNotifyTitle(String oldTitle, String newTitle, Listener listener) {
        try {
            listener.onTitleChanged(oldTitle, newTitle);
        } catch (Exception e) {
        }
    }
    private static void safeNotifyBuffering(boolean isBuffering, Listener listener) {
        try {
            listener.onBufferingChanged(isBuffering);
        } catch (Exception e) {
        }
    }
    private static void safeNotifyError(String error, Listener listener) {
        try {
            listener.onError(error);
        } catch (Exception e) {
        }
    }
    private static void safeNotifyStats(PlaybackStats stats, Listener listener) {
        try {
            listener.onStatsUpdated(stats);
        } catch (Exception e) {
        }
    }
    @Override
    public String toString() {
        return String.format("PlayerStateManager{state=%s, mode=%s, channel=%s, quality=%s, playing=%s}",
                playerState.get(), 
                mode.get(), 
                getChannelName(), 
                quality.get(), 
                isPlaying());
    }
}
