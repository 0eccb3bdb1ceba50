package app.channel.list;

import android.view.View;

import com.studio.unionp2br.ui.fragments.SettingsFragment;

/**
 * Click listener of the Settings update and install dialogs: kind picks the static bridge on
 * target that it calls (6 Later on the update dialog, 7 Cancel and 8 Install on the install
 * dialog).
 */
public final class ClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 6: SettingsFragment.forwardDismissUpdateDialog((SettingsFragment) target, v); break;
            case 7: SettingsFragment.forwardHandleInstallLater((SettingsFragment) target, v); break;
            case 8: SettingsFragment.forwardOnInstallConfirmed((SettingsFragment) target, v); break;
        }
    }
}
