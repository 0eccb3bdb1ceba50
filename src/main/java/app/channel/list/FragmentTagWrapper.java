/*
 * Pairs a fragment with a tag and passes both unchanged to FragmentTagBase.
 */
package app.channel.list;

import androidx.fragment.app.Fragment;

public final class FragmentTagWrapper extends FragmentTagBase {
    public FragmentTagWrapper(Fragment fragment, String tag) {
        super(fragment, tag);
    }
}
