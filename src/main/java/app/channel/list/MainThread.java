package app.channel.list;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler of the main thread, made on first use.
 */
public final class MainThread {
    private static Handler handler;

    private MainThread() {
    }

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
