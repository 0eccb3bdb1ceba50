package app.channel.list;

import android.view.View;

/**
 * Focus listener of a phone VOD card; hands the change to its VodAdapter.
 */
public final class ItemFocusChangeListener implements View.OnFocusChangeListener {
    public final ContentItem item;
    public final VodAdapter.ViewHolder holder;
    public final VodAdapter adapter;

    public ItemFocusChangeListener(ContentItem item, VodAdapter.ViewHolder holder, VodAdapter adapter) {
        this.item = item;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        VodAdapter.dispatchFocusChange(adapter, holder, item, v, hasFocus);
    }
}
