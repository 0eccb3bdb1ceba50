/*
 * Static helpers for ICU date formatting: the UTC time zone, the default display locale, and
 * switching a given formatter in place to standalone capitalization.
 */
package app.channel.list;

import android.icu.text.DateFormat;
import android.icu.text.DisplayContext;
import android.icu.util.TimeZone;

import java.util.Locale;

public abstract class DateTimeUtils {
    public static TimeZone getUtcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    public static Locale getDisplayLocale() {
        return Locale.getDefault(Locale.Category.DISPLAY);
    }

    public static void setCapitalizationForStandalone(DateFormat dateFormat) {
        dateFormat.setContext(DisplayContext.CAPITALIZATION_FOR_STANDALONE);
    }
}
