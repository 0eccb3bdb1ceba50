/*
 * Static helpers that ignore their arguments: every key is included, the filter is the shared
 * empty map, and the minimum is always Integer.MIN_VALUE + 1.
 */
package app.channel.list;

import androidx.media3.exoplayer.upstream.CmcdConfiguration;

import com.google.common.collect.ImmutableListMultimap;

public abstract class CmcdRequestHelper {
  public static boolean shouldIncludeKey(CmcdConfiguration.RequestConfig rc, String key) {
    return true;
  }

  public static ImmutableListMultimap getDefaultFilter(CmcdConfiguration.RequestConfig rc) {
    return ImmutableListMultimap.of();
  }

  public static int getMinValue(CmcdConfiguration.RequestConfig rc, int v) {
    return Integer.MIN_VALUE + 1;
  }
}
