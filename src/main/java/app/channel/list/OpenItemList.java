/*
 * Wraps a single public, raw-typed ArrayList that callers fill directly.
 */
package app.channel.list;

import java.util.ArrayList;

public class OpenItemList {
    public final ArrayList items = new ArrayList();

    public OpenItemList() {
    }
}
