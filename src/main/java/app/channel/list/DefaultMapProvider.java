/*
 * A map provider whose createMap delegates to MapFactory with the argument 8.
 */
package app.channel.list;

import java.util.Map;

public final class DefaultMapProvider extends MapProviders.Base {
    @Override
    public final Map createMap() {
        return MapFactory.create(8);
    }
}
