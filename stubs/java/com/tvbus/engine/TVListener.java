/*
 * Stands in for the TVBus engine's listener interface (the native libtvcore's Java face). Every
 * callback carries a JSON text and may arrive on any thread.
 */
package com.tvbus.engine;

public interface TVListener {
    void onInited(String result);
    void onStart(String result);
    void onPrepared(String result);
    void onInfo(String result);
    void onStop(String result);
    void onQuit(String result);
}
