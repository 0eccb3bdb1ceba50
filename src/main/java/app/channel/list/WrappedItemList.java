/*
 * Holds the list given at construction by reference, so later changes to that list show through.
 */
package app.channel.list;

import java.util.List;

public final class WrappedItemList {
    public final List items;

    public WrappedItemList(List list) {
        this.items = list;
    }
}
