package app.channel.list;

import android.widget.Button;
import android.widget.TextView;

import com.studio.unionp2br.ui.fragments.SettingsFragment;

/**
 * Shows a failed download step on the update dialog and gives its buttons back: kind 0 from the
 * enqueue step, kind 1 from the preparation step.
 */
public final class ErrorTask implements Runnable {
    public final TextView statusText;
    public final Exception error;
    public final Button first;
    public final Button second;
    public final int kind;

    public ErrorTask(TextView statusText, Exception error, Button first, Button second, int kind) {
        this.statusText = statusText;
        this.error = error;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: SettingsFragment.forwardShowErrorStatus(statusText, error, first, second); break;
            case 1: SettingsFragment.forwardShowErrorWithMessage(statusText, error, first, second); break;
        }
    }
}
