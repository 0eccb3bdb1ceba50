package app.channel.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * A pending back-stack operation that pops by id and flags when executed.
 */
public final class FragmentBackStackAction implements BackStackAction {
    public final FragmentManager fragmentManager;
    public final int popId;
    public final int flags;

    public FragmentBackStackAction(FragmentManager manager, int popId, int flags) {
        this.fragmentManager = manager;
        this.popId = popId;
        this.flags = flags;
    }

    @Override
    public final boolean execute(ArrayList records, ArrayList isPop) {
        FragmentManager manager = this.fragmentManager;
        Fragment primaryNavigation = manager.getPrimaryNavigationFragment();
        int id = this.popId;
        // give the primary navigation fragment's child manager the first chance to pop
        if (primaryNavigation != null && id < 0 && primaryNavigation.getChildFragmentManager().popBackStackImmediate()) {
            return false;
        }
        // Pops the manager's back stack down to the entry with this id, or its top entry when the
        // id is negative; the boolean result reports whether anything was popped.
        return id < 0 ? manager.popBackStackImmediate() : manager.popBackStackImmediate(id, this.flags);
    }
}
