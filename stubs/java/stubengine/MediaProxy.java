/*
 * Part of the engine stand-ins (Libtvcar): the engine's local HTTP server. It plays one item at a
 * time: GET /<session>/<name> is passed on to the item's media file on the server stand-in with the
 * player's Range header, so the item is finite and seekable; any other session gets 404.
 */
package stubengine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class MediaProxy {
    private final int port;
    /** The local path served and the media URL behind it. */
    private volatile String[] current;

    private MediaProxy(int port) {
        this.port = port;
    }

    public static MediaProxy open(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        MediaProxy proxy = new MediaProxy(port);
        LiveStream.daemon(() -> {
            while (true) {
                try {
                    Socket client = socket.accept();
                    LiveStream.daemon(() -> proxy.serve(client), "media-client");
                } catch (IOException e) {
                    return;
                }
            }
        }, "media-accept-" + port);
        return proxy;
    }

    /** Makes mediaUrl the one item served, under /<session>/<name>, and returns its local URL. */
    public String serve(String session, String name, String mediaUrl) {
        String path = "/" + session + "/" + name;
        current = new String[] {path, mediaUrl};
        return "http://127.0.0.1:" + port + path;
    }

    /** Ends the item served: its URL answers 404 from now on. */
    public void clear() {
        current = null;
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String[] request = LiveStream.readLine(in).split(" ");
            String range = null;
            for (String h = LiveStream.readLine(in); !h.isEmpty(); h = LiveStream.readLine(in)) {
                if (h.toLowerCase(Locale.ROOT).startsWith("range:")) range = h.substring(6).trim();
            }
            OutputStream out = c.getOutputStream();
            String[] item = current;
            if (item == null || request.length < 2 || !request[1].equals(item[0])) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(item[1]).openConnection();
            if (range != null) conn.setRequestProperty("Range", range);
            int code = conn.getResponseCode();
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(' ').append(conn.getResponseMessage()).append("\r\n");
            for (String name : new String[] {"Content-Type", "Content-Length", "Content-Range", "Accept-Ranges"}) {
                String value = conn.getHeaderField(name);
                if (value != null) head.append(name).append(": ").append(value).append("\r\n");
            }
            out.write(head.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.US_ASCII));
            try (InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                if (body != null) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = body.read(buf)) > 0; ) out.write(buf, 0, n);
                }
            }
            conn.disconnect();
        } catch (IOException ignored) {
            // The player closed the connection, for example to seek.
        }
    }
}
