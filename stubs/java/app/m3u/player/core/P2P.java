/*
 * Stands in for the P2P engine (native libm3u) that P2PPlayer drives. init queues a sign-in at the
 * auth URL it is given; run() is the engine loop, blocking until quit(), that carries out sign-ins
 * and channel starts. start(tvbus://<channel id>) pulls the channel's stream from the broker and
 * serves it at http://127.0.0.1:<play port>/mpegts_live as a continuous MPEG-TS. Callbacks:
 * onInited {"auth":0} (or the refusal code), then per start onPrepared + onStart, or, a second
 * later, onStop {"errno":-104} for a channel without a stream (-105 when the session is not
 * accepted); onQuit when the loop ends.
 */
package app.m3u.player.core;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import stubengine.Backend;
import stubengine.LiveStream;

public class P2P {
    private static P2P instance;
    /** How long it looks for a channel's stream before it reports the stop. */
    private static final long GIVE_UP_MS = 1000;

    private final BlockingQueue<Runnable> commands = new LinkedBlockingQueue<>();
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicBoolean signInQueued = new AtomicBoolean(false);
    private volatile String authUrl = "";
    private volatile String username = "";
    private volatile String password = "";
    private volatile String mkBroker = "";
    private volatile int playPort = 8902;
    private volatile TVListener listener;
    /** The "service" object of the last accepted sign-in; null while signed out. */
    private volatile JSONObject service;
    private LiveStream live;

    public static synchronized P2P getInstance() {
        if (instance == null) instance = new P2P();
        return instance;
    }

    public void setAuthUrl(String url) { authUrl = url; }
    public void setUsername(String name) { username = name; }
    public void setPassword(String pass) { password = pass; }
    /** The stand-in reaches every server URL through the sign-in answer, so the suffix is not needed. */
    public void setDomainSuffix(String suffix) {}
    public void setMKBroker(String broker) { mkBroker = broker; }
    public void setPlayPort(int port) { playPort = port; }
    /** The stand-in serves no peers, so it needs no service port. */
    public void setServPort(int port) {}
    /** The stand-in has a single mode of running. */
    public void setRunningMode(int mode) {}
    public void setTVListener(TVListener l) { listener = l; }

    /** Queues a sign-in for the engine loop; calling it again before that runs queues nothing more. */
    public int init(Context context) {
        if (signInQueued.compareAndSet(false, true)) commands.add(this::signIn);
        return 0;
    }

    /** The engine loop; returns at once if a loop is already running. */
    public void run() {
        if (!running.compareAndSet(false, true)) return;
        try {
            for (Runnable command = commands.take(); ; command = commands.take()) {
                command.run();
                if (command instanceof Quit) return;
            }
        } catch (InterruptedException ignored) {
        } finally {
            running.set(false);
        }
    }

    /** Starts a tvbus://<channel id>; the local endpoint accepts before this returns. */
    public synchronized void start(String url) {
        stop();
        try {
            live = LiveStream.open(playPort);
        } catch (IOException e) {
            commands.add(() -> { TVListener l = listener; if (l != null) l.onStop("{\"errno\":-100}"); });
            return;
        }
        LiveStream stream = live;
        commands.add(() -> play(url, stream));
    }

    public synchronized void stop() {
        if (live != null) live.close();
        live = null;
    }

    public void quit() {
        stop();
        service = null;
        if (running.get()) commands.add(new Quit(listener));
    }

    /** Ends the engine loop and tells the listener of the time quit was called. */
    private static final class Quit implements Runnable {
        private final TVListener listener;

        Quit(TVListener listener) { this.listener = listener; }

        @Override
        public void run() { if (listener != null) listener.onQuit("{}"); }
    }

    private void signIn() {
        signInQueued.set(false);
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
    }

    private void play(String url, LiveStream stream) {
        int errno;
        try {
            JSONObject s = service;
            String broker = mkBroker.isEmpty() && s != null ? s.getString("mk_broker") : mkBroker;
            Backend.Response r = s == null ? null
                    : Backend.get(broker + "/" + url.substring("tvbus://".length()), s.getString("token"));
            if (r != null && r.code == 200) {
                stream.feed(r.body);
                if (stream.isClosed()) return;
                TVListener l = listener;
                if (l != null) {
                    l.onPrepared("{\"http\":\"http://127.0.0.1:" + playPort + "/mpegts_live\"}");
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
