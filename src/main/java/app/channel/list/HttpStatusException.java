/*
 * IOException whose message appends the status code to the given text, so "load failed" with 503
 * reads "load failed, status code: 503"; the cause is kept.
 */
package app.channel.list;

import java.io.IOException;

public final class HttpStatusException extends IOException {

    private static final long serialVersionUID = 1;

    public HttpStatusException(String message, int statusCode, IOException cause) {
        super(message + ", status code: " + statusCode, cause);
    }
}
