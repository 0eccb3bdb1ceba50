/*
 * Seeds the shared "UserPrefs" store with pending-update keys and a token, then sends the
 * package-replaced broadcast to the app itself. It checks that only the update keys are removed.
 */
package com.studio.unionp2br;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The receiver the manifest registers for the app's own update clears the pending install. */
@RunWith(RobolectricTestRunner.class)
public class PackageReplacedTest {
    @Test
    public void anInstalledUpdateClearsThePendingInstall() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("apk_pending_install", true).putString("apk_file_path", "/sdcard/Download/u.apk")
                .putString("update_version", "1.1").putString("update_changelog", "Correções")
                .putString("token", "t").commit();
        // The package restriction sends the broadcast only to the app's own manifest receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        // Runs the queued delivery on the main looper so the receiver has finished before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("apk_pending_install"));
        assertFalse(prefs.contains("apk_file_path"));
        assertFalse(prefs.contains("update_version"));
        assertFalse(prefs.contains("update_changelog"));
        // The token survives, so the receiver removes only the update keys and does not clear the
        // whole store.
        assertEquals("t", prefs.getString("token", null));
    }
}
