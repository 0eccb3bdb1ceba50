package app.channel.list;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Calendars in UTC, as date pickers keep their days.
 */
public final class CalendarUtils {
    private CalendarUtils() {
    }

    /**
     * A UTC calendar at the same instant as the given one, or a cleared one (the epoch) when it is
     * null.
     */
    public static Calendar getCalendar(Calendar calendar) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (calendar == null) {
            utc.clear();
        } else {
            utc.setTimeInMillis(calendar.getTimeInMillis());
        }
        return utc;
    }
}
