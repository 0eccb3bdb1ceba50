/*
 * Sets a StaticLayout builder's text direction to the TextView's own heuristic, which is fetched
 * reflectively through TextViewMethods.
 */
package app.channel.list;

import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.widget.TextView;

public class StaticLayoutDirectionImpl extends StaticLayoutImpl {
    @Override
    public void setTextDirection(
            StaticLayout.Builder builder,
            TextView textView
    ) {
        TextDirectionHeuristic direction = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        // Any exception from the lookup, the invocation or the cast leaves first-strong-LTR in
        // place.
        try {
            direction = (TextDirectionHeuristic) TextViewMethods
                    .getTextViewMethod("getTextDirectionHeuristic")
                    .invoke(textView);
        } catch (Exception ignored) {
        }
        ApiHelper.setTextDirectionHeuristic(builder, direction);
    }
}
