/*
 * Callbacks that decide whether an item may be selected and report selection changes.
 */
package app.channel.list;

public interface SelectionListener {
    void onSelectionChanged(SelectionState item, boolean selected);

    boolean isSelectable(SelectionState item);
}
