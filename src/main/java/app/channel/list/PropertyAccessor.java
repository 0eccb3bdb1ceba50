/*
 * Combines reading and writing a property and adds access to its setter.
 */
package app.channel.list;

public interface PropertyAccessor extends PropertyReader, PropertyWriter {
    ValueSetter getSetter();
}
