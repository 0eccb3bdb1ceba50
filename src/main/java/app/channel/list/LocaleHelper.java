package app.channel.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;
import java.util.Map;

/**
 * The app's language: saved as "selected_language" in UserPrefs (pt, en, es or fr; pt when the
 * system language is none of them) and applied to a context's resources. Also holds the two map
 * helpers ChannelManager groups channels with.
 */
public final class LocaleHelper {
    private static final String PREFS = "UserPrefs";
    private static final String KEY_LANGUAGE = "selected_language";

    private LocaleHelper() {}

    public static void saveLanguage(Context context, String language) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, language).apply();
    }

    public static String getSavedLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getString(KEY_LANGUAGE, getDefaultLanguage());
    }

    public static String getDefaultLanguage() {
        String systemLang = Locale.getDefault().getLanguage();
        for (String lang : new String[]{"pt", "en", "es", "fr"}) {
            if (lang.equals(systemLang)) return systemLang;
        }
        return "pt";
    }

    /**
     * Updates the resources of this context in place.
     */
    public static void setLocale(Context context, String language) {
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(new Locale(language));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Returns a context whose resources use the saved language, for attachBaseContext.
     */
    public static Context attachLocale(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(getSavedLanguage(context)));
        return context.createConfigurationContext(config);
    }

    public static Locale getPrimaryLocale(LocaleList locales) {
        return locales.get(0);
    }

    public static <K, V> void store(Map<K, V> map, K key, V value) {
        map.put(key, value);
    }

    public static <K, V> V lookup(Map<K, V> map, K key) {
        return map.get(key);
    }
}
