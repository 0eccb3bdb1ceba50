/*
 * Maps animation progress through a table of evenly spaced samples, blending linearly between the
 * two samples around the input, with inputs at or beyond 0 and 1 pinned to those ends. At least
 * two samples are needed.
 */
package app.channel.list;

import android.view.animation.Interpolator;

public abstract class FloatLookupInterpolator implements Interpolator {
    public final float[] values;
    public final float stepSize;

    public FloatLookupInterpolator(float[] samples) {
        this.values = samples;
        this.stepSize = 1.0F / (float) (samples.length - 1);
    }

    @Override
    public final float getInterpolation(float input) {
        if (input >= 1.0F) {
            return 1.0F;
        }
        if (input <= 0.0F) {
            return 0.0F;
        }
        float[] samples = this.values;
        // With 5 samples and input 0.6: index = min((int)(4 × 0.6), 3) = 2, sample position 0.5,
        // ratio (0.6 − 0.5) / 0.25 = 0.4, result values[2] + 0.4 × (values[3] − values[2]). The
        // min keeps index + 1 in bounds.
        int index = Math.min((int)((float)(samples.length - 1) * input), samples.length - 2);
        float offset = (float)index;
        float step = this.stepSize;
        float samplePos = offset * step;
        float inputRatio = (input - samplePos) / step;
        float lower = samples[index];
        float upper = samples[index + 1];
        return lower + inputRatio * (upper - lower);
    }
}
