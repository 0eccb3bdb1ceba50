package app.channel.list;

import android.view.KeyEvent;
import android.view.View;

/**
 * The D-pad key listeners ActionHost installs, chosen by kind: 0 the search field, 1 the category
 * list, 2 the VOD grid, 3 the Movies button, 4 the Series button.
 */
public final class KeyListenerWrapper implements View.OnKeyListener {
    public final ActionHost host;
    public final int kind;

    public KeyListenerWrapper(ActionHost host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0: return ActionHost.callOnNavKey(host, v, keyCode, event);
            case 1: return ActionHost.callOnFirstRowUp(host, v, keyCode, event);
            case 2: return ActionHost.callOnGridKey(host, v, keyCode, event);
            case 3: return ActionHost.callOnLeftPanelKey(host, v, keyCode, event);
            case 4: return ActionHost.callOnRightPanelKey(host, v, keyCode, event);
        }
        return false;
    }
}
