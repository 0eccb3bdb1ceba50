/*
 * Static helpers that build a notification MessagingStyle message and attach a data URI with its
 * MIME type. The private constructor keeps the class from being instantiated.
 */
package app.channel.list;

import android.app.Notification;
import android.net.Uri;

public class MessageFactory {
    private MessageFactory() {
    }

    public static Notification.MessagingStyle.Message createMessage(CharSequence text, long timestamp, CharSequence sender) {
        return new Notification.MessagingStyle.Message(text, timestamp, sender);
    }

    public static Notification.MessagingStyle.Message withData(Notification.MessagingStyle.Message message, String mimeType, Uri uri) {
        // setData changes the message and returns that same message, so calls can be chained.
        return message.setData(mimeType, uri);
    }
}
