/*
 * Resolves the service's endpoint addresses and posts usage reports to one of them. Every address
 * getter goes through resolve, which needs init to have run first: until then each getter returns
 * null and getReseller returns an empty string. HeartbeatReporter builds each report from the
 * saved username plus its own fields. It then hands the send to the given executor, or, for the
 * watching report, to the scheduler. send looks the report address up again on every call, so an
 * address saved at sign-in applies from the next report on.
 */
package app.channel.list;

import android.content.Context;
import android.content.SharedPreferences;

import com.studio.unionp2br.R;
import com.studio.unionp2br.nativelib.BNative;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The service's addresses. Each comes from BNative when its library is loaded, else from what the
 * sign-in response saved in UserPrefs, else from the server_url setting with the service's path.
 * The sign-in and main screens hand it their context through init.
 */
public final class DeviceGuard {
    private static final String PREFS = "UserPrefs";
    private static Context appContext;

    private DeviceGuard() {}

    public static void init(Context context) {
        // The application context is kept rather than the caller's, so this static field does not
        // hold a screen alive after it closes.
        appContext = context.getApplicationContext();
    }

    public static String getLoginUrl() {
        // Only the login and update addresses consult BNative; the others start at the saved
        // value. With no native address and no saved auth_url, a server_url of S gives
        // S/api/login.
        return resolve(BNative.isAvailable() ? BNative.getPrimaryUrl() : null, "auth_url", "/api/login");
    }

    public static String getUpdateUrl() {
        return resolve(BNative.isAvailable() ? BNative.getQuaternaryUrl() : null, "update_url", "/api/update");
    }

    public static String getMessageUrl() {
        return resolve(null, "message_url", "/api/message");
    }

    public static String getEventUrlValue() {
        return resolve(null, "event_url", "/api/events");
    }

    public static String getVodUrl() {
        return resolve(null, "vod_url", "/api/vod");
    }

    private static String getReportUrl() {
        return resolve(null, "report_url", "/api/report");
    }

    /**
     * The reseller's name as the sign-in response gave it; empty before any sign-in.
     */
    public static String getReseller() {
        if (appContext == null) return "";
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("reseller", "");
    }

    private static String resolve(String nativeUrl, String key, String path) {
        // An empty native string counts as absent and falls through to the saved value.
        if (nativeUrl != null && !nativeUrl.isEmpty()) return nativeUrl;
        if (appContext == null) return null;
        String saved = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
        // An empty saved string likewise falls through, to the built-in server address.
        if (!saved.isEmpty()) return saved;
        return appContext.getString(R.string.server_url) + path;
    }

    /**
     * Sends usage reports to the report URL as JSON: a heartbeat, a "now watching" report for a
     * live channel repeated every minute until another channel starts, and one report per VOD
     * title opened.
     */
    public static class HeartbeatReporter {
        private static final long WATCHING_PERIOD_SECONDS = 60;

        private final SharedPreferences prefs;
        private final ExecutorService executor;
        private final ScheduledExecutorService scheduler;
        /**
         * The repeating watching task, or null before the first start; start is synchronized so
         * two calls cannot both replace it.
         */
        private ScheduledFuture<?> watching;

        public HeartbeatReporter(Context context, ExecutorService executor, ScheduledExecutorService scheduler) {
            this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            this.executor = executor;
            this.scheduler = scheduler;
        }

        public void sendEmptyHeartbeat() {
            JSONObject body = event("heartbeat");
            executor.execute(() -> send(body));
        }

        public synchronized void start(String type, String id, String name, String icon) {
            // Without this cancel, every channel watched would keep reporting each minute; false
            // lets a send already under way finish.
            if (watching != null) watching.cancel(false);
            JSONObject body = event("watching");
            put(body, "type", type);
            put(body, "id", id);
            put(body, "name", name);
            put(body, "icon", icon);
            // Zero initial delay sends the first report at once, then every 60 seconds, always the
            // same body built above.
            watching = scheduler.scheduleAtFixedRate(() -> send(body), 0, WATCHING_PERIOD_SECONDS, TimeUnit.SECONDS);
        }

        public void report(String kind, String id, String title, String thumbnail) {
            JSONObject body = event("vod");
            put(body, "kind", kind);
            put(body, "id", id);
            put(body, "title", title);
            put(body, "thumbnail", thumbnail);
            executor.execute(() -> send(body));
        }

        private JSONObject event(String event) {
            JSONObject body = new JSONObject();
            put(body, "event", event);
            // The username is read when the report is built, empty if none is saved.
            put(body, "user", prefs.getString("username", ""));
            return body;
        }

        /**
         * A failing put is ignored, so that field is simply left out of the report.
         */
        private static void put(JSONObject body, String key, String value) {
            try {
                body.put(key, value);
            } catch (Exception e) {
            }
        }

        /**
         * Any failure, including no network, is swallowed and the report is not retried.
         */
        private static void send(JSONObject body) {
            try {
                String reportUrl = getReportUrl();
                if (reportUrl == null) return;
                HttpURLConnection conn = (HttpURLConnection) new URL(reportUrl).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Waits for the server's reply; its body is never read.
                conn.getResponseCode();
                conn.disconnect();
            } catch (Exception e) {
            }
        }
    }
}
