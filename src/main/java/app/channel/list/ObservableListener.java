/*
 * Adds nothing beyond Invocable; it only gives the type a narrower name.
 */
package app.channel.list;

public interface ObservableListener extends Invocable {
}
