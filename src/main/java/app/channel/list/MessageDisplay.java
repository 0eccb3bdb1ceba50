package app.channel.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages of the Live tab (channel list, guide and player), shown as toasts on the main
 * thread. One instance serves the whole app.
 */
public final class MessageDisplay {

    public enum MessageKind { INFO, SUCCESS, WARNING, ERROR, LOADING }

    public enum MessageDuration { SHORT, LONG }

    private static MessageDisplay instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MessageDisplay(Context context) {
        this.context = context;
    }

    public static synchronized MessageDisplay getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDisplay(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Shows the text as it is given; errors stay longer on screen. Calls from other threads are
     * posted to the main thread.
     */
    public void show(String message, MessageKind kind, MessageDuration duration) {
        int length = duration == MessageDuration.LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, length).show();
        } else {
            handler.post(() -> Toast.makeText(context, message, length).show());
        }
    }

    public void showMessage(String message) {
        show(message, MessageKind.INFO, MessageDuration.SHORT);
    }

    public void showInfo(String message) {
        show(message, MessageKind.INFO, MessageDuration.SHORT);
    }

    public void showNotice(String message) {
        show(message, MessageKind.INFO, MessageDuration.SHORT);
    }

    public void showSuccess(String message) {
        show(message, MessageKind.SUCCESS, MessageDuration.SHORT);
    }

    public void showWarning(String message) {
        show(message, MessageKind.WARNING, MessageDuration.SHORT);
    }

    public void showError(String message) {
        show(message, MessageKind.ERROR, MessageDuration.LONG);
    }

    public void showNowPlaying(String channelName, String quality) {
        show("\u25b6 " + channelName + " (" + quality + ")", MessageKind.INFO, MessageDuration.SHORT);
    }
}
