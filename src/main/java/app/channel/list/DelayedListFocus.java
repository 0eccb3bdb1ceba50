/*
 * Runnable that, when run, makes one of four TvFocusNavigator guard calls on the stored
 * RecyclerView with the stored string argument, choosing the call by actionType.
 */
package app.channel.list;

import androidx.recyclerview.widget.RecyclerView;

public final class DelayedListFocus implements Runnable {
    public final int actionType;
    public final RecyclerView recyclerView;
    public final String argument;

    public DelayedListFocus(RecyclerView recyclerView, String argument, int actionType) {
        this.actionType = actionType;
        this.recyclerView = recyclerView;
        this.argument = argument;
    }

    public final void run() {
        // actionType 0, 1 and 2 pick guardLastChild, guardFirstChild and guardFirstSection; every
        // other value, negatives included, falls to guardLastSection, so 3 and 7 behave alike.
        switch (this.actionType) {
            case 0:
                TvFocusNavigator.guardLastChild(this.recyclerView, this.argument);
                return;
            case 1:
                TvFocusNavigator.guardFirstChild(this.recyclerView, this.argument);
                return;
            case 2:
                TvFocusNavigator.guardFirstSection(this.recyclerView, this.argument);
                return;
            default:
                TvFocusNavigator.guardLastSection(this.recyclerView, this.argument);
                return;
        }
    }
}
