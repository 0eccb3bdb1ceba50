/*
 * Loads and parses video-on-demand catalog data. Endpoint URLs and credentials come from
 * SharedPreferences, all network and JSON work runs on the supplied ExecutorService, and results
 * come back through VodListener or StringCallback. loadVodContent builds a list of candidate URLs
 * from several stored endpoints and walks it through fetchFromFirstValidUrl and fetchUrl; on 401
 * or 403, fetchUrl retries the same URL with the token added to the query. searchContent and
 * getCategoryItems go through fetchJson instead, which on 401 or 403 makes one more request with
 * alternative header names. fetchCategories turns an already downloaded array of groups into
 * category items plus a sorted name list, while getCategoryItems parses an array of titles and
 * caches it per category id.
 */
package app.channel.list;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodRepository {
    /**
     * Log tag checked with Log.isLoggable in the constructor; logPreferenceState runs only when
     * debug logging is enabled for this tag.
     */
    private static final String TAG = "VodRepository";
    /**
     * Returned by extractImageUrl only when building a name-based placeholder throws; the usual
     * placeholder carries part of the category name instead.
     */
    private static final String DEFAULT_THUMB_URL = "https://via.placeholder.com/300x450/E74C3C/FFFFFF?text=Movies";
    /**
     * Sent as User-Agent by all three request builders here: fetchJson, applyRequestHeaders and
     * fetchWithFallbackHeaders.
     */
    private static final String USER_AGENT = "Apache-HttpClient/Null (P2PBINSTREAM V1.0; Android 12; Phone)";
    
    /**
     * Source of every endpoint and credential used here; values are read again on each public call
     * and in several helpers, so a change to the stored values affects the next request.
     */
    private final SharedPreferences prefs;
    /**
     * Runs every network request and parse started by this class; callbacks queued through it fire
     * on its threads, not on the caller's.
     */
    private final ExecutorService executor;
    /**
     * Category id to parsed items, written by executor threads and read by getCategoryItems on the
     * caller's thread, hence the synchronized wrapper. Nothing here removes entries, and an empty
     * list from a successful parse is cached like any other.
     */
    private final Map<String, List<ContentItem>> categoryCache = Collections.synchronizedMap(new HashMap<>());
    
    /**
     * Listener for category and category-item loads. Except on a cache hit, each queued load ends
     * with onComplete after onCategories, onItems or onError.
     */
    public interface VodListener {
        void onLoadStarted();
        /**
         * categories starts with the favorites entry, followed by the group names of items; each
         * item in items has type "category".
         */
        void onCategories(List<String> categories, List<ContentItem> items);
        /**
         * On a cache hit this gets the same List instance that was stored in categoryCache, so
         * changing it changes what later hits return.
         */
        void onItems(List<ContentItem> items, String category);
        void onError(String error);
        void onComplete();
    }
    
    /**
     * Result channel for searchContent and loadVodContent: precondition failures arrive
     * synchronously on the caller's thread, and everything else arrives on the executor.
     */
    public interface StringCallback {
        void onSuccess(String result);
        void onError(String error);
    }

    /**
     * The executor is not started or shut down here; the caller owns its lifecycle.
     */
    public VodRepository(SharedPreferences prefs, ExecutorService executor) {
        this.prefs = prefs;
        this.executor = executor;
        
        // Guarded so the preference reads in logPreferenceState cost nothing unless debug logging
        // is on for TAG.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            logPreferenceState();
        }
    }
    
    /**
     * Parses VOD category groups from a JSON response in the background
     */
    public void fetchCategories(String response, VodListener listener) {
        // onLoadStarted runs on the caller's thread before parsing is queued. onCategories, onError and
        // onComplete run later on the executor thread.
        listener.onLoadStarted();
        
        // No request is made: the response string passed in is parsed as it is.
        executor.execute(() -> parseCategoryGroups(response, listener));
    }
    
    /**
     * Searches VOD content
     */
    public void searchContent(String query, StringCallback callback) {
        // Values are captured here and handed to the task, so a preference change after this call
        // does not affect this search; fetchJson still reads the token again itself.
        String vodSearchUrl = prefs.getString("vod_search_url", "");
        String token = prefs.getString("token", "");
        String userId = prefs.getString("user_id", "");
        String sessionKey = prefs.getString("session_key", "");
        
        // Both checks run before anything is queued, so onError fires synchronously and the
        // executor never sees the request.
        if (vodSearchUrl.isEmpty()) {
            callback.onError("Search URL not available");
            return;
        }
        
        if (token.isEmpty()) {
            callback.onError("Authentication token missing");
            return;
        }
        
        // The task tries each URL built by SearchUrlBuilder in order and stops at the first
        // non-empty answer other than "[]".
        executor.execute(() -> searchVod(vodSearchUrl, query, token, userId, sessionKey, callback));
    }
    
    /**
     * Loads VOD content from the first URL that answers with valid data
     */
    public void loadVodContent(StringCallback callback) {
        String token = prefs.getString("token", "");
        String userId = prefs.getString("user_id", "");
        String sessionKey = prefs.getString("session_key", "");
        
        // A missing token stops the call here, so the candidate URLs built below never contain an
        // empty token.
        if (token.isEmpty()) {
            callback.onError("Authentication token missing");
            return;
        }
        
        // Can be empty only when all five stored endpoints are empty, or when the only non-empty
        // ones are channel and auth URLs with no host. For example, with just vod_url set, three
        // URLs come back.
        List<String> urls = buildVodUrls(token, userId);
        
        if (urls.isEmpty()) {
            callback.onError("No valid VOD URLs available");
            return;
        }
        
        // The list is built on the caller's thread and only read by the worker afterwards.
        executor.execute(() -> loadFromUrlList(urls, userId, sessionKey, callback));
    }
    
    /**
     * Gets items for a specific category
     */
    public void getCategoryItems(String categoryId, String categoryName, String url, VodListener listener) {
        // Check cache first
        if (categoryCache.containsKey(categoryId)) {
            // containsKey followed by get is not atomic, but this class never removes entries, so
            // once the key is present get returns the stored list.
            List<ContentItem> cachedItems = categoryCache.get(categoryId);
            // The cache hit is reported synchronously, without onLoadStarted or onComplete, unlike
            // the network path below.
            listener.onItems(cachedItems, categoryName);
            return;
        }
        
        listener.onLoadStarted();
        // The cache key is only categoryId; a later call with the same id and a different url
        // still returns the first cached items.
        executor.execute(() -> requestCategoryItems(url, categoryName, categoryId, listener));
    }
    
    // ========== Private Helper Methods ==========
    
    /**
     * Fetches a URL with the full header set; on 401/403 it may retry with the token in the query
     */
    private String fetchUrl(String urlString, String userId, String sessionKey, boolean allowTokenQueries) throws IOException, InterruptedException {
        // openConnection does not connect yet; the connection starts at getResponseCode after the
        // headers are set.
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        
        try {
            applyRequestHeaders(connection, userId, sessionKey);
            
            int responseCode = connection.getResponseCode();
            
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Only 401 and 403 trigger the token-in-query retry, and only when
                // allowTokenQueries is true. fetchWithTokenQueries passes false, so the retry goes
                // one level deep and never loops.
                if ((responseCode != 401 && responseCode != 403) || !allowTokenQueries) {
                    return null;
                }
                // The retry runs while this connection is still open; it is disconnected in the
                // finally block only after the retry returns.
                return fetchWithTokenQueries(urlString, userId, sessionKey);
            }
            
            // Can still be null, either for an empty body or for one with no JSON object or array
            // that can be extracted.
            return readResponseBody(connection);
        } finally {
            connection.disconnect();
        }
    }
    
    /**
     * Fetches JSON data from a URL with authentication headers
     */
    private String fetchJson(String urlString, String userId, String sessionKey) throws IOException {
        // Uses a smaller header set than applyRequestHeaders and does not ask for compression, so
        // the body is read as plain text with the platform default charset.
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        
        try {
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", USER_AGENT);
            
            // Add authentication headers
            connection.setRequestProperty("X-User-ID", userId);
            connection.setRequestProperty("X-Session-Key", sessionKey);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            
            // Add authorization header
            String token = prefs.getString("token", "");
            if (!token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
                connection.setRequestProperty("X-Auth-Token", token);
            }
            
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            
            int responseCode = connection.getResponseCode();
            
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                
                // readLine drops line breaks, so a multi-line JSON body is joined into one line;
                // JSON stays valid because raw newlines cannot occur inside JSON strings.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                
                String jsonResponse = response.toString();
                
                // Accept only JSON arrays or objects
                if (jsonResponse.trim().startsWith("[") || jsonResponse.trim().startsWith("{")) {
                    return jsonResponse;
                }
                
                return null;
            } else if (responseCode == 401 || responseCode == 403) {
                // Any status other than 200, 401 or 403 falls through to the null return after
                // finally.
                return fetchWithFallbackHeaders(urlString, userId, sessionKey, token);
            }
        } finally {
            connection.disconnect();
        }
        
        return null;
    }
    
    /**
     * Reads HTTP response with compression handling and a size limit
     */
    private String readResponseBody(HttpURLConnection connection) throws IOException, InterruptedException {
        // The request built by applyRequestHeaders sets Accept-Encoding itself, so the body is
        // decompressed here according to Content-Encoding; other encodings are read as they
        // arrive.
        String contentEncoding = connection.getContentEncoding();
        java.io.InputStream inputStream = connection.getInputStream();
        
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            inputStream = new java.util.zip.GZIPInputStream(inputStream);
        } else if ("deflate".equalsIgnoreCase(contentEncoding)) {
            inputStream = new java.util.zip.InflaterInputStream(inputStream);
        }
        
        java.io.InputStreamReader reader = new java.io.InputStreamReader(inputStream);
        StringBuilder contentBuilder = new StringBuilder();
        
        int bufferSize = 8192;
        char[] buffer = new char[bufferSize];
        int charactersRead;
        int totalCharacters = 0;
        int chunksProcessed = 0;
        
        try {
            while ((charactersRead = reader.read(buffer)) != -1) {
                totalCharacters += charactersRead;
                
                // The limit is 40 * 1024 * 1024 = 41,943,040 characters. It is a RuntimeException,
                // not an IOException, so callers see it through their generic Exception catches;
                // fetchFromFirstValidUrl then moves on to the next URL.
                if (totalCharacters > 40 * 1024 * 1024) {
                    throw new RuntimeException("Response too large for available memory: " + totalCharacters + " chars");
                }
                
                contentBuilder.append(buffer, 0, charactersRead);
                chunksProcessed++;
                
                // After every 50 reads of up to 8192 characters each (at most 409,600 characters)
                // the thread sleeps 2 ms; an interrupt during the sleep ends the read with
                // InterruptedException.
                if (chunksProcessed % 50 == 0) {
                    Thread.sleep(2);
                }
            }
        } finally {
            reader.close();
        }
        
        String responseData = contentBuilder.toString().trim();
        int responseLength = responseData.length();
        
        // The content has been trimmed, so a whitespace-only body also counts as empty.
        if (responseLength == 0) {
            return null;
        }
        
        // Pure JSON detection
        if (responseData.startsWith("[") || responseData.startsWith("{")) {
            return responseData;
        }
        
        // Extract embedded JSON
        String extractedJson = extractJsonPayload(responseData);
        // Either the extracted JSON text or null when nothing between the outer brackets parses.
        return extractedJson != null ? extractedJson : null;
    }
    
    /**
     * Applies request headers with multi-layer authentication strategy
     */
    private void applyRequestHeaders(HttpURLConnection connection, String userId, String sessionKey) throws ProtocolException {
        // Each credential goes out under several header names, and each one is skipped when its
        // value is empty, unlike in fetchJson.
        connection.setRequestMethod("GET");
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.setRequestProperty("Accept", "application/json, text/plain, */*");
        connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setRequestProperty("Connection", "keep-alive");
        
        String token = prefs.getString("token", "");
        if (!token.isEmpty()) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setRequestProperty("X-Auth-Token", token);
            connection.setRequestProperty("token", token);
            connection.setRequestProperty("t", token);
        }
        
        if (!userId.isEmpty()) {
            connection.setRequestProperty("X-User-ID", userId);
            connection.setRequestProperty("User-ID", userId);
            connection.setRequestProperty("user_id", userId);
        }
        
        if (!sessionKey.isEmpty()) {
            connection.setRequestProperty("X-Session-Key", sessionKey);
            connection.setRequestProperty("Session-Key", sessionKey);
            connection.setRequestProperty("session_key", sessionKey);
        }
        
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setUseCaches(false);
        // HttpURLConnection follows redirects only within the same protocol, so an http to https
        // redirect still ends in a non-200 code here.
        connection.setInstanceFollowRedirects(true);
    }
    
    /**
     * Fetches data using token-based query parameters
     */
    private String fetchWithTokenQueries(String baseUrl, String userId, String sessionKey) throws InterruptedException {
        // The token is inserted as stored, so characters such as & or = in it change the query
        // string.
        String token = prefs.getString("token", "");
        // Each variant is appended with "&" when baseUrl already has a query string, else with
        // "?". The token is inserted without URL encoding.
        String sep = baseUrl.contains("?") ? "&" : "?";
        // Four URLs are tried in order; the first that returns a non-blank body wins.
        String[] tokenQueries = {
                baseUrl + sep + "auth=" + token,
                baseUrl + sep + "key=" + token,
                baseUrl + sep + "access_token=" + token,
                baseUrl + sep + "bearer=" + token
        };
        
        for (String queryUrl : tokenQueries) {
            try {
                String data = fetchUrl(queryUrl, userId, sessionKey, false);
                if (data != null && !data.trim().isEmpty()) {
                    return data;
                }
            } catch (InterruptedException e) {
                throw e;
            } catch (Exception e) {
                // Continue to next URL
            }
        }
        
        return null;
    }
    
    /**
     * Fetches from the first valid URL in a list
     */
    private String fetchFromFirstValidUrl(List<String> urls, String userId, String sessionKey) {
        // URLs are tried in the order buildVodUrls produced them, so tag, search and vod endpoints
        // come before the cache paths on the channel and auth hosts.
        for (String url : urls) {
            try {
                String data = fetchUrl(url, userId, sessionKey, true);
                
                // A non-null body must still pass TextSanitizer.isJsonLike for this URL. A
                // body that fails is skipped just like a failed request.
                if (data != null && TextSanitizer.isJsonLike(data, url)) {
                    return data;
                }
            } catch (InterruptedException e) {
                // An interrupted worker stops trying and keeps its interrupt status.
                Thread.currentThread().interrupt();
                return null;
            } catch (Exception e) {
                // Continue to next URL
            }
        }
        return null;
    }
    
    /**
     * Fallback method: tries fetching with alternative token header formats
     */
    private String fetchWithFallbackHeaders(String urlString, String userId, String sessionKey, String token) throws IOException {
        // A single request with only the short header names and no Authorization header. It does
        // not call fetchUrl or fetchJson, so it cannot recurse.
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        
        try {
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", USER_AGENT);
            
            // Try alternative token formats
            if (!token.isEmpty()) {
                connection.setRequestProperty("token", token);
                connection.setRequestProperty("t", token);
            }
            
            if (!userId.isEmpty()) {
                connection.setRequestProperty("user_id", userId);
                connection.setRequestProperty("User-ID", userId);
            }
            
            if (!sessionKey.isEmpty()) {
                connection.setRequestProperty("session_key", sessionKey);
                connection.setRequestProperty("Session-Key", sessionKey);
            }
            
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                // Unlike the first attempt in fetchJson, this body is returned without checking
                // that it starts with a bracket or brace.
                return response.toString();
            }
        } finally {
            connection.disconnect();
        }
        
        return null;
    }
    
    /**
     * Adds cache and API path URLs on the host of the given URL
     */
    private void addCachePathUrls(List<String> urls, String baseUrl, String token, String userId) {
        // This check and the host check below are the only guards; any other string is split by
        // TextSanitizer.extractHost.
        if (baseUrl.isEmpty()) return;
        
        String hostname = TextSanitizer.extractHost(baseUrl);
        String scheme = baseUrl.startsWith("https") ? "https://" : "http://";
        
        // extractHost may return an empty host, for example for a scheme-only value. No URLs are
        // added in that case.
        if (hostname.isEmpty()) return;
        
        String[] cachePaths = {
                "/cache/vod", "/cache/tags", "/cache/content",
                "/cache/movies", "/cache/series",
                "/api/v1/vod", "/api/v1/content", 
                "/api/v1/movies", "/api/v1/series"
        };
        
        for (String path : cachePaths) {
            String baseCachePath = scheme + hostname + path;
            urls.add(baseCachePath + "?t=" + token);
            urls.add(baseCachePath + "?token=" + token);
            // userId is not checked, so an empty one gives "user_id=&token=...".
            urls.add(baseCachePath + "?user_id=" + userId + "&token=" + token);
        }
    }
    
    /**
     * Adds search specific URLs
     */
    private void addSearchUrls(List<String> urls, String baseUrl, String token, String userId) {
        if (baseUrl.isEmpty()) return;
        
        // baseUrl is used as it is and "?" is always added, whatever the stored URL already
        // contains.
        urls.add(baseUrl + "?t=" + token);
        urls.add(baseUrl + "?token=" + token);
        // Same as the first variant but with an empty q parameter.
        urls.add(baseUrl + "?t=" + token + "&q=");
        urls.add(baseUrl + "?user_id=" + userId + "&token=" + token);
    }
    
    /**
     * Adds tag specific URLs
     */
    private void addTagUrls(List<String> urls, String baseUrl, String token, String userId) {
        if (baseUrl.isEmpty()) return;
        
        urls.add(baseUrl + "?t=" + token);
        urls.add(baseUrl + "?token=" + token);
        urls.add(baseUrl + "?user_id=" + userId + "&token=" + token);
    }
    
    /**
     * Adds VOD specific URLs
     */
    private void addVodUrls(List<String> urls, String baseUrl, String token, String userId) {
        if (baseUrl.isEmpty()) return;
        
        urls.add(baseUrl + "?t=" + token);
        urls.add(baseUrl + "?token=" + token);
        urls.add(baseUrl + "?user_id=" + userId + "&token=" + token);
    }
    
    /**
     * Builds the candidate VOD URLs from the stored endpoints
     */
    private List<String> buildVodUrls(String token, String userId) {
        // Order and counts: tag (3), search (4), vod (3), channel host cache paths (27), auth host
        // cache paths (27), so at most 64 URLs. When the channel and auth URLs share a host, the
        // same 27 URLs appear twice and are fetched twice on failure.
        List<String> urls = new ArrayList<>();
        String vodUrl = prefs.getString("vod_url", "");
        String vodTagUrl = prefs.getString("vod_tag_url", "");
        String vodSearchUrl = prefs.getString("vod_search_url", "");
        String channelUrl = prefs.getString("ch_url", "");
        String authUrl = prefs.getString("auth_url", "");
        
        addTagUrls(urls, vodTagUrl, token, userId);
        addSearchUrls(urls, vodSearchUrl, token, userId);
        addVodUrls(urls, vodUrl, token, userId);
        addCachePathUrls(urls, channelUrl, token, userId);
        addCachePathUrls(urls, authUrl, token, userId);
        
        return urls;
    }
    
    /**
     * Loads content from the first valid URL of the list and reports the result
     */
    private void loadFromUrlList(List<String> urls, String userId, String sessionKey, StringCallback callback) {
        // Null means every URL failed, threw, or returned a body that fetchUrl or
        // TextSanitizer.isJsonLike rejected.
        String data = fetchFromFirstValidUrl(urls, userId, sessionKey);
        
        if (data == null) {
            callback.onError("Failed to load content from any URL");
            return;
        }
        
        // An empty array is reported as an error, but an empty object "{}" is passed to onSuccess.
        if (data.trim().equals("[]")) {
            callback.onError("No VOD content available on server");
            return;
        }
        
        callback.onSuccess(data);
    }
    
    /**
     * Parses category groups (when response is a JSON array of groups)
     */
    private void parseCategoryGroups(String response, VodListener listener) {
        try {
            // The whole response must be a JSON array of objects; anything else throws and ends in
            // the catch below.
            JSONArray groups = new JSONArray(response);
            List<ContentItem> items = new ArrayList<>();
            
            List<JSONObject> filmGroups = new ArrayList<>();
            List<JSONObject> otherGroups = new ArrayList<>();
            
            // Separate and prioritize film groups
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                // The "Category N" default has no film keywords, so groups without a name always
                // go to otherGroups.
                String groupName = group.optString("group_name", "Category " + (i + 1));
                String groupNameLower = groupName.toLowerCase();
                
                // Substring match on the lowercased name, so "Filmes HD" and "Top Movies" both
                // count as film groups.
                if (groupNameLower.contains("filme") || groupNameLower.contains("movie")) {
                    filmGroups.add(group);
                } else {
                    otherGroups.add(group);
                }
            }
            
            // Process film groups first, then others
            List<JSONObject> prioritizedGroups = new ArrayList<>();
            prioritizedGroups.addAll(filmGroups);
            prioritizedGroups.addAll(otherGroups);
            
            // Film groups keep their order in the response, followed by the other groups in
            // theirs.
            for (JSONObject group : prioritizedGroups) {
                String groupName = group.optString("group_name", "Category");
                
                // A group without "items" adds nothing; an "items" value that is not an array
                // throws and fails the whole parse.
                if (group.has("items")) {
                    JSONArray groupItems = group.getJSONArray("items");
                    
                    for (int i = 0; i < groupItems.length(); i++) {
                        JSONObject item = groupItems.getJSONObject(i);
                        // The index restarts at 0 for each group, so default ids such as "cat_0"
                        // can repeat across groups.
                        ContentItem parsedItem = parseCategoryItem(item, groupName, i);
                        if (parsedItem != null) {
                            items.add(parsedItem);
                        }
                    }
                }
            }
            
            // Build category list
            List<String> categories = buildCategoryList(items);
            
            // Reached only after every group was processed; a failure anywhere gives onError with
            // no partial items.
            listener.onCategories(categories, items);
            listener.onComplete();
            
        } catch (Exception e) {
            // onComplete is still sent so a listener waiting for the end of the load always gets
            // it on this path.
            listener.onError("Erro ao processar categorias: " + e.getMessage());
            listener.onComplete();
        }
    }
    
    /**
     * Searches VOD content
     */
    private void searchVod(String vodSearchUrl, String query, String token, String userId, String sessionKey, StringCallback callback) {
        try {
            SearchUrlBuilder urlBuilder = new SearchUrlBuilder();
            // How many URLs there are, and in what form, is up to SearchUrlBuilder.
            String[] searchUrls = urlBuilder.buildSearchUrls(vodSearchUrl, query, token, userId);
            
            String response = null;
            for (String urlStr : searchUrls) {
                try {
                    response = fetchJson(urlStr, userId, sessionKey);
                    
                    // response is overwritten on each attempt that does not throw. If every
                    // attempt gives "[]" or null, the loop ends holding the value from the last
                    // attempt that did not throw.
                    if (response != null && !response.trim().equals("[]") && !response.trim().isEmpty()) {
                        break;
                    }
                } catch (Exception e) {
                    // Continue to next URL
                }
            }
            
            // Only null and "[]" are rejected here, so any other value left from the loop,
            // whitespace-only included, reaches onSuccess.
            if (response != null && !response.trim().equals("[]")) {
                callback.onSuccess(response);
                return;
            }
            
            callback.onError("No results found for: " + query);
            
        } catch (Exception e) {
            // Catches failures outside the per-URL loop, such as an exception from
            // SearchUrlBuilder.
            callback.onError("Search failed: " + e.getMessage());
        }
    }
    
    /**
     * Extracts VOD items from JSON response
     */
    private List<ContentItem> parseVodItems(String jsonData, String categoryName) throws JSONException {
        List<ContentItem> items = new ArrayList<>();
        
        try {
            // A top-level object instead of an array throws JSONException here.
            JSONArray jsonArray = new JSONArray(jsonData);
            
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // Items that parseVodItem rejects are dropped, so a valid array can still give an
                // empty list, which is then cached.
                ContentItem parsedItem = parseVodItem(item, categoryName, i);
                if (parsedItem != null) {
                    items.add(parsedItem);
                }
            }
        } catch (JSONException e) {
            // A body that is not an array of objects fails the load; it is neither cached nor
            // shown as an empty category.
            throw e;
        }
        
        return items;
    }
    
    /**
     * Requests category items from the server
     */
    private void requestCategoryItems(String url, String categoryName, String categoryId, VodListener listener) {
        try {
            String userId = prefs.getString("user_id", "");
            String sessionKey = prefs.getString("session_key", "");
            
            // Null on a non-200 status other than 401 or 403, on a body not starting with a
            // bracket or brace, or on a failed fallback request.
            String jsonResponse = fetchJson(url, userId, sessionKey);
            
            // A non-null response that fails to parse as an array of objects goes to onError below,
            // uncached.
            if (jsonResponse != null) {
                List<ContentItem> items = parseVodItems(jsonResponse, categoryName);
                
                // Cache for future use
                categoryCache.put(categoryId, items);
                
                // Delivered after the result is put in the cache, so a getCategoryItems call
                // racing with this one may already see the cached list.
                listener.onItems(items, categoryName);
            } else {
                listener.onError("Erro ao carregar conte\u00fado da categoria: " + categoryName);
            }
            
            // Sent after either onItems or onError.
            listener.onComplete();
            
        } catch (Exception e) {
            // Covers IOException from the connection and JSONException from parseVodItems; nothing
            // is cached.
            listener.onError("Erro ao carregar categoria: " + e.getMessage());
            listener.onComplete();
        }
    }
    
    /**
     * Extracts an embedded JSON object or array from a response with extra text
     */
    private String extractJsonPayload(String malformedData) {
        // The object span is tried first. For "x [{\"a\":1}] y", the object {"a":1} parses and is
        // returned instead of the enclosing array.
        try {
            // Extract object payload
            if (malformedData.contains("{") && malformedData.contains("}")) {
                int jsonStart = malformedData.indexOf("{");
                // The span runs from the first { to the last }. For "{\"a\":1} text {\"b\":2}" the
                // span holds both objects and text, fails to parse, and the array step runs next.
                int jsonEnd = malformedData.lastIndexOf("}") + 1;
                
                if (jsonStart >= 0 && jsonEnd > jsonStart) {
                    String jsonPayload = malformedData.substring(jsonStart, jsonEnd);
                    
                    // Validate extraction
                    try {
                        JSONObject attempt = new JSONObject(jsonPayload);
                        return jsonPayload;
                    } catch (Exception e1) {
                        // Try array
                        try {
                            JSONArray attempt = new JSONArray(jsonPayload);
                            return jsonPayload;
                        } catch (Exception e2) {
                            // Continue
                        }
                    }
                }
            }
            
            // Extract array payload
            if (malformedData.contains("[") && malformedData.contains("]")) {
                // Same first-to-last span rule with square brackets; for "data: [1,2] end" the
                // result is "[1,2]".
                int arrayStart = malformedData.indexOf("[");
                int arrayEnd = malformedData.lastIndexOf("]") + 1;
                
                if (arrayStart >= 0 && arrayEnd > arrayStart) {
                    String arrayPayload = malformedData.substring(arrayStart, arrayEnd);
                    
                    // Validate extraction
                    try {
                        JSONArray attempt = new JSONArray(arrayPayload);
                        return arrayPayload;
                    } catch (Exception e) {
                        // Nothing more to do
                    }
                }
            }
            
            return null;
        } catch (Exception e) {
            // A failure inside extraction means no JSON was found rather than an error for the
            // caller.
            return null;
        }
    }
    
    /**
     * Builds a category item with a single entry pointing to the category URL
     */
    private ContentItem parseCategoryItem(JSONObject item, String groupName, int index) {
        try {
            // Missing ids default to "cat_" plus the index within the group.
            String chId = item.optString("_id", "cat_" + index);
            String name = extractCategoryName(item, index);
            // An empty url is accepted here, unlike in parseVodItem, so category items are kept
            // even without a target address.
            String address = item.optString("url", "");
            String thumbnail = extractImageUrl(item, name);
            
            ContentItem categoryItem = new ContentItem(chId, name, thumbnail, "category", groupName);
            categoryItem.setDescription("Categoria: " + name);
            
            // Create a virtual episode for category navigation
            ContentItem.Episode virtualEpisode = new ContentItem.Episode(chId, name, address, thumbnail);
            virtualEpisode.setVirtual(true);
            
            List<ContentItem.Episode> episodes = new ArrayList<>();
            episodes.add(virtualEpisode);
            categoryItem.setEpisodes(episodes);
            
            return categoryItem;
        } catch (Exception e) {
            // A null item is skipped by parseCategoryGroups rather than failing the whole list.
            return null;
        }
    }
    
    /**
     * Parses a VOD item with its playable sources
     */
    private ContentItem parseVodItem(JSONObject item, String groupName, int index) {
        try {
            // Fallback chain: chid, then _id, then id, then "movie_" plus the position in the
            // array.
            String chId = item.optString("chid", item.optString("_id", item.optString("id", "movie_" + index)));
            String title = extractContentTitle(item, index);
            String thumbnail = extractThumbnailUrl(item, title);
            String description = item.optString("description", "");
            // Runs the title extraction again internally, with index 0.
            String contentType = detectContentType(item);
            
            ContentItem movieItem = new ContentItem(chId, title, thumbnail, contentType, groupName);
            movieItem.setDescription(description);
            
            List<ContentItem.Episode> episodes = new ArrayList<>();
            
            // Check if this has multiple sources
            if (item.has("sources")) {
                JSONArray sources = item.getJSONArray("sources");
                for (int i = 0; i < sources.length(); i++) {
                    JSONObject source = sources.getJSONObject(i);
                    
                    // Missing source ids default to "ep_" plus the source position.
                    String sourceId = source.optString("_id", "ep_" + i);
                    String episodeTitle = source.optString("subTitle", title);
                    // address is preferred over url; sources with neither are skipped.
                    String episodeUrl = source.optString("address", source.optString("url", ""));
                    String episodeImage = source.optString("thumbnail", thumbnail);
                    
                    if (!episodeUrl.isEmpty()) {
                        ContentItem.Episode episode = new ContentItem.Episode(sourceId, episodeTitle, episodeUrl, episodeImage);
                        episodes.add(episode);
                    }
                }
            } else if (item.has("address") || item.has("url")) {
                // Single movie
                String address = item.optString("address", item.optString("url", ""));
                if (!address.isEmpty()) {
                    ContentItem.Episode episode = new ContentItem.Episode(chId, title, address, thumbnail);
                    episodes.add(episode);
                }
            }
            
            // Items with no playable episode return null and are left out by parseVodItems.
            if (!episodes.isEmpty()) {
                movieItem.setEpisodes(episodes);
                return movieItem;
            }
        } catch (Exception e) {
            // Unparseable item
        }
        
        return null;
    }
    
    /**
     * Extracts a category name from an object
     */
    private String extractCategoryName(JSONObject item, int index) {
        try {
            String name = "";
            
            // Try name object structure
            if (item.has("name")) {
                // Precedence: name object keys init, Init, Name, name; a string name; any other
                // value's text; then title, category and label.
                Object nameObj = item.get("name");
                if (nameObj instanceof JSONObject) {
                    JSONObject nameObject = (JSONObject) nameObj;
                    name = nameObject.optString("init", "");
                    if (name.isEmpty()) {
                        name = nameObject.optString("Init", "");
                    }
                    if (name.isEmpty()) {
                        name = nameObject.optString("Name", "");
                    }
                    if (name.isEmpty()) {
                        name = nameObject.optString("name", "");
                    }
                } else if (nameObj instanceof String) {
                    name = (String) nameObj;
                } else {
                    // Try to parse as JSON if it looks like one
                    String nameStr = nameObj.toString();
                    if (nameStr.startsWith("{") && nameStr.contains("init")) {
                        try {
                            JSONObject parsedName = new JSONObject(nameStr);
                            name = parsedName.optString("init", "");
                            if (name.isEmpty()) {
                                name = parsedName.optString("Init", "");
                            }
                        } catch (Exception e) {
                            name = nameStr;
                        }
                    } else {
                        name = nameStr;
                    }
                }
            }
            
            // Try alternative fields
            if (name.isEmpty()) {
                name = item.optString("title", "");
            }
            if (name.isEmpty()) {
                name = item.optString("category", "");
            }
            if (name.isEmpty()) {
                name = item.optString("label", "");
            }
            
            // Clean up name
            if (!name.isEmpty()) {
                // Trim runs first, then control characters and runs of whitespace collapse to one
                // space; for example " A\n\tB " becomes "A B". A whitespace-only name becomes
                // empty and gets the default.
                name = name.trim()
                    .replaceAll("[\\r\\n\\t]", " ")
                    .replaceAll("\\s+", " ");
            }
            
            if (name.isEmpty()) {
                // The number is 1-based: index 0 gives "Categoria 1".
                name = "Categoria " + (index + 1);
            }
            
            return name;
        } catch (Exception e) {
            return "Categoria " + (index + 1);
        }
    }
    
    /**
     * Extracts an image URL from a category object
     */
    private String extractImageUrl(JSONObject item, String name) {
        try {
            String imageUrl = "";
            
            // An image object gives Big, then Small; any other image value is read as a string.
            if (item.has("image")) {
                Object imgObj = item.get("image");
                if (imgObj instanceof JSONObject) {
                    JSONObject imageObject = (JSONObject) imgObj;
                    imageUrl = imageObject.optString("Big", "");
                    if (imageUrl.isEmpty()) {
                        imageUrl = imageObject.optString("Small", "");
                    }
                } else {
                    imageUrl = item.optString("image", "");
                }
            }
            
            // Placeholder showing the start of the name
            if (imageUrl.isEmpty()) {
                // The name is never empty because extractCategoryName always gives a default. For
                // "Ação e Aventura" the first 8 characters "Ação e A" encode to
                // "A%C3%A7%C3%A3o+e+A".
                String encodedName = URLEncoder.encode(
                    name.substring(0, Math.min(name.length(), 8)), 
                    StandardCharsets.UTF_8.name()
                );
                imageUrl = "https://via.placeholder.com/300x450/E74C3C/FFFFFF?text=" + encodedName;
            }
            
            return imageUrl;
        } catch (Exception e) {
            // Reached only if encoding or JSON access throws; the fixed placeholder URL is used
            // instead.
            return DEFAULT_THUMB_URL;
        }
    }
    
    /**
     * Extracts the content title from an object
     */
    private String extractContentTitle(JSONObject item, int index) {
        try {
            String title = "";
            
            // Try name object structure first
            if (item.has("name")) {
                // Same name precedence as extractCategoryName, with Title, movie_name and
                // movieName added to the fallbacks and a different default text.
                Object nameObj = item.get("name");
                if (nameObj instanceof JSONObject) {
                    JSONObject nameObject = (JSONObject) nameObj;
                    title = nameObject.optString("init", "");
                    if (title.isEmpty()) {
                        title = nameObject.optString("Init", "");
                    }
                    if (title.isEmpty()) {
                        title = nameObject.optString("Name", "");
                    }
                    if (title.isEmpty()) {
                        title = nameObject.optString("name", "");
                    }
                } else if (nameObj instanceof String) {
                    title = (String) nameObj;
                } else {
                    // Try to parse as JSON if it looks like one
                    String nameStr = nameObj.toString();
                    if (nameStr.startsWith("{") && nameStr.contains("init")) {
                        try {
                            JSONObject parsedName = new JSONObject(nameStr);
                            title = parsedName.optString("init", "");
                            if (title.isEmpty()) {
                                title = parsedName.optString("Init", "");
                            }
                        } catch (Exception e) {
                            title = nameStr;
                        }
                    } else {
                        title = nameStr;
                    }
                }
            }
            
            // Try alternative fields
            if (title.isEmpty()) {
                title = item.optString("title", "");
            }
            if (title.isEmpty()) {
                title = item.optString("Title", "");
            }
            if (title.isEmpty()) {
                title = item.optString("movie_name", "");
            }
            if (title.isEmpty()) {
                title = item.optString("movieName", "");
            }
            if (title.isEmpty()) {
                title = item.optString("label", "");
            }
            
            // Clean up title - remove newlines and extra spaces
            if (!title.isEmpty()) {
                title = title.trim()
                    .replaceAll("[\\r\\n\\t]", " ")
                    .replaceAll("\\s+", " ");
            }
            
            if (title.isEmpty()) {
                // 1-based, like the category default; detectContentType passes index 0 and gets
                // "Conteúdo 1" when no title is found.
                title = "Conte\u00fado " + (index + 1);
            }
            
            return title;
        } catch (Exception e) {
            return "Conte\u00fado " + (index + 1);
        }
    }
    
    /**
     * Extracts a thumbnail URL from an object
     */
    private String extractThumbnailUrl(JSONObject item, String title) {
        try {
            // Check logo structure first
            String thumbnail = "";
            // getJSONObject throws when logo or logo.image is not an object; the catch then
            // returns "" and the later fields are never tried.
            if (item.has("logo")) {
                JSONObject logoObj = item.getJSONObject("logo");
                if (logoObj.has("image")) {
                    JSONObject imageObj = logoObj.getJSONObject("image");
                    thumbnail = imageObj.optString("big", "");
                    if (thumbnail.isEmpty()) {
                        thumbnail = imageObj.optString("small", "");
                    }
                }
            }
            
            // Try image object structure
            if (thumbnail.isEmpty() && item.has("image")) {
                Object imageObj = item.get("image");
                if (imageObj instanceof JSONObject) {
                    JSONObject imgObj = (JSONObject) imageObj;
                    thumbnail = imgObj.optString("Big", "");
                    if (thumbnail.isEmpty()) {
                        thumbnail = imgObj.optString("big", "");
                    }
                    if (thumbnail.isEmpty()) {
                        thumbnail = imgObj.optString("Small", "");
                    }
                    if (thumbnail.isEmpty()) {
                        thumbnail = imgObj.optString("small", "");
                    }
                } else {
                    thumbnail = item.optString("image", "");
                }
            }
            
            // Try other fields
            if (thumbnail.isEmpty()) {
                thumbnail = item.optString("thumbnail", "");
            }
            if (thumbnail.isEmpty()) {
                thumbnail = item.optString("poster", "");
            }
            if (thumbnail.isEmpty()) {
                thumbnail = item.optString("cover", "");
            }
            if (thumbnail.isEmpty()) {
                thumbnail = item.optString("banner", "");
            }
            // Read last, so a relative poster_path is only used when every earlier field is empty.
            if (thumbnail.isEmpty()) {
                thumbnail = item.optString("poster_path", "");
                // Relative paths get the TMDB image base URL
                if (!thumbnail.isEmpty() && !thumbnail.startsWith("http")) {
                    thumbnail = "https://image.tmdb.org/t/p/w600_and_h900_bestv2" + thumbnail;
                }
            }
            
            // Empty or non-HTTP values give an empty URL
            if (thumbnail.isEmpty() || !thumbnail.startsWith("http")) {
                return "";
            }
            
            return thumbnail;
        } catch (Exception e) {
            return "";
        }
    }
    
    /**
     * Detects whether content is a series or movie
     */
    private String detectContentType(JSONObject item) {
        try {
            // Check if it has explicit type field
            String type = item.optString("type", "").toLowerCase();
            if (!type.isEmpty()) {
                // Substring checks, so "TV Show" becomes "series", "Feature Film" becomes "movie",
                // and any other non-empty type such as "documentary" is returned lowercased as it
                // is.
                if (type.contains("series") || type.contains("s\u00e9rie") || type.contains("tv") || type.contains("show")) {
                    return "series";
                } else if (type.contains("movie") || type.contains("film") || type.contains("filme")) {
                    return "movie";
                }
                return type;
            }
            
            // If no explicit type, detect by title/structure
            String title = extractContentTitle(item, 0).toLowerCase();
            // getJSONArray throws if sources is not an array, which lands in the catch and gives
            // "movie".
            int sourceCount = item.has("sources") ? item.getJSONArray("sources").length() : 0;
            
            // Series indicators
            if (title.contains("temporada") || title.contains("season") || 
                title.contains("epis\u00f3dio") || title.contains("episode") ||
                title.contains("cap\u00edtulo") || title.contains("s\u00e9rie") ||
                title.matches(".*s\\d+.*") || title.matches(".*t\\d+.*") ||
                sourceCount > 2) {
                return "series";
            }
            
            // Default to movie
            return "movie";
        } catch (Exception e) {
            return "movie";
        }
    }
    
    /**
     * Builds the final category list with "Favoritos" first and adult content last
     */
    private List<String> buildCategoryList(List<ContentItem> items) {
        List<String> regularCategories = new ArrayList<>();
        List<String> adultCategories = new ArrayList<>();
        
        // Separate regular and adult categories
        for (ContentItem item : items) {
            String groupName = item.getGroupName();
            // Empty group names are skipped, and each name is added only once across both lists.
            if (!groupName.isEmpty() && !regularCategories.contains(groupName) && !adultCategories.contains(groupName)) {
                if (groupName.toLowerCase().contains("adulto") || 
                    groupName.matches(".*(?<!\\d)18(?!\\d).*") || 
                    groupName.toLowerCase().contains("adult")) {
                    adultCategories.add(groupName);
                } else {
                    regularCategories.add(groupName);
                }
            }
        }
        
        // Sort each group alphabetically
        Collections.sort(regularCategories);
        Collections.sort(adultCategories);
        
        // Build final category list
        List<String> categories = new ArrayList<>();
        // Added even when items is empty, so the list always has at least this entry.
        categories.add("\u2764\ufe0f Favoritos"); // Favorites first
        categories.addAll(regularCategories);
        categories.addAll(adultCategories); // Adult content at the end
        
        return categories;
    }
    
    /**
     * Reads the stored VOD preferences
     */
    public void logPreferenceState() {
        String vodUrl = prefs.getString("vod_url", "");
        String vodTagUrl = prefs.getString("vod_tag_url", "");
        String vodSearchUrl = prefs.getString("vod_search_url", "");
        String token = prefs.getString("token", "");
    }
}
