/*
 * Static helpers that call EdgeEffect methods and, if a call throws any Throwable (as on a
 * platform lacking that method), fall back to an older equivalent or a neutral value.
 */
package app.channel.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

public class EdgeEffectCompat {
    private EdgeEffectCompat() {
    }

    public static EdgeEffect createEdgeEffect(Context context, AttributeSet attributeSet) {
        try {
            return new EdgeEffect(context, attributeSet);
        } catch (Throwable unused) {
            return new EdgeEffect(context);
        }
    }

    public static float getDistanceSafe(EdgeEffect edgeEffect) {
        try {
            return edgeEffect.getDistance();
        } catch (Throwable unused) {
            // Zero means the caller sees no stretch in progress.
            return 0.0f;
        }
    }

    public static float onPullSafe(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        try {
            return edgeEffect.onPullDistance(deltaDistance, displacement);
        } catch (Throwable unused) {
            // onPull still applies the pull, but returning 0 tells the caller none of the delta
            // was consumed.
            edgeEffect.onPull(deltaDistance, displacement);
            return 0.0f;
        }
    }
}
