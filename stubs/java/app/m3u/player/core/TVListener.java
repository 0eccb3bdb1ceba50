/*
 * Stands in for the listener interface of the P2P engine (native libm3u) that P2PPlayer drives.
 * Every callback carries a JSON text and may arrive on any thread.
 */
package app.m3u.player.core;

public interface TVListener {
    void onInited(String result);
    void onStart(String result);
    void onPrepared(String result);
    void onInfo(String result);
    void onStop(String result);
    void onQuit(String result);
}
