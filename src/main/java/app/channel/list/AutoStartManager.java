package app.channel.list;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "start with the device" setting: a flag in its own preferences (off until the user turns it
 * on), which BootReceiver reads at boot. Kept apart from UserPrefs, so sign-out and clear data
 * leave it as it is.
 */
public final class AutoStartManager {
    private static final String PREFS = "AutoStartPrefs";
    private static final String KEY_ENABLED = "auto_start_enabled";

    private final SharedPreferences prefs;

    public AutoStartManager(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    /**
     * Flips the flag and returns its new value.
     */
    public boolean toggle() {
        boolean enabled = !isEnabled();
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
        return enabled;
    }
}
