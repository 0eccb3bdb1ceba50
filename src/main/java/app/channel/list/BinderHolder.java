/*
 * Exposes a settable IBinder field through asBinder, which returns null until the field is
 * assigned.
 */
package app.channel.list;

import android.os.IBinder;

public final class BinderHolder implements BinderInterface {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
