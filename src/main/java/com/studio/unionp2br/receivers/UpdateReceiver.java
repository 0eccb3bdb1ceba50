/*
 * Clears the pending-update markers in the "UserPrefs" preferences once the system reports that
 * this app's own package was replaced. onReceive drops broadcasts about other packages and reacts
 * only to the two replacement actions. clearPendingUpdate then removes four keys, but only when
 * the apk_pending_install flag is set.
 */
package com.studio.unionp2br.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Recebe eventos do PackageManager sobre a substituicao do proprio pacote
 * e limpa das prefs o estado de atualizacao pendente.
 */
public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;

        String action = intent.getAction();
        String packageName = context.getPackageName();

        // Package broadcasts carry a package URI whose scheme-specific part is the package name,
        // so events about any other app stop here; intents with no data pass through to the action
        // check.
        if (intent.getData() != null && !packageName.equals(intent.getData().getSchemeSpecificPart())) {
            return;
        }

        try {
            switch (action) {
                // An install alone is recognised but leaves the prefs untouched.
                case Intent.ACTION_PACKAGE_ADDED:
                    break;
                case Intent.ACTION_PACKAGE_REPLACED:
                    clearPendingUpdate(context);
                    break;
                case Intent.ACTION_MY_PACKAGE_REPLACED:
                    clearPendingUpdate(context);
                    break;
            }
        } catch (Exception e) {
        }
    }

    private static void clearPendingUpdate(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
            // With no pending flag there is nothing to remove, so no editor is opened.
            if (!prefs.getBoolean("apk_pending_install", false)) {
                return;
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("apk_pending_install");
            editor.remove("apk_file_path");
            editor.remove("update_version");
            editor.remove("update_changelog");
            // apply() writes asynchronously, so the receiver returns without waiting on disk.
            editor.apply();

        } catch (Exception e) {
        }
    }
}
