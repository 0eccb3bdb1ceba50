/*
 * Keeps the app's favorite items in SharedPreferences, stored in two forms: a string set of keys
 * for membership checks and a Gson-serialized JSON list of full entries. getInstance builds the
 * single instance and loads both forms once. After that, addFavorite and removeFavorite change the
 * in-memory set and list together, write both back, and then notify each registered listener.
 * toggleFavorite picks one of the two by asking isFavorite. All reads use the in-memory copies, so
 * getCount and getFavorites only agree while every change updates the set and the list together.
 */
package com.studio.unionp2br.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gerenciador de Favoritos persistidos em SharedPreferences.
 * A lógica de decisão (adicionar vs remover) fica aqui.
 */
public class FavoritesManager {
    /**
     * Lazily created by getInstance and null until the first call; after that it lives for the
     * whole process.
     */
    private static FavoritesManager instance;

    private SharedPreferences preferences;
    private Gson gson;

    /**
     * Keys of the current favorites, used for contains checks and getCount; it must hold exactly
     * the keys found in favorites.
     */
    private Set<String> favoriteKeys;
    /**
     * Full entries in insertion order, persisted as one JSON string; getFavorites hands out copies
     * of this list.
     */
    private List<FavoriteEntry> favorites;
    /**
     * Listeners are called in registration order after each successful add or remove; addListener
     * refuses a listener that is already equal to one in the list.
     */
    private List<FavoritesListener> listeners;

    private FavoritesManager(Context context) {
        preferences = context.getSharedPreferences("favorites_prefs", Context.MODE_PRIVATE);
        gson = new Gson();
        listeners = new ArrayList<>();
        loadFromPreferences();
    }

    /**
     * synchronized so that two first calls racing cannot each build an instance; only the
     * application context is passed in, and the constructor uses it just to open the preferences.
     */
    public static synchronized FavoritesManager getInstance(Context context) {
        if (instance == null) {
            instance = new FavoritesManager(context.getApplicationContext());
        }
        return instance;
    }

    private void loadFromPreferences() {
        favoriteKeys = preferences.getStringSet("favorite_items", new HashSet<>());
        // Android's contract forbids modifying the set returned by getStringSet, so the else
        // branch copies it before addFavorite or removeFavorite change it.
        if (favoriteKeys == null) favoriteKeys = new HashSet<>();
        else favoriteKeys = new HashSet<>(favoriteKeys);

        String favoritesJson = preferences.getString("favorites_list", "[]");
        Type type = new TypeToken<List<FavoriteEntry>>(){}.getType();
        // The stored value defaults to "[]", which parses to an empty list; the null check below
        // covers input that Gson parses to null, such as an empty string.
        favorites = gson.fromJson(favoritesJson, type);
        if (favorites == null) favorites = new ArrayList<>();
    }

    private void saveToPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        // Both values go through one editor so they are written together; apply queues the write
        // to disk in the background and reports no failure.
        editor.putStringSet("favorite_items", favoriteKeys);
        editor.putString("favorites_list", gson.toJson(favorites));
        editor.apply();
    }

    // ── API pública ──────────────────────────────────────────────────────────

    public boolean addFavorite(String key, String title, String subtitle, String imageUrl, String link) {
        // A duplicate key is refused: the method returns false and neither saves nor notifies.
        if (favoriteKeys.contains(key)) {
            return false;
        }
        favoriteKeys.add(key);
        FavoriteEntry entry = new FavoriteEntry(key, title, subtitle, imageUrl, link);
        favorites.add(entry);
        saveToPreferences();

        // Each listener gets the specific event and then the generic change event before the next
        // listener is called, all on the calling thread, after the save has been queued.
        for (FavoritesListener l : listeners) {
            l.onFavoriteAdded(entry);
            l.onFavoritesChanged();
        }
        return true;
    }

    public boolean removeFavorite(String key) {
        if (!favoriteKeys.contains(key)) {
            return false;
        }
        favoriteKeys.remove(key);
        // Remove a entry correspondente
        for (int i = favorites.size() - 1; i >= 0; i--) {
            // The search runs backwards and stops at the first match, so it removes one entry, the
            // last one with this key; the duplicate check in addFavorite normally keeps it to one.
            if (favorites.get(i).key.equals(key)) {
                favorites.remove(i);
                break;
            }
        }
        saveToPreferences();

        for (FavoritesListener l : listeners) {
            l.onFavoriteRemoved(key);
            l.onFavoritesChanged();
        }
        return true;
    }

    /**
     * isFavorite and getCount read the key set, not the entry list.
     */
    public boolean isFavorite(String key) { return favoriteKeys.contains(key); }
    public int getCount() { return favoriteKeys.size(); }
    /**
     * The list is copied, so callers cannot reorder or resize the stored list, but the entries
     * inside are the same objects, and their fields are public.
     */
    public List<FavoriteEntry> getFavorites() { return new ArrayList<>(favorites); }

    public void addListener(FavoritesListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }
    public void removeListener(FavoritesListener listener) {
        listeners.remove(listener);
    }

    /**
     * Decide internamente se deve adicionar ou remover.
     * @return true se a lista de favoritos foi alterada
     */
    public boolean toggleFavorite(String key, String title, String subtitle, String imageUrl, String link) {
        // When the key is present, the other arguments are ignored; because the branch is chosen
        // by the same check the callee repeats, either path returns true.
        if (isFavorite(key)) {
            return removeFavorite(key);
        } else {
            return addFavorite(key, title, subtitle, imageUrl, link);
        }
    }

    // ── Classes internas ─────────────────────────────────────────────────────

    public static class FavoriteEntry {
        public String key;
        public String title;
        public String subtitle;
        public String imageUrl;
        public String link;
        /**
         * Milliseconds since the epoch at construction; entries restored from JSON keep the saved
         * value.
         */
        public long savedAt;

        public FavoriteEntry(String key, String title, String subtitle, String imageUrl, String link) {
            this.key = key;
            this.title = title;
            this.subtitle = subtitle;
            this.imageUrl = imageUrl;
            this.link = link;
            this.savedAt = System.currentTimeMillis();
        }
    }

    /**
     * Callbacks run after a change has been saved; onFavoritesChanged follows each add or remove
     * event.
     */
    public interface FavoritesListener {
        void onFavoriteAdded(FavoriteEntry entry);
        void onFavoriteRemoved(String key);
        void onFavoritesChanged();
    }
}
