/*
 * A contract for objects that accept a window callback and a window title.
 */
package app.channel.list;

import android.view.Window;

public interface WindowHost {
    void setWindowCallback(Window.Callback callback);

    void setWindowTitle(CharSequence title);
}
