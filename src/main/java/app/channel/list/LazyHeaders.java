/*
 * Holds header value lists keyed by name. On first use it builds an unmodifiable map that joins
 * each key's non-empty HeaderValue texts with commas. getHeaders uses double-checked locking on
 * the volatile cache, so concurrent callers build that map at most once. Equality and hashing look
 * only at the source headers, never at the cache.
 */
package app.channel.list;

import android.text.TextUtils;

import com.bumptech.glide.load.model.Headers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LazyHeaders implements Headers {
    public volatile Map cache;
    public final Map headers;

    public LazyHeaders(Map map) {
        this.headers = Collections.unmodifiableMap(map);
    }

    @Override // com.bumptech.glide.load.model.Headers
    public final Map getHeaders() {
        if (this.cache == null) {
            synchronized (this) {
                // The check is repeated under the lock because another thread may have filled the
                // cache while this one waited.
                if (this.cache == null) {
                    this.cache = Collections.unmodifiableMap(buildHeaders());
                }
            }
        }
        return this.cache;
    }

    public final HashMap buildHeaders() {
        HashMap hashMap = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) this.headers.entrySet()) {
            List list = (List) entry.getValue();
            StringBuilder sb = new StringBuilder();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                String text = ((HeaderValue) list.get(i)).text;
                if (!TextUtils.isEmpty(text)) {
                    sb.append(text);
                    // The comma depends on the entry's position in the list, not on whether a
                    // later text is empty. For example, texts x and y give x,y.
                    if (i != list.size() - 1) {
                        sb.append(',');
                    }
                }
            }
            String joined = sb.toString();
            // A key whose texts are all empty is left out of the result entirely instead of
            // mapping to an empty string.
            if (!TextUtils.isEmpty(joined)) {
                hashMap.put(entry.getKey(), joined);
            }
        }
        return hashMap;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof LazyHeaders) {
            return this.headers.equals(((LazyHeaders) obj).headers);
        }
        return false;
    }

    public final int hashCode() {
        return this.headers.hashCode();
    }

    public final String toString() {
        return "LazyHeaders{headers=" + this.headers + '}';
    }
}
