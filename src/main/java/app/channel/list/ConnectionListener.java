/*
 * Callbacks for clearing, resetting, and adding or removing items described by BackEventInfo.
 */
package app.channel.list;

public interface ConnectionListener {
    void onClear();

    void onReset();

    void onItemAdded(BackEventInfo info);

    void onItemRemoved(BackEventInfo info);
}
