package app.channel.list;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Key listener FocusUtils installs on a list: kind 0 keeps focus at a linear list's ends, kind 1
 * at a grid's ends and sides.
 */
public final class FocusKeyListener implements View.OnKeyListener {
    public final RecyclerView recyclerView;
    public final int kind;

    public FocusKeyListener(RecyclerView recyclerView, int kind) {
        this.recyclerView = recyclerView;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0: return FocusUtils.handleLinearKey(recyclerView, v, keyCode, event);
            case 1: return FocusUtils.handleGridKey(recyclerView, v, keyCode, event);
            default: return false;
        }
    }
}
