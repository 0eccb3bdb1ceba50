/*
 * Abstract class with no members; only subclasses can be instantiated.
 */
package app.channel.list;

public abstract class EmptyBase {
}
