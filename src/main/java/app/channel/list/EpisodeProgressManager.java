/*
 * Process-wide singleton that stores per-episode playback position, duration, last-watched time
 * and a completed flag in SharedPreferences. Each key is built from the series id and episode
 * number. savePosition throttles writes to one per key every five seconds using an in-memory map,
 * and getProgress bundles the stored values into a ProgressInfo with a percent and a formatted
 * label.
 */
package app.channel.list;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class EpisodeProgressManager {
    private final SharedPreferences durationPrefs;
    private final Map<String, Long> lastSavedTimes;
    private final SharedPreferences progressPrefs;
    private static EpisodeProgressManager instance;

    private EpisodeProgressManager(Context context) {
        lastSavedTimes = new HashMap<>();
        progressPrefs = context.getSharedPreferences(
                "episode_progress", Context.MODE_PRIVATE
        );
        durationPrefs = context.getSharedPreferences(
                "episode_durations", Context.MODE_PRIVATE
        );
    }

    /**
     * Example: 3,725,000 ms gives 3725 s and 62 min, so hours 1, minutes 2, seconds 5 and
     * "1:02:05"; 65,000 ms gives "1:05". Zero or negative input gives "0:00".
     */
    public static String formatTime(long millis) {
        if (millis <= 0L) {
            return "0:00";
        }
        long totalSeconds = millis / 1000L;
        long totalMinutes = totalSeconds / 60L;
        long hours = totalMinutes / 60L;
        long seconds = totalSeconds % 60L;
        long minutes = totalMinutes % 60L;
        if (hours > 0L) {
            return String.format( "%d:%02d:%02d", hours, minutes , seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Example: "abc" and 3 give "abc_ep_3", to which suffixes such as "_position" are appended.
     */
    private String buildKey(String seriesId, int episode) {
        return seriesId + "_ep_" + episode;
    }

    public static synchronized EpisodeProgressManager getInstance(Context context) {
        EpisodeProgressManager episodeProgressManager;
        synchronized (EpisodeProgressManager.class) {
            if (instance == null) {
                // The application context is kept, so the singleton does not hold on to an
                // Activity passed by the first caller.
                instance = new EpisodeProgressManager(context.getApplicationContext());
            }
            episodeProgressManager = instance;
        }
        return episodeProgressManager;
    }

    public ProgressInfo getProgress(String seriesId, int episode) {
        return new ProgressInfo(
                getPosition(seriesId, episode),
                getDuration(seriesId, episode), isCompleted(seriesId, episode)
        );
    }

    /**
     * Returns 0 when nothing has been saved for this episode; getPosition and isCompleted also
     * default to 0 and false.
     */
    public long getDuration(String seriesId, int episode) {
        return progressPrefs.getLong(
                buildKey(seriesId, episode) + "_duration", 0L
        );
    }

    public long getPosition(String seriesId, int episode) {
        return progressPrefs.getLong(
                buildKey(seriesId, episode) + "_position", 0L
        );
    }

    public boolean isCompleted(String seriesId, int episode) {
        return progressPrefs.getBoolean(
                buildKey(seriesId, episode) + "_completed", false
        );
    }

    public void savePosition(String seriesId, int episode, long positionMs, long durationMs) {
        String key = buildKey(seriesId, episode);
        // lastSavedTimes lives only in memory, so the first save for a key after a process start
        // always writes.
        Long lastSaved = lastSavedTimes.get(key);
        long currentTimeMillis = System.currentTimeMillis();
        // Per-key throttle: a save at t=0 writes, one at t=3000 is dropped along with its
        // position, and one at t=5000 writes again.
        if (lastSaved == null
                || currentTimeMillis - lastSaved >= 5000L) {
            SharedPreferences.Editor edit = progressPrefs.edit();
            edit.putLong(key + "_position", positionMs);
            edit.putLong(key + "_duration", durationMs);
            edit.putLong(key + "_last_watched", System.currentTimeMillis());
            // Recomputed on every write, so seeking back below 90% clears the flag. Example:
            // 54,000 of 60,000 ms is 0.9, which counts as completed; zero duration never does.
            edit.putBoolean(
                    key + "_completed",
                    durationMs > 0 && ((float) positionMs) / ((float) durationMs) >= 0.9f
            );
            // apply persists asynchronously; reads in this process see the new values at once.
            edit.apply();
            lastSavedTimes.put(key, currentTimeMillis);
            formatTime(positionMs);
            formatTime(durationMs);
        }
    }



    public static class ProgressInfo {
        public final boolean completed;
        public final long durationMs;
        public final String label;
        public final int percent;
        public final long positionMs;
        public final boolean started;

        public ProgressInfo(long positionMs, long durationMs, boolean completed) {
            this.positionMs = positionMs;
            this.durationMs = durationMs;
            this.completed = completed;
            started = positionMs > 0L;
            // Truncates toward zero: 30,000 of 90,000 ms gives 33; zero duration gives 0.
            percent = durationMs > 0L ? (int) ((positionMs / ((float) durationMs)) * 100.0f) : 0;
            label = EpisodeProgressManager.formatTime(positionMs)
                    + " / " + EpisodeProgressManager.formatTime(durationMs);
        }
    }
}
