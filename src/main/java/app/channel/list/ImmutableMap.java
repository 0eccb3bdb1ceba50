package app.channel.list;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A read-only multimap: delegate holds each key with the ImmutableCollection of its values.
 */
public class ImmutableMap {
    public final Groups delegate;

    public ImmutableMap(Map groups) {
        this.delegate = new Groups(groups);
    }

    public boolean containsValue(Object value) {
        for (Object values : this.delegate.map.values()) {
            if (((ImmutableCollection) values).contains(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The keys in insertion order, each with the collection of its values.
     */
    public static final class Groups {
        public final Map map;

        public Groups(Map map) {
            this.map = Collections.unmodifiableMap(new LinkedHashMap(map));
        }

        public ImmutableCollection values() {
            return new ImmutableCollection(this.map.values());
        }
    }
}
