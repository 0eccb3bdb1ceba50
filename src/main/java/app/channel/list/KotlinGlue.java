package app.channel.list;

import android.content.SharedPreferences;

/**
 * The channel list address and session token that sign-in saved in UserPrefs ("ch_url",
 * "token"), read for the channel loader. Empty until a loader hands over its preferences.
 */
public final class KotlinGlue {
    private static SharedPreferences preferences;
    private static String channelUrl = "";
    private static String token = "";

    private KotlinGlue() {}

    static void setPreferences(SharedPreferences prefs) {
        preferences = prefs;
        warmPreferences();
    }

    public static String getChannelUrl() {
        return channelUrl;
    }

    public static String getToken() {
        return token;
    }

    /**
     * Reads both values again, so a token saved since (a silent re-login) is used next time.
     */
    public static void warmPreferences() {
        if (preferences == null) return;
        channelUrl = preferences.getString("ch_url", "");
        token = preferences.getString("token", "");
    }
}
