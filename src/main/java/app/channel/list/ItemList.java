/*
 * Holds one raw, mutable ArrayList of items, created empty per instance.
 */
package app.channel.list;

import java.util.ArrayList;

public final class ItemList {
    public final ArrayList items = new ArrayList();
}
