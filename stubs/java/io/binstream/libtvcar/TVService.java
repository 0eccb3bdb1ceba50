/*
 * Stands in for the Libtvcar engine's (native libtvcar) service. The engine works through the
 * Libtvcar statics, so the service only has to exist for the app to start and stop it.
 */
package io.binstream.libtvcar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TVService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
