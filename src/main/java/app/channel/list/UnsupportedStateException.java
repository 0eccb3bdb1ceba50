/*
 * Unchecked exception with no message or cause, so methods that throw it need not declare it.
 */
package app.channel.list;

public class UnsupportedStateException extends RuntimeException {
    public UnsupportedStateException() {
    }
}
