package app.channel.list;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.studio.unionp2br.ui.fragments.SettingsFragment;

/**
 * A download step shown on the update dialog. The order of the constructor's arguments picks the
 * step: (bar, text) shows "connecting", (text, bar) shows "starting download".
 */
public final class ProgressUiTask implements Runnable {
    public final ProgressBar progressBar;
    public final TextView statusText;
    public final int kind;

    public ProgressUiTask(ProgressBar progressBar, TextView statusText) {
        this(progressBar, statusText, 0);
    }

    public ProgressUiTask(TextView statusText, ProgressBar progressBar) {
        this(progressBar, statusText, 1);
    }

    private ProgressUiTask(ProgressBar progressBar, TextView statusText, int kind) {
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: SettingsFragment.forwardShowConnectingProgress(progressBar, statusText); break;
            case 1: SettingsFragment.forwardShowStartingDownload(statusText, progressBar); break;
        }
    }
}
