/*
 * A map provider whose createMap makes a hash map sized for 8 keys.
 */
package app.channel.list;

import com.google.common.collect.Maps;

import java.util.Map;

public final class DefaultMapProvider extends MapProviders.Base {
    @Override
    public final Map createMap() {
        return Maps.newHashMapWithExpectedSize(8);
    }
}
