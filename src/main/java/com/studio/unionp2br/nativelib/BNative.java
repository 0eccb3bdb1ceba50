/*
 * Supplies four URLs read from the native library loaded as "BNative", each checked against an
 * https host allow-list and held in a five-minute in-memory cache. The static initializer loads
 * the library and leaves available true only if loading and the native integrity check both
 * succeed. Each fetch method returns "" when available is false, when the native call throws, or
 * when the URL fails isTrustedUrl. The public getters go through resolveUrl, which keys the cache
 * by a fixed int and uses a UrlSource that calls back into the matching fetch method.
 * runDiagnostics fetches all four URLs again through those getters and builds an OK or FAIL line
 * for each.
 */
package com.studio.unionp2br.nativelib;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Classe nativa para obter URLs dinâmicas via JNI, com cache.
 */
public class BNative {

    // Cache thread-safe com timeout
    private static final ConcurrentHashMap<String, CachedUrl> urlCache = new ConcurrentHashMap<>();
    /**
     * Set true right after the library loads, and back to false if verifyIntegrity fails; volatile
     * so every thread reads the latest value.
     */
    private static volatile boolean available = false;

    // Estatísticas de uso
    private static final AtomicLong cacheHits = new AtomicLong(0);
    /**
     * Incremented in resolveUrl whenever the cached value can't be used, which includes absent,
     * expired and bad-signature entries.
     */
    private static final AtomicLong cacheMisses = new AtomicLong(0);
    /**
     * Incremented once per native URL call in the fetch methods, before the call, so failed calls
     * are counted too.
     */
    private static final AtomicLong requestCount = new AtomicLong(0);

    static {
        decodeChars(new int[]{56, 52, 27, 14, 19, 12, 31});
        // available must be true before verifyIntegrity runs, because verifyIntegrity returns
        // false at once when it is not.
        try {
            System.loadLibrary("BNative");
            available = true;
            decodeChars(new int[]{56, 19, 24, 22});

            // Verificação de integridade
            if (verifyIntegrity()) {
                decodeChars(new int[]{51, 20, 14});
            } else {
                decodeChars(new int[]{51, 20, 14});
                available = false; // Desabilita se falhar
            }

        } catch (UnsatisfiedLinkError e) {
            // A library or symbol that can't be linked throws an Error, not an Exception, so it
            // needs this catch of its own, or class initialization would fail.
            available = false;
        } catch (Exception e) {
            available = false;
        }
    }

    // ========== MÉTODOS NATIVOS ==========

    private static native String nativeGetAuthUrl();
    private static native String nativeGetUpdateUrl();
    private static native String nativeGetClientsUrl();
    private static native String nativeGetSecurityUrl();
    private static native boolean nativeVerifyIntegrity();
    private static native String nativeGetDiagnostics();

