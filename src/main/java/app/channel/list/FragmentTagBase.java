package app.channel.list;

import androidx.fragment.app.Fragment;

/**
 * A fragment together with the tag it is known by.
 */
public class FragmentTagBase {
    public final Fragment fragment;
    public final String tag;

    public FragmentTagBase(Fragment fragment, String tag) {
        this.fragment = fragment;
        this.tag = tag;
    }
}
