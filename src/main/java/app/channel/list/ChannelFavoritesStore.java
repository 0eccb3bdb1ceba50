package app.channel.list;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The favourite channels as the channel rows toggle them. It is the same set ChannelManager reads
 * for the "Favoritos" category: the ids under "favorite_channels" in UserPrefs.
 */
public class ChannelFavoritesStore {
    private static final String KEY = "favorite_channels";

    private final SharedPreferences prefs;

    public ChannelFavoritesStore(Context context) {
        prefs = context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
    }

    public boolean isFavorite(String channelId) {
        return prefs.getStringSet(KEY, new HashSet<>()).contains(channelId);
    }

    /** Only the id is kept; the name and logo come from the channel feed. */
    public void add(String channelId, String name, String logoUrl) {
        Set<String> favs = new HashSet<>(prefs.getStringSet(KEY, new HashSet<>()));
        favs.add(channelId);
        prefs.edit().putStringSet(KEY, favs).apply();
    }

    public void remove(String channelId) {
        Set<String> favs = new HashSet<>(prefs.getStringSet(KEY, new HashSet<>()));
        favs.remove(channelId);
        prefs.edit().putStringSet(KEY, favs).apply();
    }
}
