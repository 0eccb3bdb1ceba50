/*
 * Part of the engine stand-ins (TVCore, P2P): the local HTTP endpoint the native engines play a
 * live channel on, http://127.0.0.1:<port>/mpegts_live. It accepts as soon as it is opened; a
 * client waits until the channel's MPEG-TS arrives (feed) and then receives it as one endless,
 * real-time stream: the sample is repeated with its PTS/DTS/PCR and continuity counters carried on,
 * so a player sees a continuous live channel.
 */
package stubengine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LiveStream {
    private static final int PACKET = 188;
    /** How far ahead of real time the stream is sent, so a player can fill its start buffer at once. */
    private static final long LEAD_MS = 4000;

    private final ServerSocket server;
    private Thread acceptor;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private byte[] source;
    private boolean closed;

    private LiveStream(ServerSocket server) {
        this.server = server;
    }

    /** Binds 127.0.0.1:port and accepts from now on; clients wait for feed or close. */
    public static LiveStream open(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        LiveStream stream = new LiveStream(socket);
        stream.acceptor = daemon(stream::accept, "live-accept-" + port);
        return stream;
    }

    public synchronized void feed(byte[] ts) {
        source = ts;
        notifyAll();
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /** Waits up to ms for the stream to be closed (by a newer start or a stop); returns whether it was. */
    public synchronized boolean awaitClose(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!closed && System.currentTimeMillis() < end) wait(Math.max(1, end - System.currentTimeMillis()));
        return closed;
    }

    /** Ends serving: no new clients, and every client's stream is cut. The port is free on return. */
    public void close() {
        synchronized (this) {
            closed = true;
            notifyAll();
        }
        try { server.close(); } catch (IOException ignored) {}
        for (Socket client : clients) {
            try { client.close(); } catch (IOException ignored) {}
        }
        // The JDK releases a listening socket only once the thread blocked in accept has left it.
        try { acceptor.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    private void accept() {
        while (!isClosed()) {
            try {
                Socket client = server.accept();
                clients.add(client);
                daemon(() -> serve(client), "live-client");
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String requestLine = readLine(in);
            while (!readLine(in).isEmpty()) { /* headers */ }
            OutputStream out = c.getOutputStream();
            byte[] ts = awaitSource();
            if (!requestLine.matches("GET /mpegts_live(\\?\\S*)? .*") || ts == null) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 OK\r\nContent-Type: video/mp2t\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            stream(out, ts);
        } catch (IOException | InterruptedException ignored) {
            // The player went away or the engine stopped serving.
        } finally {
            clients.remove(client);
        }
    }

    private synchronized byte[] awaitSource() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (source == null && !closed && System.currentTimeMillis() < deadline) wait(500);
        return closed ? null : source;
    }

    /** Sends the sample again and again, each round shifted by its length, paced to real time. */
    private void stream(OutputStream out, byte[] ts) throws IOException, InterruptedException {
        long[] pts = ptsRange(ts);
        long roundTicks = pts[1] - pts[0] + 9000; // one 90 kHz tenth of a second between rounds
        double bytesPerMs = ts.length / (roundTicks / 90.0);
        int[] counters = new int[8192];
        Arrays.fill(counters, -1);
        long started = System.currentTimeMillis();
        long sent = 0;
        for (long round = 0; !isClosed(); round++) {
            byte[] copy = ts.clone();
            shift(copy, round * roundTicks, counters);
            for (int off = 0; off < copy.length; off += PACKET * 7) {
                long ahead = (long) (sent / bytesPerMs) - (System.currentTimeMillis() - started);
                if (ahead > LEAD_MS) Thread.sleep(ahead - LEAD_MS);
                int n = Math.min(PACKET * 7, copy.length - off);
                out.write(copy, off, n);
                sent += n;
            }
            out.flush();
        }
    }

    /** Smallest and largest PTS of the sample's PES packets. */
    private static long[] ptsRange(byte[] ts) {
        long min = Long.MAX_VALUE;
        long max = 0;
        for (int p = 0; p + PACKET <= ts.length; p += PACKET) {
            int pes = pesHeader(ts, p);
            if (pes >= 0 && (ts[pes + 7] & 0x80) != 0) {
                long v = readTimestamp(ts, pes + 9);
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        return min == Long.MAX_VALUE ? new long[] {0, 0} : new long[] {min, max};
    }

    /** Adds offset (90 kHz) to every PTS, DTS and PCR, and renumbers continuity counters per PID. */
    private static void shift(byte[] ts, long offset, int[] counters) {
        for (int p = 0; p + PACKET <= ts.length; p += PACKET) {
            if (ts[p] != 0x47) continue;
            int pid = ((ts[p + 1] & 0x1f) << 8) | (ts[p + 2] & 0xff);
            int control = (ts[p + 3] >> 4) & 3;
            if ((control & 1) != 0) {
                counters[pid] = counters[pid] < 0 ? ts[p + 3] & 0xf : (counters[pid] + 1) & 0xf;
                ts[p + 3] = (byte) ((ts[p + 3] & 0xf0) | counters[pid]);
            }
            if ((control & 2) != 0 && (ts[p + 4] & 0xff) > 0 && (ts[p + 5] & 0x10) != 0) {
                int at = p + 6;
                long base = ((long) (ts[at] & 0xff) << 25) | ((ts[at + 1] & 0xff) << 17) | ((ts[at + 2] & 0xff) << 9)
                        | ((ts[at + 3] & 0xff) << 1) | ((ts[at + 4] & 0xff) >> 7);
                base = (base + offset) & 0x1FFFFFFFFL;
                ts[at] = (byte) (base >> 25);
                ts[at + 1] = (byte) (base >> 17);
                ts[at + 2] = (byte) (base >> 9);
                ts[at + 3] = (byte) (base >> 1);
                ts[at + 4] = (byte) ((ts[at + 4] & 0x7f) | ((base & 1) << 7));
            }
            int pes = pesHeader(ts, p);
            if (pes < 0) continue;
            int flags = (ts[pes + 7] >> 6) & 3;
            if ((flags & 2) != 0) writeTimestamp(ts, pes + 9, readTimestamp(ts, pes + 9) + offset);
            if (flags == 3) writeTimestamp(ts, pes + 14, readTimestamp(ts, pes + 14) + offset);
        }
    }

    /** Offset of the audio/video PES header that starts in packet p, or -1. */
    private static int pesHeader(byte[] ts, int p) {
        int control = (ts[p + 3] >> 4) & 3;
        if (ts[p] != 0x47 || (ts[p + 1] & 0x40) == 0 || (control & 1) == 0) return -1;
        int pes = (control & 2) != 0 ? p + 5 + (ts[p + 4] & 0xff) : p + 4;
        if (pes + 19 > p + PACKET || ts[pes] != 0 || ts[pes + 1] != 0 || ts[pes + 2] != 1) return -1;
        int streamId = ts[pes + 3] & 0xff;
        return (streamId >= 0xc0 && streamId <= 0xef) || streamId == 0xbd ? pes : -1;
    }

    private static long readTimestamp(byte[] b, int at) {
        return ((long) (b[at] & 0x0e) << 29) | ((b[at + 1] & 0xff) << 22) | ((b[at + 2] & 0xfe) << 14)
                | ((b[at + 3] & 0xff) << 7) | ((b[at + 4] & 0xfe) >> 1);
    }

    private static void writeTimestamp(byte[] b, int at, long v) {
        v &= 0x1FFFFFFFFL;
        b[at] = (byte) ((b[at] & 0xf1) | ((v >> 29) & 0x0e));
        b[at + 1] = (byte) (v >> 22);
        b[at + 2] = (byte) ((b[at + 2] & 0x01) | ((v >> 14) & 0xfe));
        b[at + 3] = (byte) (v >> 7);
        b[at + 4] = (byte) ((b[at + 4] & 0x01) | ((v << 1) & 0xfe));
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    static Thread daemon(Runnable task, String name) {
        Thread t = new Thread(task, name);
        t.setDaemon(true);
        t.start();
        return t;
    }
}
