package app.channel.list;

import android.view.View;

/**
 * Long-click listener of a phone VOD card (toggles the favourite); hands it to its VodAdapter.
 */
public final class ItemLongClickListener implements View.OnLongClickListener {
    public final ContentItem item;
    public final VodAdapter.ViewHolder holder;
    public final VodAdapter adapter;

    public ItemLongClickListener(ContentItem item, VodAdapter.ViewHolder holder, VodAdapter adapter) {
        this.item = item;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        return VodAdapter.dispatchLongClick(adapter, item, holder, v);
    }
}
