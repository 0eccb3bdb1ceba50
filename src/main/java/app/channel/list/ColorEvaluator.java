/*
 * Blends two packed ARGB colors for property animation. Red, green and blue are raised to the
 * power 2.2, mixed linearly by the fraction, then raised to 1/2.2 and scaled back to 0..255. Alpha
 * is mixed directly without that curve. The four channels are rounded and packed back into one
 * int.
 */
package app.channel.list;

import android.animation.TypeEvaluator;

public class ColorEvaluator implements TypeEvaluator {
    public static final ColorEvaluator INSTANCE = new ColorEvaluator();

    // Interpolates the color channels in linear space (gamma 2.2)
    @Override // android.animation.TypeEvaluator
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        float startA = ((startInt >> 24) & 255) / 255.0f;
        int endInt = (Integer) endValue;
        float startR = (float) Math.pow(((startInt >> 16) & 255) / 255.0f, 2.2d);
        float startG = (float) Math.pow(((startInt >> 8) & 255) / 255.0f, 2.2d);
        float startB = (float) Math.pow((startInt & 255) / 255.0f, 2.2d);
        float endR = (float) Math.pow(((endInt >> 16) & 255) / 255.0f, 2.2d);
        float endG = (float) Math.pow(((endInt >> 8) & 255) / 255.0f, 2.2d);
        float endB = (float) Math.pow((endInt & 255) / 255.0f, 2.2d);
        // Worked example: red going from 0 to 255 at fraction 0.5 is 0.5 in linear space, and
        // pow(0.5, 1/2.2) * 255 ≈ 186. A plain midpoint would give 128, so the midpoint is
        // brighter than the naive one.
        float red = (float) Math.pow((endR - startR) * fraction + startR, 0.45454545454545453d) * 255.0f;
        float green = (float) Math.pow((endG - startG) * fraction + startG, 0.45454545454545453d) * 255.0f;
        float blue = (float) Math.pow((endB - startB) * fraction + startB, 0.45454545454545453d) * 255.0f;
        // Alpha skips the gamma step. For example, alpha 0 to 255 at fraction 0.5 gives
        // round(127.5) = 128 in the top byte.
        int alpha = Math.round(((((endInt >> 24) & 255) / 255.0f - startA) * fraction + startA) * 255.0f) << 24;
        return Math.round(red) << 16 | alpha | Math.round(green) << 8 | Math.round(blue);
    }
}
