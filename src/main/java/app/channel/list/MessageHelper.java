package app.channel.list;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Holds the server message and shows it once in a dialog on the screen that asks for it.
 */
public final class MessageHelper {
    private static String message;
    private static AlertDialog dialog;

    private MessageHelper() {}

    public static void setMessage(String text) {
        message = text;
    }

    /**
     * Shows the pending message, if any, and drops it, so it is shown only once.
     */
    public static void show(Context context) {
        if (message == null || message.isEmpty()) return;
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        message = null;
    }

    public static void clear() {
        message = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
