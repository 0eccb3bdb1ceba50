package app.channel.list;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * An input filter for a number field that refuses any edit taking the number above max.
 */
public final class BoundedCounter implements InputFilter {
    public final int max;

    public BoundedCounter(int max) {
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            String text = dest.toString();
            String result = text.substring(0, dstart) + source.subSequence(start, end) + text.substring(dend);
            if (Integer.parseInt(result) <= this.max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a number: refused
        }
        return "";
    }
}
