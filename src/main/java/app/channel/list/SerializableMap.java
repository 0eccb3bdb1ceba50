/*
 * Serialized form of a map. writeExternal emits a zero flag byte, the entry count, and then each
 * key followed by its value. readExternal reads that same layout back into a built map.
 * readResolve then returns the map itself, so deserializing yields the map rather than this
 * holder.
 */
package app.channel.list;

import kotlin.collections.MapsKt;
import kotlin.collections.builders.MapBuilder;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;
import java.util.Set;

public final class SerializableMap implements Externalizable {
  private static final long serialVersionUID = 0L;
  public Object map;

  static {
    new Companion(0);
  }

  /**
   * Externalizable requires a public no-arg constructor. The empty default set here is replaced by
   * readExternal.
   */
  public SerializableMap() {
    this.map = MapsKt.emptyMap();
  }

  private Object readResolve() {
    return this.map;
  }

  @Override
  public final void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
    final byte flags = input.readByte();
    // A nonzero flag byte or a negative count is rejected. A count of zero yields an empty map.
    if (flags != 0) {
      throw new InvalidObjectException(MessageText.format(flags, "Unsupported flags value: "));
    } else {
      final int size = input.readInt();
      if (size < 0) {
        throw new InvalidObjectException("Illegal size value: " + size + ".");
      } else {
        final MapBuilder builder = new MapBuilder(size);
        for (int i = 0; i < size; ++i) {
          builder.put(input.readObject(), input.readObject());
        }
        this.map = builder.build();
      }
    }
  }

  @Override
  public final void writeExternal(ObjectOutput output) throws IOException {
    output.writeByte(0);
    output.writeInt(((Map) this.map).size());
    // Each key is written before its value, matching the paired reads in readExternal.
    for (final Map.Entry entry : (Set<Map.Entry>) ((Map) this.map).entrySet()) {
      output.writeObject(entry.getKey());
      output.writeObject(entry.getValue());
    }
  }

  public SerializableMap(int i) {
  }

  public static final class Companion {
    public Companion(int i) {
      this();
    }

    private Companion() {
    }
  }
}
