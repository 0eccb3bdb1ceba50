package app.channel.list;

import android.view.View;
import android.widget.TextView;

/**
 * Shows the channel-name label over the live player once a channel starts.
 */
public final class TitleViewHelper {
    private TitleViewHelper() {
    }

    public static void show(TextView view) {
        view.setVisibility(View.VISIBLE);
    }
}
