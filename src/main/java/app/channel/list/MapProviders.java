package app.channel.list;

import java.util.Map;

/**
 * Ways of making the maps a multimap keeps its keys in.
 */
public final class MapProviders {
    private MapProviders() {
    }

    /**
     * Makes a new, empty map for keys.
     */
    public abstract static class Base {
        public abstract Map createMap();
    }
}
