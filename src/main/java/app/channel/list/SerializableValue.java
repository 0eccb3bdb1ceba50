/*
 * Immutable Serializable wrapper that returns its value unchanged and prints it with
 * String.valueOf, so a null value prints as "null".
 */
package app.channel.list;

import java.io.Serializable;

public final class SerializableValue implements ValueSupplier, Serializable {
  public final Object value;

  public SerializableValue(Object value) {
    this.value = value;
  }

  @Override
  public final Object getValue() {
    return value;
  }

  @Override
  public final String toString() {
    return String.valueOf(value);
  }
}
