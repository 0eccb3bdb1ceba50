/*
 * Stands in for the listener interface of the Libtvcar VOD engine (native libtvcar) that TvCarPlayer
 * and the episode previews use. Every callback carries a text and may arrive on any thread.
 */
package io.binstream.libtvcar;

public interface Listener {
    void onInited(String result);
    void onStart(String result);
    void onPrepared(String result);
    void onInfo(String result);
    void onStop(String result);
    void onQuit(String result);
}
