/*
 * Broadcast receiver whose reaction is fixed by type at construction. A type of 0 calls onChange
 * on a ChangeObserver target. Any other value queues a StateTrackerTask with code 2 on
 * StateTracker's shared executor. The target must match the type, or the cast throws.
 */
package app.channel.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class DispatchReceiver extends BroadcastReceiver {
    public final int type;
    public final Object target;

    public DispatchReceiver(int type, Object target) {
        super();
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch(this.type) {
        case 0:
            ((ChangeObserver)this.target).onChange();
            break;
        default:
            StateTracker.executor.execute(new StateTrackerTask(((StateTracker)this.target), 2));
        }

    }
}
