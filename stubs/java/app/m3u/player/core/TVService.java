/*
 * Stands in for the P2P engine's (native libm3u) service. The engine itself runs in P2P.run(), so
 * the service only has to exist for the app to start and stop it.
 */
package app.m3u.player.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TVService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
