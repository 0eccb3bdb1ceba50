/*
 * Sets the text direction heuristic on a builder the caller has already made; the builder is
 * changed in place.
 */
package app.channel.list;

import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;

/**
 * Calls on StaticLayout.Builder.
 */
public final class ApiHelper {
    private ApiHelper() {
    }

    public static void setTextDirectionHeuristic(StaticLayout.Builder builder, TextDirectionHeuristic direction) {
        builder.setTextDirection(direction);
    }
}
