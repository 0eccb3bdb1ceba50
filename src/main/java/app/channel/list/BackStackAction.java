/*
 * Declares a single check of whether two untyped lists count as equivalent.
 */
package app.channel.list;

import java.util.ArrayList;

public interface BackStackAction {
    boolean areEquivalent(ArrayList arrayList, ArrayList arrayList2);
}
