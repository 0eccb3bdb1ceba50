/*
 * StateBase with an insertion-ordered map, created empty for each instance.
 */
package app.channel.list;

import java.util.LinkedHashMap;

public final class LinkedMapState extends StateBase {
  public final LinkedHashMap values = new LinkedHashMap<>();
}
