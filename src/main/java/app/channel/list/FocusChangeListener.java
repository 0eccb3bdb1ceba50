package app.channel.list;

import android.view.View;

import com.studio.unionp2br.ui.fragments.SettingsFragment;

/**
 * A focus-change listener whose kind picks the static bridge it calls with its argument (6: a
 * Settings menu item, by name).
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object arg;

    public FocusChangeListener(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
            case 6: SettingsFragment.forwardFocusChange((String) arg, v, hasFocus); break;
        }
    }
}
