/*
 * Provides a static helper that ignores its data source and always returns an immutable empty
 * header map.
 */
package app.channel.list;

import androidx.media3.datasource.DataSource;

import java.util.Collections;
import java.util.Map;

public abstract class HeaderProvider {

    public static Map emptyHeaders(DataSource source) {
        return Collections.emptyMap();
    }
}
