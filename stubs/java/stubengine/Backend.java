/*
 * Part of the engine stand-ins (TVCore, P2P, Libtvcar): the requests the real native engines make
 * to their service, pointed at the server stand-in (stubs/server). Sign-in is the app's own form
 * POST; every other request carries the session token as a Bearer header.
 */
package stubengine;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class Backend {
    private Backend() {}

    /** A status code and its body (the error body for 400 and above; empty when there is none). */
    public static final class Response {
        public final int code;
        public final byte[] body;

        Response(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** Signs in; the answer is {"result":"ok","service":{...},...} or {"result":"error","code":...}. */
    public static JSONObject login(String authUrl, String username, String password) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(authUrl).openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setDoOutput(true);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        String form = "username=" + URLEncoder.encode(username, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8") + "&from=android_app";
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return read(conn).json();
    }

    public static Response get(String url, String token) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestProperty("Authorization", "Bearer " + token);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        return read(conn);
    }

    private static Response read(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                if (in != null) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                }
            }
            return new Response(code, body.toByteArray());
        } finally {
            conn.disconnect();
        }
    }
}
