/*
 * Captures the update dialog's views and the offered release when the dialog is built, so a later
 * click can start the download without looking anything up; each click hands everything to the
 * fragment's static bridge.
 */
package app.channel.list;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.studio.unionp2br.ui.fragments.SettingsFragment;

/**
 * The Update button of the update dialog: starts the download of the offered release with the
 * dialog's views.
 */
public final class UpdateClickListener implements View.OnClickListener {
    public final long size;
    public final Button secondaryButton;
    public final Button primaryButton;
    public final ProgressBar progressBar;
    public final TextView statusText;
    public final SettingsFragment fragment;
    public final String downloadUrl;
    public final String latestVersion;
    public final String changelog;

    /**
     * Arguments are stored as given, with no null checks.
     */
    public UpdateClickListener(long size, Button secondaryButton, Button primaryButton, ProgressBar progressBar,
                               TextView statusText, SettingsFragment fragment, String downloadUrl,
                               String latestVersion, String changelog) {
        this.size = size;
        this.secondaryButton = secondaryButton;
        this.primaryButton = primaryButton;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.fragment = fragment;
        this.downloadUrl = downloadUrl;
        this.latestVersion = latestVersion;
        this.changelog = changelog;
    }

    @Override
    public void onClick(View v) {
        // Each click forwards the same captured values in the bridge's parameter order: the size
        // goes after the URL, and the clicked view goes last.
        SettingsFragment.forwardStartDownload(fragment, secondaryButton, primaryButton, progressBar, statusText,
                downloadUrl, size, latestVersion, changelog, v);
    }
}
