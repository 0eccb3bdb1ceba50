/*
 * Routes a click on a dialog button to one of three static MoviesFragment bridges, picked by the
 * kind fixed at construction, and passes along the fragment, the item, the dialog and the index of
 * the pressed button.
 */
package app.channel.list;

import android.content.DialogInterface;

import com.studio.unionp2br.ui.fragments.movies.MoviesFragment;

/**
 * The buttons of the "movie unavailable" dialog, chosen by kind: 0 retry, 1 force play through
 * TVCar, 2 re-favourite.
 */
public final class RetryDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MoviesFragment fragment;
    public final ContentItem item;

    public RetryDialogListener(int kind, MoviesFragment fragment, ContentItem item) {
        this.kind = kind;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any kind other than 0, 1 or 2 matches no case, so the click is ignored.
        switch (kind) {
            case 0: MoviesFragment.relayRetryClick(fragment, item, dialog, which); break;
            case 1: MoviesFragment.relayForcePlay(fragment, item, dialog, which); break;
            case 2: MoviesFragment.relayRefavoriteClick(fragment, item, dialog, which); break;
        }
    }
}
