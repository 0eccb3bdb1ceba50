/*
 * Stands in for the TVBus engine's service: starting it brings the engine up (TVCore signs in with
 * the credentials and listener set before), and destroying it shuts the engine down.
 */
package com.tvbus.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TVService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TVCore.getInstance().signIn();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        TVCore.getInstance().quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
