/*
 * Exposes a settable IBinder field through asBinder, which returns null until the field is
 * assigned.
 */
package app.channel.list;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderHolder implements IInterface {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
