/*
 * Runs one call into SettingsFragment, chosen by an integer code fixed at construction, so a
 * single Runnable type serves every posted Settings step; the thread it runs on depends on where
 * it is posted.
 */
package app.channel.list;

import com.studio.unionp2br.ui.fragments.SettingsFragment;

/**
 * The Settings tab's posted work: kind picks the static bridge on the fragment that it calls. Kinds
 * 0 and 1 run on a worker thread (disk-cache clearing, update check); the others are posted to
 * the main thread.
 */
public final class UiStatusTask implements Runnable {
    public final Object target;
    public final int kind;

    /**
     * The target is kept as Object and is checked only when run executes.
     */
    public UiStatusTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The cast comes before the switch, so a target that is not a SettingsFragment throws
        // ClassCastException for every kind, even one with no case.
        SettingsFragment fragment = (SettingsFragment) target;
        // A kind outside 0 to 14 matches no case, and the task does nothing.
        switch (kind) {
            case 0: SettingsFragment.forwardClearDiskImageCache(fragment); break;
            case 1: SettingsFragment.forwardCheckForUpdates(fragment); break;
            case 2: SettingsFragment.forwardShowUrlsMissing(fragment); break;
            case 3: SettingsFragment.forwardShowInvalidUpdateApiResponse(fragment); break;
            case 4: SettingsFragment.forwardShowNoUpdateAvailable(fragment); break;
            case 5: SettingsFragment.forwardShowInvalidApiResponse(fragment); break;
            case 6: SettingsFragment.forwardShowGenericUpdateError(fragment); break;
            case 7: SettingsFragment.forwardShowUpdateErrorToast(fragment); break;
            case 8: SettingsFragment.forwardShowNoUpdateToast(fragment); break;
            case 9: SettingsFragment.forwardClearImageCaches(fragment); break;
            case 10: SettingsFragment.forwardFinishDownloadAndPrompt(fragment); break;
            case 11: SettingsFragment.forwardHandleUnexpectedDownloadStatus(fragment); break;
            case 12: SettingsFragment.forwardHandleDownloadNotFound(fragment); break;
            case 13: SettingsFragment.forwardHandleStoragePermissionDenied(fragment); break;
            case 14: SettingsFragment.forwardRequestFirstFocus(fragment); break;
        }
    }
}
