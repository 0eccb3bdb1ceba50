/*
 * Single-method callback that is handed a ComponentActivity to attach itself to.
 */
package app.channel.list;

import androidx.activity.ComponentActivity;

public interface ActivityCallback {
    void attachTo(ComponentActivity componentActivity);
}
