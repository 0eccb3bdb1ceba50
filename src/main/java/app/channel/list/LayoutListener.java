/*
 * Subtype of Invocable that declares no members of its own.
 */
package app.channel.list;

public interface LayoutListener extends Invocable {
}
