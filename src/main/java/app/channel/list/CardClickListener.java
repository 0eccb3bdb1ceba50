package app.channel.list;

import android.view.View;

/**
 * Click listener of a card, chosen by kind: 5 a phone VOD card (VodAdapter, item).
 */
public final class CardClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object arg;

    public CardClickListener(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 5: VodAdapter.dispatchItemClick((VodAdapter) target, (ContentItem) arg, v); break;
        }
    }
}
