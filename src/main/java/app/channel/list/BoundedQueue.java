/*
 * Adds no behavior and hands the capacity unchanged to CapacityBase.
 */
package app.channel.list;

public final class BoundedQueue extends CapacityBase {
  public BoundedQueue(int capacity) {
    super(capacity);
  }
}
