/*
 * RecyclerView accessibility delegate whose getItemDelegate returns a new ItemDelegate built from
 * this helper. The item delegate made by the superclass is kept in compatHelper.
 */
package app.channel.list;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate;

public final class RecyclerAccessibilityHelper extends RecyclerViewAccessibilityDelegate {
    public final RecyclerView recyclerView;
    public final RecyclerViewAccessibilityDelegate.ItemDelegate compatHelper;
    public final RecyclerViewAccessibilityDelegate.ItemDelegate accessibilityDelegate;

    public RecyclerAccessibilityHelper(RecyclerView recyclerView) {
        super(recyclerView);
        // Calls the superclass version explicitly, because the override below would return
        // accessibilityDelegate, which is still null at this point.
        this.compatHelper = (RecyclerViewAccessibilityDelegate.ItemDelegate) super.getItemDelegate();
        this.accessibilityDelegate = new RecyclerViewAccessibilityDelegate.ItemDelegate(this);
        this.recyclerView = recyclerView;
    }

    @Override
    public final androidx.core.view.AccessibilityDelegateCompat getItemDelegate() {
        return accessibilityDelegate;
    }
}
