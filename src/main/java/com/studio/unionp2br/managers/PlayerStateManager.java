package com.studio.unionp2br.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PlayerStateManager {

    /**
     * Accepts only an intent with a nonzero "timestamp" extra at most 5000 ms old and a non-blank
     * "source" extra.
     */
    public static boolean isRecentIntent(Intent intent) {
        if (intent == null) return false;

        try {
            long timestamp = intent.getLongExtra("timestamp", 0);
            if (timestamp == 0) {
                return false; // rejeita intents sem timestamp
            }

            // A timestamp set in the future gives a negative age, which passes this check.
            long age = System.currentTimeMillis() - timestamp;

            // Só aceita intents com até 5s
            if (age > 5000) {
                return false;
            }

            // Validação de origem
            String source = intent.getStringExtra("source");
            if (source == null || source.trim().isEmpty()) {
                return false; // rejeita se não tem source
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static abstract class PlayerStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Valida o intent primeiro
            if (!isRecentIntent(intent)) {
                return; // ← IGNORA silenciosamente
            }
        }
    }
}
