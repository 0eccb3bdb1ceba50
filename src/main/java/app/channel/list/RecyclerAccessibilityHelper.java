package app.channel.list;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerAccessibilityHelper extends androidx.recyclerview.widget.J {
    public final RecyclerView recyclerView;
    public final androidx.recyclerview.widget.I compatHelper;
    public final ItemAccessibilityDelegate accessibilityDelegate;

    public RecyclerAccessibilityHelper(RecyclerView recyclerView) {
        super(recyclerView);
        this.compatHelper = e;
        // The item delegate is created once and given this helper.
        this.accessibilityDelegate = new ItemAccessibilityDelegate(this);
        this.recyclerView = recyclerView;
    }

    @Override
    public final AccessibilityDelegateCompat j() {
        return accessibilityDelegate;
    }
}
