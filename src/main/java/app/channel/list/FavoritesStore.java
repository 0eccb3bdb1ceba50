package app.channel.list;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * Per-user records of the VOD tab: the stream URL saved when a title was favourited (file
 * favorite_urls, key fav_url_<userKey>_<id>, written by the VOD cards), and the titles opened and
 * marked watched (file vod_history).
 */
public class FavoritesStore {
    private static FavoritesStore instance;

    private final SharedPreferences urlPrefs;
    private final SharedPreferences historyPrefs;

    private FavoritesStore(Context context) {
        urlPrefs = context.getSharedPreferences("favorite_urls", Context.MODE_PRIVATE);
        historyPrefs = context.getSharedPreferences("vod_history", Context.MODE_PRIVATE);
    }

    public static synchronized FavoritesStore getInstance(Context context) {
        if (instance == null) {
            instance = new FavoritesStore(context.getApplicationContext());
        }
        return instance;
    }

    /** The URL saved for a favourite of this user, or null. */
    public String getSavedUrl(String id, String userKey) {
        return urlPrefs.getString("fav_url_" + userKey + "_" + id, null);
    }

    /** Records that the user opened item now; allMovies is the catalogue it was opened from. */
    public void addRecent(ContentItem item, List<ContentItem> allMovies, String userKey) {
        historyPrefs.edit().putLong("recent_" + userKey + "_" + item.getId(), System.currentTimeMillis()).apply();
    }

    public void markWatched(String id, String userKey) {
        historyPrefs.edit().putBoolean("watched_" + userKey + "_" + id, true).apply();
    }
}
