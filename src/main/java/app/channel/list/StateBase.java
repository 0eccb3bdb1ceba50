/*
 * An empty, instantiable class with no state or behavior of its own.
 */
package app.channel.list;

public class StateBase {
    public StateBase() {
    }
}
