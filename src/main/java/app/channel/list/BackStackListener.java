/*
 * Callbacks for fragment back-stack changes: start and commit get the fragment and a flag,
 * progress gets a BackEventCompat, plus cancel and plain change notices.
 */
package app.channel.list;

import androidx.activity.BackEventCompat;
import androidx.fragment.app.Fragment;

public interface BackStackListener {
    void onBackStackChangeCancelled();

    void onBackStackChangeCommitted(Fragment fragment, boolean pop);

    void onBackStackChangeProgressed(BackEventCompat backEvent);

    void onBackStackChangeStarted(Fragment fragment, boolean pop);

    void onBackStackChanged();
}
