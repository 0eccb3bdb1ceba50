/*
 * Stands in for the IPTV service the app talks to: sign-in, channel list, programme guide, VOD
 * catalogue, category lists, search and media files, banners, server message, update check and
 * download, usage reports; and for the source the engine stand-ins (stubs/java) pull live streams
 * (mk_broker) and VOD items from. JDK only.
 *   java stubs/server/stubserver/StubServer.java [port] [dataDir]     (defaults 8900, stubs/data)
 *   (a third argument, a file, keeps the issued sessions across restarts)
 * Every answer is built from the data files in dataDir, re-read on each request, and the request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final Pattern FILE = Pattern.compile("^/(media|img|files)/([\\w.-]+)$");
    private static final Pattern LIVE = Pattern.compile("^/api/live/([^/]+)$");
    private static final Pattern CATEGORY = Pattern.compile("^/api/vod/category/([^/]+)$");
    private static final Pattern ITEM = Pattern.compile("^/api/vod/item/([^/]+)$");
    private static final Pattern MOVIE_FILE = Pattern.compile("^(?:/api/vod)?/movies?/([^/]+)\\.mp4$");

    private final HttpServer http;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final Path data;
    private final int port;
    /** Issued session tokens and the user each belongs to; every token stays valid until stop. */
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** Where the sessions are kept ("token username" lines) so a restarted server still knows them; null: memory only. */
    private Path sessionFile;

    private StubServer(int port, Path data) throws IOException {
        this.port = port;
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(workers);
    }

    public static StubServer start(int port, Path dataDir) throws IOException {
        StubServer server = new StubServer(port, dataDir);
        server.http.start();
        return server;
    }

    /** The port it listens on (the one picked by the system when started on port 0). */
    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8900;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        StubServer server = start(port, dir);
        if (args.length > 2) server.keepSessions(Paths.get(args[2]));
        System.out.println("StubServer em http://127.0.0.1:" + port + " com os dados de " + dir.toAbsolutePath());
    }

    /** Takes back the sessions kept in file by an earlier run, and keeps new ones there. */
    private void keepSessions(Path file) throws IOException {
        sessionFile = file;
        if (!Files.isRegularFile(file)) return;
        for (String line : Files.readAllLines(file)) {
            String[] kept = line.split(" ", 2);
            for (Object u : list(read("users.json"))) {
                if (kept.length == 2 && str(u, "username").equals(kept[1])) sessions.put(kept[0], map(u));
            }
        }
    }

    // ── Requests ─────────────────────────────────────────────

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) params.putAll(form(body));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port);
            Matcher m;

            if (path.equals("/api/login")) {
                json(ex, 200, login(params, base, host != null ? host : "127.0.0.1:" + port));
            } else if (path.equals("/api/events")) {
                List<Object> banners = new ArrayList<>();
                for (Object b : list(read("banners.json"))) {
                    banners.add(obj("image", abs(base, str(b, "image")), "title", str(b, "title")));
                }
                json(ex, 200, banners);
            } else if (path.equals("/api/message")) {
                String text = Files.readString(data.resolve("message.txt")).trim();
                json(ex, 200, text.isEmpty() ? List.of() : List.of(obj("content", obj("init", text))));
            } else if (path.equals("/api/update")) {
                Object release = read("release.json");
                String file = str(release, "file");
                json(ex, 200, obj("code", 0, "release", obj("versionName", str(release, "versionName"),
                        "url", base + "/files/" + file, "size", Files.size(data.resolve("files").resolve(file)),
                        "changeLog", str(release, "changeLog"))));
            } else if (path.equals("/api/report")) {
                System.out.println("[report] " + body.replaceAll("[\\r\\n]+", " "));
                json(ex, 200, obj("result", "ok"));
            } else if ((m = FILE.matcher(path)).matches()) {
                sendFile(ex, data.resolve(m.group(1)).resolve(m.group(2)));
            } else if ((m = MOVIE_FILE.matcher(path)).matches()) {
                Object item = findPlayable(m.group(1));
                if (item == null) json(ex, 404, obj("result", "error", "message", "conteúdo não encontrado"));
                else sendFile(ex, data.resolve("media").resolve(str(item, "media")));
            } else if (session(ex, params) == null) {
                // Everything below needs the token of a sign-in.
                json(ex, 401, obj("result", "error", "message", "token ausente ou inválido"));
            } else if (path.equals("/api/channels")) {
                json(ex, 200, channels(base));
            } else if ((m = LIVE.matcher(path)).matches()) {
                Object channel = null;
                for (Object c : list(map(read("channels.json")).get("channels"))) {
                    if (str(c, "chid").equals(m.group(1))) channel = c;
                }
                Path stream = channel == null ? null : data.resolve("media").resolve(str(channel, "stream"));
                if (stream == null || !Files.isRegularFile(stream)) json(ex, 404, obj("result", "error", "message", "sem sinal"));
                else sendFile(ex, stream);
            } else if (path.equals("/api/epg")) {
                json(ex, 200, programmes(params.getOrDefault("id", ""), params.getOrDefault("date", "")));
            } else if (path.equals("/api/vod") || path.equals("/cache/vod")) {
                json(ex, 200, catalogue(base));
            } else if ((m = CATEGORY.matcher(path)).matches()) {
                List<Object> items = new ArrayList<>();
                for (Object item : list(map(read("vod.json")).get("items"))) {
                    if (str(item, "category").equals(m.group(1))) items.add(vodItem(base, item));
                }
                json(ex, 200, items);
            } else if (path.equals("/api/vod/search")) {
                String q = "";
                for (String key : new String[] {"keyword", "term", "search", "q", "query"}) q = params.getOrDefault(key, q);
                List<Object> items = new ArrayList<>();
                for (Object item : list(map(read("vod.json")).get("items"))) {
                    String text = (str(item, "title") + " " + str(item, "description")).toLowerCase(Locale.ROOT);
                    if (text.contains(q.toLowerCase(Locale.ROOT))) items.add(vodItem(base, item));
                }
                json(ex, 200, items);
            } else if ((m = ITEM.matcher(path)).matches()) {
                Object item = findPlayable(m.group(1));
                if (item == null || !Files.isRegularFile(data.resolve("media").resolve(str(item, "media")))) {
                    json(ex, 404, obj("result", "error", "message", "conteúdo não encontrado"));
                } else {
                    json(ex, 200, obj("id", str(item, "id"), "title", str(item, "title"), "url", base + "/media/" + str(item, "media")));
                }
            } else {
                json(ex, 404, obj("result", "error", "message", "não encontrado"));
            }
        } catch (Exception e) {
            json(ex, 500, obj("result", "error", "message", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** Form POST username, password, from: a listed user with the right password gets a session. */
    private Map<String, Object> login(Map<String, String> form, String base, String host) throws IOException {
        Map<String, Object> user = null;
        for (Object u : list(read("users.json"))) {
            if (str(u, "username").equals(form.get("username"))) user = map(u);
        }
        if (user == null) return obj("result", "error", "code", -11, "message", "Usuário não encontrado");
        if (!str(user, "password").equals(form.get("password"))) {
            return obj("result", "error", "code", -12, "message", "Senha incorreta");
        }
        String token = hex(16);
        sessions.put(token, user);
        if (sessionFile != null) {
            Files.writeString(sessionFile, token + " " + str(user, "username") + "\n",
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        }
        String api = base + "/api";
        return obj("result", "ok",
                "service", obj("token", token, "auth_url", api + "/login", "auth_url_sdk", api + "/login",
                        "domain_suffix", host, "mk_broker", api + "/live", "ch_url", api + "/channels",
                        "epg_url", api + "/epg", "event_url", api + "/events", "message_url", api + "/message",
                        "update_url", api + "/update", "vod_url", api + "/vod", "report_url", api + "/report",
                        "reseller", str(user, "reseller")),
                "keys", obj("session_key", hex(8), "user_id", str(user, "user_id"), "peer_id", hex(8)),
                "user", obj("name", str(user, "name"), "end_time", str(user, "end_time"),
                        "avatar", abs(base, str(user, "avatar")), "package", user.get("package")));
    }

    /** The channel array as ChannelManager reads it: chid, name.init, sources[0].address, logo.image, tags[0]. */
    private List<Object> channels(String base) throws IOException {
        Map<String, Object> doc = map(read("channels.json"));
        Map<String, String> categoryNames = new LinkedHashMap<>();
        for (Object c : list(doc.get("categories"))) categoryNames.put(str(c, "id"), str(c, "name"));
        List<Object> out = new ArrayList<>();
        for (Object c : list(doc.get("channels"))) {
            String logo = abs(base, str(c, "logo"));
            out.add(obj("chid", str(c, "chid"), "name", obj("init", str(c, "name")),
                    "sources", List.of(obj("address", "tvbus://" + str(c, "chid"))),
                    "logo", obj("image", obj("small", logo, "big", logo)),
                    "tags", List.of(obj("id", str(c, "category"), "name", obj("init", categoryNames.getOrDefault(str(c, "category"), ""))))));
        }
        return out;
    }

    /** One channel's programmes for a date, in time order; the data's times apply to every day. */
    private List<Object> programmes(String channelId, String date) throws IOException {
        List<Object> day = new ArrayList<>(list(map(read("programmes.json")).getOrDefault(channelId, List.of())));
        day.sort(Comparator.comparing(p -> str(p, "start")));
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < day.size(); i++) {
            Object p = day.get(i);
            out.add(obj("id", channelId + "-" + date.replace("-", "") + "-" + (i + 1), "title", str(p, "title"),
                    "start", str(p, "start"), "end", str(p, "end")));
        }
        return out;
    }

    /** The grouped catalogue: [{group_name, items:[{_id, name:{init}, url, image}]}], one item per category. */
    private List<Object> catalogue(String base) throws IOException {
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (Object c : list(map(read("vod.json")).get("categories"))) {
            String image = abs(base, str(c, "image"));
            groups.computeIfAbsent(str(c, "group"), g -> new ArrayList<>()).add(obj("_id", str(c, "id"),
                    "name", obj("init", str(c, "name")), "url", base + "/api/vod/category/" + str(c, "id"),
                    "image", obj("Big", image, "Small", image)));
        }
        List<Object> out = new ArrayList<>();
        groups.forEach((name, items) -> out.add(obj("group_name", name, "items", items)));
        return out;
    }

    /** A title as VodRepository reads it; each movie or episode is one source with a tvcar:// address. */
    private Map<String, Object> vodItem(String base, Object item) {
        String poster = abs(base, str(item, "poster"));
        List<Object> sources = new ArrayList<>();
        if (map(item).containsKey("seasons")) {
            for (Object season : list(map(item).get("seasons"))) {
                for (Object ep : list(map(season).get("episodes"))) {
                    sources.add(obj("_id", str(ep, "id"), "subTitle", str(season, "name") + " - " + str(ep, "title"),
                            "address", tvcar(str(ep, "id"), str(ep, "title")), "thumbnail", poster));
                }
            }
        } else {
            sources.add(obj("_id", str(item, "id"), "address", tvcar(str(item, "id"), str(item, "title")), "thumbnail", poster));
        }
        return obj("_id", str(item, "id"), "name", obj("init", str(item, "title")), "description", str(item, "description"),
                "type", str(item, "type"), "logo", obj("image", obj("big", poster, "small", poster)), "sources", sources);
    }

    private static String tvcar(String id, String title) {
        return "tvcar://play/" + id + "/" + title.replaceAll("[^a-zA-Z0-9]", "");
    }

    /** The movie or episode with this id (each has a "media" file), or null. */
    private Object findPlayable(String id) throws IOException {
        for (Object item : list(map(read("vod.json")).get("items"))) {
            if (str(item, "id").equals(id) && map(item).containsKey("media")) return item;
            for (Object season : list(map(item).getOrDefault("seasons", List.of()))) {
                for (Object ep : list(map(season).get("episodes"))) {
                    if (str(ep, "id").equals(id)) return ep;
                }
            }
        }
        return null;
    }

    /** The user of the token in t/token/auth/key/access_token/bearer or the Bearer, X-Auth-Token, token, t headers. */
    private Map<String, Object> session(HttpExchange ex, Map<String, String> params) {
        List<String> candidates = new ArrayList<>();
        for (String key : new String[] {"t", "token", "auth", "key", "access_token", "bearer"}) candidates.add(params.get(key));
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Bearer ")) candidates.add(authorization.substring(7));
        for (String header : new String[] {"X-Auth-Token", "token", "t"}) candidates.add(ex.getRequestHeaders().getFirst(header));
        for (String token : candidates) {
            if (token != null && sessions.containsKey(token)) return sessions.get(token);
        }
        return null;
    }

    // ── Responses ────────────────────────────────────────────

    private static void json(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends a data file; a "Range: bytes=a-b" request gets 206 with that slice, so media is seekable. */
    private static void sendFile(HttpExchange ex, Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            json(ex, 404, obj("result", "error", "message", "arquivo não encontrado"));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".ts") ? "video/mp2t" : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        long length = Files.size(file);
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            if (bounds[0].isEmpty()) {
                start = Math.max(0, length - Long.parseLong(bounds[1].trim()));
            } else {
                start = Long.parseLong(bounds[0].trim());
                if (bounds.length > 1 && !bounds[1].isEmpty()) end = Math.min(end, Long.parseLong(bounds[1].trim()));
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] slice = new byte[(int) (end - start + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r")) {
            in.seek(start);
            in.readFully(slice);
        }
        send(ex, status, type, slice);
    }

    // ── Data ─────────────────────────────────────────────────

    private Object read(String name) throws IOException {
        return Json.parse(Files.readString(data.resolve(name)));
    }

    private static String abs(String base, String url) {
        return url.startsWith("/") ? base + url : url;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    private static String str(Object o, String key) {
        Object v = map(o).get(key);
        return v == null ? "" : String.valueOf(v);
    }

    /** Just enough JSON for the data files and the answers; output is ASCII (non-ASCII as \\u escapes). */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.space();
            if (p.i != text.length()) throw new IllegalArgumentException("JSON: texto sobrando na posição " + p.i);
            return v;
        }

        private Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                space();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    m.put(key, value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("JSON: '}' esperado na posição " + (i - 1));
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                space();
                if (s.charAt(i) == ']') { i++; return l; }
                do {
                    l.add(value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("JSON: ']' esperado na posição " + (i - 1));
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("JSON: valor inválido na posição " + start);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
            return b.toString();
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("JSON: '" + c + "' esperado na posição " + (i - 1));
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(b, o);
            return b.toString();
        }

        private static void write(StringBuilder b, Object o) {
            if (o instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(sep);
                    quote(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                String sep = "";
                for (Object v : (List<?>) o) {
                    b.append(sep);
                    write(b, v);
                    sep = ",";
                }
                b.append(']');
            } else if (o instanceof String) {
                quote(b, (String) o);
            } else {
                b.append(o); // numbers, booleans, null
            }
        }

        private static void quote(StringBuilder b, String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
