package app.channel.list;

import android.text.StaticLayout;
import android.widget.TextView;

/**
 * Builds a text view's static layouts; by default the layout keeps the builder's own text
 * direction.
 */
public class StaticLayoutImpl {
    public void setTextDirection(StaticLayout.Builder builder, TextView textView) {
    }
}
