/*
 * Runnable that passes a stored progress bar, progress value and text view to a SettingsFragment
 * callback: variant 0 picks onPreparingDownload, any other value onPreparingProgress.
 */
package app.channel.list;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.studio.unionp2br.ui.fragments.SettingsFragment;

public final class ProgressTask implements Runnable {
    public final int variant;
    public final ProgressBar progressBar;
    public final TextView textView;

    public ProgressTask(ProgressBar progressBar, int progress, TextView textView, int variant) {
        this.variant = variant;
        this.progressBar = progressBar;
        this.progress = progress;
        this.textView = textView;
    }

    /**
     * Declared after the constructor but still final, so Java requires it to be assigned exactly
     * once there.
     */
    public final int progress;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                SettingsFragment.onPreparingDownload(this.progressBar, this.progress, this.textView);
                break;
            default:
                SettingsFragment.onPreparingProgress(this.progressBar, this.progress, this.textView);
                break;
        }
    }
}
