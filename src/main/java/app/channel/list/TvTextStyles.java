/*
 * Static text styling for list rows: one helper builds a title string, and three methods set
 * typeface, white text, text size and a transparent background on a title, subtitle and container.
 * Only the selected style adds the 🔴 marker to the title, and only the plain style removes it.
 */
package app.channel.list;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

class TvTextStyles {

    private TvTextStyles() {}

    /**
     * Gives the title alone when the subtitle is empty and otherwise joins them. Example: News and
     * Late gives News - Late.
     */
    public static String formatChannelTitle(EpgProgram item) {
        return item.getSubtitle().isEmpty()
                ? item.getTitle()
                : item.getTitle() + " - " + item.getSubtitle();
    }

    public static void applySelectedStyle(TextView titleView,
                                          TextView subtitleView,
                                          View container) {
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextColor(Color.parseColor("#FFFFFF"));
        titleView.setTextSize(14);
        subtitleView.setTypeface(null, Typeface.NORMAL);
        subtitleView.setTextColor(Color.parseColor("#FFFFFF"));
        subtitleView.setTextSize(12);
        container.setBackgroundColor(Color.TRANSPARENT);

        // The startsWith check keeps repeated calls on one row from stacking markers. The sizes 14
        // and 12 are in scaled sp units.
        if (titleView.getText() != null && !titleView.getText().toString().startsWith("🔴")) {
            titleView.setText("🔴 " + titleView.getText());
        }
    }

    public static void applyNormalStyle(TextView titleView,
                                        TextView subtitleView,
                                        View container) {
        titleView.setTypeface(null, Typeface.NORMAL);
        titleView.setTextColor(Color.parseColor("#FFFFFF"));
        // Sizes 13 and 11, and the marker is left untouched, so a title marked earlier keeps it.
        titleView.setTextSize(13);
        subtitleView.setTypeface(null, Typeface.NORMAL);
        subtitleView.setTextColor(Color.parseColor("#FFFFFF"));
        subtitleView.setTextSize(11);
        container.setBackgroundColor(Color.TRANSPARENT);
    }

    public static void applyPlainStyle(TextView titleView,
                                       TextView subtitleView,
                                       View container) {
        titleView.setTypeface(null, Typeface.NORMAL);
        titleView.setTextColor(Color.parseColor("#FFFFFF"));
        titleView.setTextSize(12);
        subtitleView.setTypeface(null, Typeface.NORMAL);
        subtitleView.setTextColor(Color.parseColor("#FFFFFF"));
        subtitleView.setTextSize(10);
        container.setBackgroundColor(Color.TRANSPARENT);

        // Removes only the exact marker-plus-space prefix. A marker without the trailing space
        // stays.
        if (titleView.getText() != null) {
            String currentText = titleView.getText().toString();
            if (currentText.startsWith("🔴 ")) {
                // the marker emoji is a surrogate pair, so strip the whole prefix by its length
                titleView.setText(currentText.substring("🔴 ".length()));
            }
        }
    }
}
