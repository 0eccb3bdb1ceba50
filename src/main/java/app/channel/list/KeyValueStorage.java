package app.channel.list;

/**
 * Map entries kept in one array, each key followed by its value; size counts the entries.
 */
public final class KeyValueStorage {
    public int size;
    public Object[] keysAndValues;
}
