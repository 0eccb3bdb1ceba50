/*
 * A final subclass of AbstractBase that adds no fields or behaviour.
 */
package app.channel.list;

public final class EmptyState extends AbstractBase {
}
