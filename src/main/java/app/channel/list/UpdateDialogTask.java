package app.channel.list;

import com.studio.unionp2br.ui.fragments.SettingsFragment;

/**
 * Opens the Settings update dialog on the main thread with a release read by the update check:
 * kind 0 for the object-shaped response, 1 for the array-shaped one.
 */
public final class UpdateDialogTask implements Runnable {
    public final Object target;
    public final String latestVersion;
    public final String downloadUrl;
    public final long size;
    public final String changelog;
    public final int kind;

    public UpdateDialogTask(Object target, String latestVersion, String downloadUrl, long size, String changelog, int kind) {
        this.target = target;
        this.latestVersion = latestVersion;
        this.downloadUrl = downloadUrl;
        this.size = size;
        this.changelog = changelog;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: SettingsFragment.forwardShowUpdateDialogDirect((SettingsFragment) target, latestVersion, downloadUrl, size, changelog); break;
            case 1: SettingsFragment.forwardShowUpdateDialogWrap((SettingsFragment) target, latestVersion, downloadUrl, size, changelog); break;
        }
    }
}
