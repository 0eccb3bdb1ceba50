/*
 * Hands each key event on a list to one TvFocusNavigator dispatcher, chosen by kind, along with
 * the list and its repeat-state arrays.
 */
package app.channel.list;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Key listener of TvFocusNavigator's plain lists, with the list's own repeat state: kind 0 is the
 * channel list, kind 1 the category list.
 */
public final class ListKeyListener implements View.OnKeyListener {
    public final RecyclerView recyclerView;
    /**
     * These arrays are passed by reference, so whatever the navigator writes into them carries
     * over to the next key event on this list.
     */
    public final long[] lastKeyTime;
    public final int[] keyRepeatCount;
    public final int kind;

    public ListKeyListener(RecyclerView recyclerView, long[] lastKeyTime, int[] keyRepeatCount, int kind) {
        this.recyclerView = recyclerView;
        this.lastKeyTime = lastKeyTime;
        this.keyRepeatCount = keyRepeatCount;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0: return TvFocusNavigator.dispatchRecyclerKey(recyclerView, lastKeyTime, keyRepeatCount, v, keyCode, event);
            case 1: return TvFocusNavigator.dispatchLinearKey(recyclerView, lastKeyTime, keyRepeatCount, v, keyCode, event);
            // Any other kind handles nothing and returns false, leaving the key to the view's
            // default handling.
            default: return false;
        }
    }
}
