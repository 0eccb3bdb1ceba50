/*
 * Callbacks for clearing, resetting, and adding or removing items described by BackEventCompat.
 */
package app.channel.list;

import androidx.activity.BackEventCompat;

public interface ConnectionListener {
    void onClear();

    void onReset();

    void onItemAdded(BackEventCompat info);

    void onItemRemoved(BackEventCompat info);
}
