/*
 * Writes one of two status messages into the given TextView through SettingsFragment's static
 * bridges, picked by kind. Any kind other than 1 or 2 leaves the text unchanged.
 */
package app.channel.list;

import android.widget.TextView;

import com.studio.unionp2br.ui.fragments.SettingsFragment;

/**
 * A status line of the update download: kind 1 "checking permissions", kind 2 "requesting
 * permissions".
 */
public final class StatusUpdateTask implements Runnable {
    public final TextView statusText;
    public final int kind;

    public StatusUpdateTask(TextView statusText, int kind) {
        this.statusText = statusText;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: SettingsFragment.forwardShowVerifyingPermissions(statusText); break;
            case 2: SettingsFragment.forwardShowRequestingPermissions(statusText); break;
        }
    }
}
