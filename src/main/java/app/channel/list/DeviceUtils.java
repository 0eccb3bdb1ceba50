/*
 * Static helpers that pass through to the platform: whether the given PowerManager reports
 * power-save mode, and the BCP 47 tag of a Locale.
 */
package app.channel.list;

import android.os.PowerManager;

import java.util.Locale;

/**
 * General static device checking stuffs.
 */
public class DeviceUtils {
    private DeviceUtils() {
    }

    public static boolean isPowerSaveEnabled(PowerManager powerManager) {
        return powerManager.isPowerSaveMode();
    }

    public static String getLanguageTag(Locale locale) {
        return locale.toLanguageTag();
    }

}
