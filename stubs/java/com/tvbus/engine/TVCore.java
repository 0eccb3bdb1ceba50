/*
 * Stands in for the TVBus P2P engine (native libtvcore) that TvCorePlayer drives. It signs in at the
 * auth URL it is given (the login POST), pulls a channel's stream from the server stand-in's broker
 * (mk_broker of the sign-in answer) and serves it at http://127.0.0.1:8902/mpegts_live as a
 * continuous MPEG-TS. Callbacks: onInited {"auth":0} (or the refusal code), then per start
 * onPrepared + onStart, or, a second later, onStop {"errno":-104} for a channel without a stream
 * (-105 when the session is not accepted); onQuit when its service ends.
 */
package com.tvbus.engine;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubengine.Backend;
import stubengine.LiveStream;

public class TVCore {
    private static final int PLAY_PORT = 8902;
    /** How long it looks for a channel's stream before it reports the stop. */
    private static final long GIVE_UP_MS = 1000;
    private static TVCore instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "tvcore");
        t.setDaemon(true);
        return t;
    });
    private volatile String authUrl = "";
    private volatile String username = "";
    private volatile String password = "";
    private volatile TVListener listener;
    /** The "service" object of the last accepted sign-in; null while signed out. */
    private volatile JSONObject service;
    private LiveStream live;

    public static synchronized TVCore getInstance() {
        if (instance == null) instance = new TVCore();
        return instance;
    }

    public void setAuthUrl(String url) { authUrl = url; }
    public void setUsername(String name) { username = name; }
    public void setPassword(String pass) { password = pass; }
    /** The stand-in reaches every server URL through the sign-in answer, so the suffix is not needed. */
    public void setDomainSuffix(String suffix) {}
    public void setTVListener(TVListener l) { listener = l; }

    /** Starts a tvbus://<channel id>; the local endpoint accepts before this returns. */
    public synchronized void start(String url) {
        stop();
        try {
            live = LiveStream.open(PLAY_PORT);
        } catch (java.io.IOException e) {
            worker.execute(() -> { TVListener l = listener; if (l != null) l.onStop("{\"errno\":-100}"); });
            return;
        }
        LiveStream stream = live;
        worker.execute(() -> play(url, stream));
    }

    public synchronized void stop() {
        if (live != null) live.close();
        live = null;
    }

    void signIn() {
        worker.execute(() -> {
            int auth;
            try {
                JSONObject answer = Backend.login(authUrl, username, password);
                boolean ok = "ok".equals(answer.optString("result"));
                service = ok ? answer.getJSONObject("service") : null;
                auth = ok ? 0 : answer.optInt("code", -1);
            } catch (Exception e) {
                service = null;
                auth = -1;
            }
            TVListener l = listener;
            if (l != null) l.onInited("{\"auth\":" + auth + "}");
        });
    }

    void quit() {
        stop();
        service = null;
        worker.execute(() -> { TVListener l = listener; if (l != null) l.onQuit("{}"); });
    }

    private void play(String url, LiveStream stream) {
        int errno;
        try {
            JSONObject s = service;
            Backend.Response r = s == null ? null
                    : Backend.get(s.getString("mk_broker") + "/" + url.substring("tvbus://".length()), s.getString("token"));
            if (r != null && r.code == 200) {
                stream.feed(r.body);
                if (stream.isClosed()) return;
                TVListener l = listener;
                if (l != null) {
                    l.onPrepared("{\"http\":\"http://127.0.0.1:" + PLAY_PORT + "/mpegts_live\"}");
                    l.onStart("{\"url\":\"" + url + "\"}");
                }
                return;
            }
            errno = r == null || r.code == 401 ? -105 : -104;
        } catch (Exception e) {
            errno = -104;
        }
        // Like the real engine, it looks for the channel for a while before it gives up; its local
        // endpoint stays open (with nothing to serve) until the next start or stop.
        try {
            if (stream.awaitClose(GIVE_UP_MS)) return; // a newer start or a stop replaced this one
        } catch (InterruptedException e) {
            return;
        }
        TVListener l = listener;
        if (l != null) l.onStop("{\"errno\":" + errno + "}");
    }
}
