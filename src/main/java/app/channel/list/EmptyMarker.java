/*
 * Interface with no members; implementing it only adds a type.
 */
package app.channel.list;

public interface EmptyMarker {
}
