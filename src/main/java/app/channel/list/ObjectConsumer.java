/*
 * Single-method callback interface that takes one object and returns nothing.
 */
package app.channel.list;

public interface ObjectConsumer {
    void accept(Object o);
}
