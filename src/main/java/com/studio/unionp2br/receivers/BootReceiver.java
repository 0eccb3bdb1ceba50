package com.studio.unionp2br.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.channel.list.AutoStartManager;

import com.studio.unionp2br.ui.activities.LoginActivity;

/**
 * Recebe o fim do boot e abre o app, somente quando o auto-start esta ligado nas configuracoes.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!new AutoStartManager(context).isEnabled()) return;

        Intent launch = new Intent(context, LoginActivity.class);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }
}
