package app.channel.list;

import android.view.View;

/**
 * Click listener shared by two screens, chosen by kind: 0 the heart of a phone VOD card
 * (VodAdapter, item, holder), 1 the delete key of the parental keypad (MovieListPresenter, the
 * entered digits, the dots).
 */
public final class ClearButtonListener implements View.OnClickListener {
    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public ClearButtonListener(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                VodAdapter.dispatchFavoriteClick((VodAdapter) target, (ContentItem) first, (VodAdapter.ViewHolder) second, v);
                break;
            case 1:
                MovieListPresenter.relayDeleteDigit((MovieListPresenter) target, (StringBuilder) first, (View[]) second, v);
                break;
        }
    }
}
