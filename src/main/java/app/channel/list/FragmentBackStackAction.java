package app.channel.list;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * A pending back-stack operation that pops by id and flags when executed.
 */
public final class FragmentBackStackAction implements BackStackAction {
    public final androidx.fragment.app.w fragmentManager;
    public final int popId;
    public final int flags;

    public FragmentBackStackAction(androidx.fragment.app.w manager, int popId, int flags) {
        this.fragmentManager = manager;
        this.popId = popId;
        this.flags = flags;
    }

    @Override
    public final boolean execute(ArrayList records, ArrayList isPop) {
        androidx.fragment.app.w manager = this.fragmentManager;
        Fragment primaryNavigation = manager.z;
        int id = this.popId;
        // give the primary navigation fragment's child manager the first chance to pop
        if (primaryNavigation != null && id < 0 && primaryNavigation.getChildFragmentManager().V(-1, 0)) {
            return false;
        }
        // Appends the pop records to records and isPop; the boolean result reports whether
        // anything was added.
        return manager.W(records, isPop, id, this.flags);
    }
}
