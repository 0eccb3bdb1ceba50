/*
 * Subtype of ListenableResult that adds no members of its own.
 */
package app.channel.list;

public interface Callback extends ListenableResult {
}
