/*
 * Forwards a text view's editor actions to one of two static search handlers on a movies fragment,
 * chosen once by the variant given at construction.
 */
package app.channel.list;

import android.view.KeyEvent;
import android.widget.TextView;

import com.studio.unionp2br.ui.fragments.movies.MoviesFragment;

public final class SearchEditorListener implements TextView.OnEditorActionListener {
    public final MoviesFragment fragment;
    public final int variant;

    public SearchEditorListener(MoviesFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Variant 0 goes to the phone handler and every other value to the TV handler. The
        // handler's result is returned as whether the action was consumed, and the key event may
        // be null.
        switch (this.variant) {
            case 0:
                return MoviesFragment.relayPhoneEditorAction(this.fragment, view, actionId, event);
            default:
                return MoviesFragment.relaySearchEditorAction(this.fragment, view, actionId, event);
        }
    }
}
