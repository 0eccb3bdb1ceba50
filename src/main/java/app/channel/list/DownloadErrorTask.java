package app.channel.list;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.studio.unionp2br.ui.fragments.SettingsFragment;

/**
 * Posted work of the Settings tab: kind 0 reports a download that could not be enqueued, kind 1
 * checks the current parental PIN once its four digits are in.
 */
public final class DownloadErrorTask implements Runnable {
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public DownloadErrorTask(Object target, Object first, Object second, Object third, Object fourth, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: SettingsFragment.forwardShowDownloadStartError((SettingsFragment) target, (TextView) first, (Button) second, (Button) third, (Exception) fourth); break;
            case 1: SettingsFragment.forwardCheckPinEntry((SettingsFragment) target, (StringBuilder) first, (int[]) second, (View) third, (View[]) fourth); break;
        }
    }
}
