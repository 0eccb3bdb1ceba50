/*
 * A final subclass of AbstractBase2 that adds no fields or behaviour.
 */
package app.channel.list;

public final class EmptyState extends AbstractBase2 {
}
