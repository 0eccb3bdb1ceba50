/*
 * Sorts a list in place by natural ordering, skipping lists shorter than two.
 */
package app.channel.list;

import java.util.Collections;
import java.util.List;

public class ListSorter extends SortableBase {
    public static void sortList(List list) {
        if (list.size() > 1) {
            Collections.sort(list);
        }
    }
}