    /**
     * The four fetch methods share one shape: return "" when the library is unavailable, count the
     * request, call the native getter, and keep the result only if it is non-null and passes
     * isTrustedUrl; any exception gives "".
     */
    public static String fetchClientsUrl() {
        if (!available) return "";

        try {
            requestCount.incrementAndGet();
            String url = nativeGetClientsUrl();
            return (url != null && isTrustedUrl(url)) ? url : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String fetchUpdateUrl() {
        if (!available) return "";

        try {
            requestCount.incrementAndGet();
            String url = nativeGetUpdateUrl();
            return (url != null && isTrustedUrl(url)) ? url : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String fetchAuthUrl() {
        if (!available) return "";

        try {
            requestCount.incrementAndGet();
            String url = nativeGetAuthUrl();
            return (url != null && isTrustedUrl(url)) ? url : "";
        } catch (Exception e) {
            return "";
        }
    }
    public static String fetchSecurityUrl() {
        if (!available) return "";

        try {
            requestCount.incrementAndGet();
            String url = nativeGetSecurityUrl();
            return (url != null && isTrustedUrl(url)) ? url : "";
        } catch (Exception e) {
            return "";
        }
    }
    // ========== MÉTODOS PÚBLICOS (COM CACHE) ==========

    /**
     * Obtém URL primária com cache
     */
    public static String getPrimaryUrl() {
        // The int feeds both the cache key and describeKey; UrlSource(0) leads to fetchAuthUrl.
        return resolveUrl(439041101, new UrlSource(0));
    }

    private static String resolveUrl(int hash, UrlSource source) {
        // The key is the int XORed with 0x7a and written in decimal, so 439041101 becomes
        // "439041079"; only the low seven bits change.
        String key = String.valueOf(hash ^ 0x7a);

        // Verifica cache

        CachedUrl cached = urlCache.get(key);

        if (cached != null) {

            // A hit needs both an age of at most 300000 ms (five minutes) and a matching
            // signature.
            long age = System.currentTimeMillis() - cached.timestamp;

            // 5 minutos
            if (age <= 300000 && cached.isValid()) {
                cacheHits.incrementAndGet();
                return cached.url;
            }

            // cache inconsistente
            if (!cached.isValid()) {
                describeKey(hash);
                // An entry whose signature no longer matches is removed; an entry that is only
                // expired stays until the put below replaces it.
                urlCache.remove(key);
            }
        }

        // Cache miss
        cacheMisses.incrementAndGet();

        // Concurrent callers can each miss and fetch at the same time; the last put wins.
        String url = source.fetch();

        // Valida URL
        if (url != null && !url.isEmpty() && isTrustedUrl(url)) {

            // Salva no cache

            urlCache.put(key, new CachedUrl(url));

        } else if (url != null && !url.isEmpty()) {

            describeKey(hash);

            // A non-empty URL that fails isTrustedUrl becomes "" and is not cached; empty results
            // are not cached either, so the next call fetches again.
            url = "";
        }

        // Callers always get a String, never null.
        return url != null ? url : "";
    }

    public static String getSecondaryUrl() {
        return resolveUrl(725372254, new UrlSource(2));
    }

    public static String getTertiaryUrl() {
        return resolveUrl(1298034544, new UrlSource(1));
    }

    public static String getQuaternaryUrl() {
        return resolveUrl(1011703407, new UrlSource(7));
    }

    /**
     * Executa diagnóstico com informações de cache
     */
    public static void runDiagnostics() {
        // Reads the counters and cache size, and calls the native diagnostics when the library is
        // available. It then fetches each URL through the cached getters, so a run can fill or
        // refresh the cache.
        verifyIntegrity();

        cacheHits.get();
        cacheMisses.get();
        requestCount.get();
        urlCache.size();
        // Diagnóstico nativo
        if (available) {

            try {

                String diag = nativeGetDiagnostics();

            } catch (Exception e) {
                // ignore
            }
        }

        // Testa cada URL protegida
        StringBuilder report = new StringBuilder();

        report.append("=== TESTE URLS ===\n");

        // hashes[i] and itemSources[i] must stay paired: each source calls the getter that uses
        // the same int, so each line's label and result refer to the same URL.
        int[] hashes = {439041101, 725372254, 1011703407, 1298034544};
        UrlSource s0 = new UrlSource(3);
        UrlSource s1 = new UrlSource(4);
        UrlSource s2 = new UrlSource(5);
        UrlSource s3 = new UrlSource(6);
        UrlSource[] itemSources = {s0, s1, s2, s3};

        for (int i = 0; i < hashes.length; i++) {

            String label = describeKey(hashes[i]);

            String url = itemSources[i].fetch();

            // An empty result counts as FAIL; the report never contains the URL itself, only a
            // fixed placeholder.
            boolean ok = url != null && !url.isEmpty();

            report.append(label)
                    .append(": ")
                    .append(ok ? "OK" : "FAIL")
                    .append(" - ")
                    .append(ok ? "[*** URL OCULTA ***]" : "(vazia)")
                    .append("\n");
        }


    }

    /**
     * Maps each of the four ints used by the getters to a label built by decodeChars; any other
     * int gives "".
     */
    private static String describeKey(int tipo) {
        switch (tipo) {
            case 725372254:
                return decodeChars(new int[]{57, 22, 19, 31, 20, 14, 9});
            case 1011703407:
                return decodeChars(new int[]{47, 10, 30, 27, 14, 31});
            case 1298034544:
                return decodeChars(new int[]{41, 31, 25, 15, 8, 19, 14, 3});
            case 439041101:
                return decodeChars(new int[]{59, 15, 14, 18});
            default:
                return "";
        }
    }

    public static boolean isAvailable() {
        return available;
    }

    // ========== MÉTODOS PRIVADOS ==========

    private static String decodeChars(int[] chars) {

        // Each int becomes the char with that code, in order; an empty array gives "".
        StringBuilder sb = new StringBuilder();

        for (int c : chars) {
            sb.append((char) c);
        }

        return sb.toString();
    }

    /**
     * Allowed hosts, each stored Base64-encoded and decoded again on every isTrustedUrl call.
     */
    private static final String[] hosts = {
            "cDJwLmJpbnN0cmVhbS5vcmc=",
            "Ymluc3RyZWFtLm9yZw==",
            "YXBpLmJpbnN0cmVhbS5vcmc=",
            "c2VjdXJlLmJpbnN0cmVhbS5vcmc="
    };

    /**
     * Valida se a URL usa https e contém um dos hosts permitidos
     */
    private static boolean isTrustedUrl(String url) {
        if (url.isEmpty() || !url.startsWith("https://")) {
            return false;
        }
        for (String h : hosts) {
            try {
                // A host that fails to decode throws inside the try and is skipped, so the loop
                // moves on to the next one.
                String host = new String(
                        android.util.Base64.decode(h, android.util.Base64.DEFAULT)
                );
                // The match is a substring test on the whole URL, so the host text may appear
                // anywhere after the scheme.
                if (url.contains(host)) {
                    return true;
                }
            } catch (Exception ignored) {}
        }

        url.substring(0, Math.min(50, url.length()));
        return false;
    }
    /**
     * Returns the MD5 digest of the string's bytes, encoded with the platform default charset, as
     * 32 lowercase hex digits, two per byte; if the digest can't be computed, it returns the
     * string's hashCode XOR 0x7A in decimal instead.
     */
    public static String md5(String input) {

        try {

            java.security.MessageDigest digest =
                    java.security.MessageDigest.getInstance("MD5");

            byte[] messageDigest = digest.digest(input.getBytes());

            StringBuilder hexString = new StringBuilder();

            for (byte b : messageDigest) {

                hexString.append(String.format("%02x", b));

            }

            return hexString.toString();

        } catch (Exception e) {

            return String.valueOf(input.hashCode() ^ 0x7A);

        }
    }
    /**
     * Returns false without a native call when the library is unavailable, and also when the
     * native check throws.
     */
    public static boolean verifyIntegrity() {
        if (!available) {

            return false;

        }

        try {

            return nativeVerifyIntegrity();

        } catch (Exception e) {

            return false;

        }
    }
}
