/*
 * Callbacks that decide whether an item may be selected and report selection changes.
 */
package app.channel.list;

public interface SelectionListener {
    void onSelectionChanged(SelectionItem item, boolean selected);

    boolean isSelectable(SelectionItem item);
}
