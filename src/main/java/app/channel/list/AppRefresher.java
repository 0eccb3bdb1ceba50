package app.channel.list;

import android.content.Context;

/**
 * Re-applies the saved language to a context's resources, so texts read afterwards follow it.
 */
public final class AppRefresher {
    private AppRefresher() {}

    public static void refresh(Context context) {
        LocaleHelper.setLocale(context, LocaleHelper.getSavedLanguage(context));
    }

    public static void apply(Context context) {
        refresh(context);
    }
}
