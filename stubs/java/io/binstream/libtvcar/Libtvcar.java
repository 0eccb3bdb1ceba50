/*
 * Stands in for the Libtvcar VOD engine (native libtvcar). start(tvcar://play|favorite|mobile/<id>/
 * <title>) signs in at the auth URL it was given (the login POST), resolves the movie or episode on
 * the server stand-in ({vod_url}/item/<id>) and plays it through its local server on port 8903,
 * which passes Range requests on to the media file. Callbacks: onInited {"errno":0} (-105 when the
 * sign-in is refused, -104 when the server can't be reached), onPrepared {"url":"<local url>"},
 * onStart; onQuit for an item the server doesn't have; onStop {"errno":...} when resolving fails.
 * A new start ends the previous session: its URL stops serving and its callbacks are dropped.
 */
package io.binstream.libtvcar;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import stubengine.Backend;
import stubengine.MediaProxy;

public final class Libtvcar {
    private static final int PORT = 8903;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "libtvcar");
        t.setDaemon(true);
        return t;
    });
    private static volatile String authUrl = "";
    private static volatile String username = "";
    private static volatile String password = "";
    private static volatile Listener listener;
    private static volatile int session;
    private static MediaProxy proxy;

    private Libtvcar() {}

    public static void setAuthURL(String url) { authUrl = url; }
    public static void setUsername(String name) { username = name; }
    public static void setPassword(String pass) { password = pass; }
    /** Callbacks go to the listener set when they happen; null drops them. */
    public static void setListener(Listener l) { listener = l; }

    public static synchronized void start(String tvcarUrl) {
        int id = ++session;
        if (proxy != null) proxy.clear();
        worker.execute(() -> open(tvcarUrl, id));
    }

    private static void open(String url, int id) {
        String[] parts = url.substring("tvcar://".length()).split("/");
        String itemId = parts.length > 1 ? parts[1] : "";
        JSONObject service;
        try {
            JSONObject answer = Backend.login(authUrl, username, password);
            if (!"ok".equals(answer.optString("result"))) {
                emit(id, l -> l.onInited("{\"errno\":-105}"));
                return;
            }
            service = answer.getJSONObject("service");
        } catch (Exception e) {
            emit(id, l -> l.onInited("{\"errno\":-104}"));
            return;
        }
        emit(id, l -> l.onInited("{\"errno\":0}"));
        try {
            Backend.Response r = Backend.get(service.getString("vod_url") + "/item/" + itemId, service.getString("token"));
            if (r.code == 200) {
                String local;
                synchronized (Libtvcar.class) {
                    if (id != session) return;
                    if (proxy == null) proxy = MediaProxy.open(PORT);
                    local = proxy.serve(String.valueOf(id), itemId + ".mp4", r.json().getString("url"));
                }
                emit(id, l -> l.onPrepared("{\"url\":\"" + local + "\"}"));
                emit(id, l -> l.onStart(itemId));
            } else if (r.code == 401) {
                emit(id, l -> l.onStop("{\"errno\":-105}"));
            } else {
                emit(id, l -> l.onQuit(itemId));
            }
        } catch (Exception e) {
            emit(id, l -> l.onStop("{\"errno\":-104}"));
        }
    }

    private static void emit(int id, Consumer<Listener> callback) {
        Listener l = listener;
        if (id == session && l != null) callback.accept(l);
    }
}
