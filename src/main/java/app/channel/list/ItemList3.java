/*
 * Holds the list given at construction by reference, so later changes to that list show through.
 */
package app.channel.list;

import java.util.List;

public final class ItemList3 {
    public final List items;

    public ItemList3(List list) {
        this.items = list;
    }
}
