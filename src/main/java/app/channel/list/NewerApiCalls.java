package app.channel.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.VibrationEffect;

/**
 * Platform calls of newer API levels, kept apart from their callers' version checks.
 */
public final class NewerApiCalls {
    private NewerApiCalls() {}

    /**
     * API 33+: a receiver for the app's own broadcasts, not exported.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * API 26+: the short haptic tick, 50 ms as on older devices.
     */
    public static VibrationEffect getVibrationPattern() {
        return VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
    }
}
