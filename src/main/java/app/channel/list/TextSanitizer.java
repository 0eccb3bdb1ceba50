/*
 * Turns loosely structured catalog JSON into display values: titles, categories, content type,
 * host, image URL and playable link lists. Each extractor tries a fixed sequence of field names
 * and returns the first usable value, falling back to a default string rather than throwing. Title
 * and category text goes through cleanTitle, and detectType maps explicit types through
 * normalizeType. isJsonLike and isCatalogJson screen raw response text; isCatalogJson cuts out
 * only the first array element with findJsonEnd before the keyword heuristic in isGroupedList. The
 * class holds no state and every method is static.
 */
package app.channel.list;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextSanitizer {

    /**
     * Appends a short key:value summary of a field to the builder.
     */
    public static void appendField(JSONObject obj, StringBuilder log, String key) {
        // Delegates to appendFieldSummary; extractCategory calls it once per key when it builds
        // its field summary.
        appendFieldSummary(obj,log,key);
    }

    /**
     * Detects whether JSON structure is a grouped list (category -> items).
     */
    private static boolean isGroupedList(String jsonContent) {
        // Works on raw text, not parsed JSON, so keys that appear inside string values also count.
        // A flat-item signal (an id key plus a name object or a category key, with no group_name)
        // overrides every other signal.
        try {
            // Look for patterns that indicate category->items structure
            boolean hasGroupName = jsonContent.contains("\"group_name\"");
            boolean hasItems = jsonContent.contains("\"items\"");
            // Matches the array opener with no space or exactly one space after the colon; any
            // other spacing counts only toward hasItems.
            boolean hasItemsArray = jsonContent.contains("\"items\":[") || jsonContent.contains("\"items\": [");
            
            // Also check for individual channel/content patterns without grouping
            boolean hasIndividualChannelId = jsonContent.contains("\"chid\"") || jsonContent.contains("\"_id\"");
            boolean hasIndividualName = jsonContent.contains("\"name\":{") || jsonContent.contains("\"name\": {");
            boolean hasCategoryRef = jsonContent.contains("\"category\"");
            
            // If we have individual channel properties but no grouping, it's likely a flat catalog
            if (hasIndividualChannelId && (hasIndividualName || hasCategoryRef) && !hasGroupName) {
                return false;
            }
            
            // Strong indicator of grouping: group_name + items + items array structure
            if (hasGroupName && hasItems && hasItemsArray) {
                return true;
            }
            
            // Weaker indicators
            int indicators = 0;
            if (hasGroupName) indicators++;
            if (hasItems) indicators++;
            if (hasItemsArray) indicators++;
            
            int individualIndicators = 0;
            if (hasIndividualChannelId) individualIndicators++;
            if (hasIndividualName) individualIndicators++;
            if (hasCategoryRef) individualIndicators++;
            
            // Example: group_name and items present but no array opener, plus _id: that is 2
            // grouping signals against 1 individual signal, so the result is true. A tie returns
            // false.
            return indicators > individualIndicators;
        } catch (Exception e) {
            // Any runtime failure, such as a null argument, reports the text as not grouped.
            return false;
        }
    }
    /**
     * Cleans and sanitizes titles, handling JSON-embedded titles and escape sequences.
     * Handles the "{"init": "actual title"}" pattern.
     */
    public static String cleanTitle(String title) {
        // Null or empty input never reaches the JSON or escape handling, and the placeholder is
        // returned as it stands.
        if (title == null || title.isEmpty()) return "Unknown Title";

        // Check if title contains JSON embedded content
        if (title.startsWith("{") && title.contains("init")) {
            try {
                org.json.JSONObject jsonTitle = new org.json.JSONObject(title);
                String initValue = jsonTitle.optString("init", "");
                if (!initValue.isEmpty()) {
                    return initValue.trim();
                }
            } catch (Exception e) {
                // If JSON parsing fails, continue with regular cleaning
            }
        }

        // Literal backslash escapes are turned into their characters first, and newline and tab
        // escapes become spaces. Whitespace runs are collapsed only after that, so the inserted
        // spaces merge too: A, backslash-n, backslash-t, B becomes "A B".
        return title.replace("\\/", "/")
                .replace("\\\"", "\"")
                .replace("\\n", " ")
                .replace("\\t", " ")
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Detects content type based on structure and metadata.
     */
    public static String detectType(JSONObject item) {
        try {
            // An explicit type field wins outright and is mapped through normalizeType; unknown
            // values pass through lowercased.
            String explicitType = item.optString("type", "").toLowerCase();
            if (!explicitType.isEmpty()) {
                return normalizeType(explicitType);
            }

            int totalEpisodes = 0;
            // Only the first of these keys that is present is counted, so an item with both
            // sources and episodes reports the length of sources.
            String[] sourceKeys = {"sources", "episodes", "urls", "streams"};

            for (String key : sourceKeys) {
                if (item.has(key)) {
                    totalEpisodes = item.getJSONArray(key).length();
                    break;
                }
            }

            boolean hasSeasons = false;
            // Seasons mark the item as a series whatever the episode count; their episode arrays
            // are added to any count taken from the keys above.
            if (item.has("seasons")) {
                JSONArray seasons = item.getJSONArray("seasons");
                hasSeasons = true;
                for (int i = 0; i < seasons.length(); i++) {
                    JSONObject season = seasons.getJSONObject(i);
                    if (season.has("episodes")) {
                        totalEpisodes += season.getJSONArray("episodes").length();
                    }
                }
            }

            String title = item.optString("name", item.optString("title", "")).toLowerCase();
            // The last two patterns accept an s or t followed by digits anywhere in the lowercased
            // title, so "show s01" and "part2" both count as series.
            boolean titleIndicatesSeries = title.contains("temporada") ||
                    title.contains("season") ||
                    title.contains("episódio") ||
                    title.contains("episode") ||
                    title.matches(".*s\\d+.*") ||
                    title.matches(".*t\\d+.*");

            // More than two episodes is enough for series here, for example a sources array of 3.
            if (hasSeasons || titleIndicatesSeries || totalEpisodes > 2) {
                return "series";
            }

            int duration = item.optInt("duration", 0);
            if (duration > 0) {
                // A positive duration decides on its own: 179 gives movie, 180 or more gives
                // series, and zero or a missing value falls through.
                return duration < 180 ? "movie" : "series";
            }

            // The first tag whose name matches decides; within one tag the series keywords are
            // checked before the movie keywords.
            if (item.has("tags")) {
                JSONArray tags = item.getJSONArray("tags");
                for (int i = 0; i < tags.length(); i++) {
                    JSONObject tag = tags.getJSONObject(i);
                    String tagName = tag.optString("name", "").toLowerCase();
                    if (tagName.contains("série") || tagName.contains("tv")) return "series";
                    if (tagName.contains("filme") || tagName.contains("movie")) return "movie";
                }
            }

            // By this point the count is at most 2, so exactly 2 episodes gives series and 0 or 1
            // gives movie.
            return totalEpisodes > 1 ? "series" : "movie";

        } catch (Exception e) {
            // Any JSON type mismatch, such as a sources value that is not an array or a tag that
            // is not an object, defaults to movie.
            return "movie";
        }
    }

    /**
     * Extracts host and port from URL for headers and for the cache paths built on that host.
     */
    public static String extractHost(String url) {
        try {
            if (url == null || url.isEmpty()) return "";
            String host = url.replaceFirst("^https?://", "");
            int slashIndex = host.indexOf("/");
            if (slashIndex != -1) {
                host = host.substring(0, slashIndex);
            }
            return host;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Extracts category name from various possible sources in JSON.
     */
    public static String extractCategory(JSONObject item) {
        try {
            // Rarely builds a preview of the item; the result is not used
            if (Math.random() < 0.001) {
                String json = item.toString();
                String preview = json.substring(0, Math.min(300, json.length()));
            }
            
            // Priority 1: Direct category name fields
            String[] categoryNameFields = {"category_name", "cat_name", "genre_name", "section_name", "folder_name"};
            for (String field : categoryNameFields) {
                if (item.has(field)) {
                    String value = item.optString(field, "");
                    if (!value.isEmpty()) {
                        return cleanTitle(value);
                    }
                }
            }
            
            // Priority 2: Generic category fields with validation
            String[] fallbackFields = {"category", "genre", "group", "cat", "type", "class", "section", "folder"};
            for (String key : fallbackFields) {
                if (item.has(key)) {
                    String value = item.optString(key, "");
                    // Generic fields often hold ids or the content type, so all-digit values,
                    // single characters and the words movie or series are rejected, and the next
                    // field is tried.
                    if (!value.isEmpty() && !value.equals("0") && !value.equals("1") && 
                        !value.matches("\\d+") && !value.equalsIgnoreCase("movie") && 
                        !value.equalsIgnoreCase("series") && value.length() > 1) {
                        return cleanTitle(value);
                    }
                }
            }
            
            // Priority 3: Tags array - extract first meaningful tag
            if (item.has("tags") && !item.isNull("tags")) {
                try {
                    JSONArray tagsArray = item.getJSONArray("tags");
                    for (int i = 0; i < tagsArray.length(); i++) {
                        // Tag entries that are not objects are skipped. Within an object, name,
                        // then tag, then category is used, and the value must be longer than 2
                        // characters.
                        Object tagObj = tagsArray.get(i);
                        if (tagObj instanceof JSONObject) {
                            JSONObject tag = (JSONObject) tagObj;
                            String tagName = tag.optString("name", tag.optString("tag", tag.optString("category", "")));
                            if (!tagName.isEmpty() && tagName.length() > 2) {
                                return cleanTitle(tagName);
                            }
                        }
                    }
                } catch (Exception e) {
                    // If tags is a string instead of array
                    String tagsStr = item.optString("tags", "");
                    // The string is taken whole and unsplit, so a comma-separated list of tags
                    // becomes one category.
                    if (!tagsStr.isEmpty() && tagsStr.length() > 2) {
                        return cleanTitle(tagsStr);
                    }
                }
            }
            
            // Priority 4: Extract category from name pattern [Category] Title or similar
            String name = item.optString("name", item.optString("title", ""));
            if (!name.isEmpty()) {
                // Pattern: [Category] Title
                if (name.matches("^\\[(.*?)\\].*")) {
                    // Captures the text inside the leading brackets: "[Drama] My Film" gives
                    // Drama, which is accepted only if it is 3 to 29 characters long.
                    String category = name.replaceAll("^\\[(.*?)\\].*", "$1").trim();
                    if (category.length() > 2 && category.length() < 30) {
                        return cleanTitle(category);
                    }
                }
                // Pattern: (Category) Title
                if (name.matches("^\\((.*?)\\).*")) {
                    String category = name.replaceAll("^\\((.*?)\\).*", "$1").trim();
                    if (category.length() > 2 && category.length() < 30) {
                        return cleanTitle(category);
                    }
                }
                // Pattern: Category - Title or Category Title
                String[] parts = name.split("[\\s-]+");
                if (parts.length > 1 && parts[0].length() > 3 && parts[0].length() < 20) {
                    String potential = parts[0].trim();
                    if (!potential.matches("\\d+") && !potential.equalsIgnoreCase("the") && !potential.equalsIgnoreCase("a")) {
                        return cleanTitle(potential);
                    }
                }
            }
            
            // Priority 5: Check for genre information in other fields
            String[] genreFields = {"short_desc", "brief", "summary"};
            // Fields are tried in order; a value of 50 characters or more is skipped and the next
            // field is tried.
            for (String field : genreFields) {
                if (item.has(field)) {
                    String value = item.optString(field, "");
                    // A short description is taken as the category
                    if (!value.isEmpty() && value.length() < 50) {
                        return cleanTitle(value);
                    }
                }
            }
            
            // Rarely collects a summary of all fields; the result is not used
            if (Math.random() < 0.0001) {
                StringBuilder allFields = new StringBuilder();
                item.keys().forEachRemaining(key -> appendField(item, allFields, key));
            }
            
            // Final fallback
            return "Sem Categoria";
            
        } catch (Exception e) {
            return "Sem Categoria";
        }
    }

    /**
     * Extracts title from various possible sources in JSON.
     */
    public static String extractTitle(JSONObject item, int position) {
        // name is checked by its JSON type: an object supplies its init key, or Init if init is
        // absent, and a string is used directly. Any other type, or an empty result, falls through
        // to title.
        try {
            // First try: Direct string title fields
            if (item.has("name")) {
                Object nameObj = item.get("name");

                if (nameObj instanceof JSONObject) {
                    JSONObject nameObject = (JSONObject) nameObj;
                    String initTitle = nameObject.optString("init",
                            nameObject.optString("Init", ""));
                    if (!initTitle.isEmpty()) {
                        return cleanTitle(initTitle);
                    }
                } else if (nameObj instanceof String) {
                    String title = (String) nameObj;
                    if (!title.isEmpty()) {
                        return cleanTitle(title);
                    }
                }
            }

            // Fallback: Try direct title field
            if (item.has("title")) {
                String title = item.optString("title", "");
                if (!title.isEmpty()) {
                    return cleanTitle(title);
                }
            }

            // Fallback: Try other possible title fields
            String[] possibleTitleFields = {"display_name", "show_name", "movie_name", "series_name"};
            // These alternates are tried only after both name and title yield nothing.
            for (String field : possibleTitleFields) {
                if (item.has(field)) {
                    String title = item.optString(field, "");
                    if (!title.isEmpty()) {
                        return cleanTitle(title);
                    }
                }
            }

            // position is zero-based, so the first item with no usable title becomes "Content 1".
            return "Content " + (position + 1);

        } catch (Exception e) {
            return "Content " + (position + 1);
        }
    }

    /**
     * Extracts image URL from various possible sources in JSON.
     */
    public static String extractImage(JSONObject item) {
        try {
            // First try: Look for standard logo/image structure
            if (item.has("logo")) {
                // getJSONObject throws if logo is not an object. That jumps to the catch and
                // returns empty without trying the later fields.
                JSONObject logo = item.getJSONObject("logo");
                if (logo.has("image")) {
                    JSONObject image = logo.getJSONObject("image");
                    // big is preferred, and small is used only when the big key is absent.
                    String big = image.optString("big", image.optString("small", ""));
                    if (!big.isEmpty()) {
                        return big;
                    }
                }
            }

            // Second try: Direct image field
            if (item.has("image")) {
                Object imgObj = item.get("image");
                // image may be an object with big and small sizes or a plain string URL.
                if (imgObj instanceof JSONObject) {
                    JSONObject image = (JSONObject) imgObj;
                    String big = image.optString("big", image.optString("small", ""));
                    if (!big.isEmpty()) {
                        return big;
                    }
                } else {
                    String imgStr = item.optString("image", "");
                    if (!imgStr.isEmpty()) {
                        return imgStr;
                    }
                }
            }

            // Third try: Look for other common image fields
            String thumbnail = item.optString("thumbnail", "");
            if (!thumbnail.isEmpty()) {
                return thumbnail;
            }

            // Fourth try: Check for poster_path with TMDB format
            String posterPath = item.optString("poster_path", "");
            if (!posterPath.isEmpty()) {
                // A relative poster path gets a fixed image base prepended; a value that already
                // starts with http is returned unchanged.
                if (!posterPath.startsWith("http")) {
                    return "https://image.tmdb.org/t/p/w600_and_h900_bestv2".concat(posterPath);
                }
                return posterPath;
            }

        } catch (Exception e) {
            // Silent fail
        }

        return "";
    }

    /**
     * Returns the index just past the brace that closes the first object, or -1 if none closes. A
     * quote toggles string mode unless a backslash precedes it, so braces inside strings are not
     * counted. Example: for [{"a":1},...] the first brace is at 1 and its match at 7, so the
     * result is 8.
     */
    private static int findJsonEnd(String content) {
        // Simple bracket matching
        int bracketCount = 0;
        boolean inString = false;
        boolean foundOpeningBracket = false;

        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);

            // Handle string literals
            if (c == '"' && (i == 0 || content.charAt(i - 1) != '\\')) {
                inString = !inString;
            }

            // Only count brackets when not inside a string
            if (!inString) {
                if (c == '{') {
                    bracketCount++;
                    foundOpeningBracket = true;
                } else if (c == '}') {
                    bracketCount--;
                    // If we've closed all brackets and found an opening one, we're done
                    if (foundOpeningBracket && bracketCount == 0) {
                        return i + 1;
                    }
                }
            }
        }

        return -1; // No complete JSON object found
    }

    /**
     * Only array input can qualify. The text up to the end of its first object, including the
     * leading bracket, goes to isGroupedList. Objects, other text and arrays with no complete
     * first object give false.
     */
    public static boolean isCatalogJson(String json) {
        if (json == null || json.trim().isEmpty()) return false;

        try {
            String cleanedJson = json.trim();

            if (!cleanedJson.startsWith("[") && !cleanedJson.startsWith("{")) {
                return false;
            }

            // For array start, check the first object only
            if (cleanedJson.startsWith("[")) {
                int firstObjectEnd = findJsonEnd(cleanedJson);
                if (firstObjectEnd > 0) {
                    String firstObject = cleanedJson.substring(0, firstObjectEnd);
                    return isGroupedList(firstObject);
                }
            }

            // A top-level object is not treated as a catalog
            return false;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * For URLs that contain tag, the body must pass the catalog check; other URLs need only a
     * leading bracket or brace, checked without trimming. A null url throws inside the try and
     * yields false.
     */
    public static boolean isJsonLike(String body, String url) {
        try {
            if (body == null || body.trim().isEmpty()) {
                return false;
            }
            if (url.contains("/tags") || url.contains("tag")) {
                return isCatalogJsonAlias(body);
            } else {
                return body.startsWith("[") || body.startsWith("{");
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean isCatalogJsonAlias(String json) {
        // Delegate to isCatalogJson
        return isCatalogJson(json);
    }

    /**
     * Values longer than 50 characters are cut to 50 plus an ellipsis, so a 120-character value
     * appends 53 characters. Every entry ends with a comma and a space, including the last. A
     * failing lookup appends ERROR for that key instead of throwing.
     */
    private static void appendFieldSummary(JSONObject obj, StringBuilder log, String key) {
        try {
            Object value = obj.get(key);
            String valueStr = value.toString();
            String truncated = valueStr.length() > 50 ?
                    valueStr.substring(0, 50) + "..." : valueStr;
            log.append(key).append(":").append(truncated).append(", ");
        } catch (Exception e) {
            log.append(key).append(":ERROR, ");
        }
    }


    /**
     * Matching ignores case, but unrecognised values are returned in their given case, and an
     * empty string maps to movie. A null type throws.
     */
    public static String normalizeType(String type) {
        switch (type.toLowerCase()) {
            case "movie":
            case "filme":
            case "film":
            case "cinema":
                return "movie";
            case "series":
            case "serie":
            case "tv":
            case "episodio":
            case "show":
                return "series";
            case "documentary":
            case "documentario":
                return "documentary";
            case "anime":
                return "anime";
            default:
                return type.isEmpty() ? "movie" : type;
        }
    }

    /**
     * Parses available links from various possible JSON structures.
     */
    public static List<ContentItem.Episode> parseLinks(JSONObject item, String id, String type, String imageUrl) {
        List<ContentItem.Episode> sources = new ArrayList<>();

        try {
            // Exactly one structure is used, chosen by the first key present in the order sources,
            // episodes, seasons, urls or streams; keys lower in that order are ignored even if
            // they are also present.
            if (item.has("sources")) {
                JSONArray sourcesArray = item.getJSONArray("sources");
                // type is handed on as the fallback title for the parsers that take one.
                parseSources(sourcesArray, sources, type);
            } else if (item.has("episodes")) {
                JSONArray episodesArray = item.getJSONArray("episodes");
                parseEpisodes(episodesArray, sources);
            } else if (item.has("seasons")) {
                JSONArray seasonsArray = item.getJSONArray("seasons");
                parseSeasons(seasonsArray, sources, imageUrl);
            } else if (item.has("urls") || item.has("streams")) {
                JSONArray urlsArray = item.has("urls") ? item.getJSONArray("urls") : item.getJSONArray("streams");
                parseUrlArray(urlsArray, sources, type, imageUrl);
            } else {
                // With no list key, the first of these single-URL fields that is present is used.
                // An entry is added even when none is found, so this branch always returns exactly
                // one item, with an empty URL if needed.
                String singleUrl = item.optString("address", item.optString("url",
                        item.optString("stream_url", item.optString("link",
                                item.optString("stream", item.optString("video_url",
                                        item.optString("play_url", "")))))));
                if (!singleUrl.isEmpty()) {
                    sources.add(new ContentItem.Episode(id, type, singleUrl, imageUrl));
                } else {
                    sources.add(new ContentItem.Episode(id, type, "", imageUrl));
                }
            }
        } catch (Exception e) {
            // Return what was parsed so far
        }

        return sources;
    }

    /**
     * Entries without url or stream_url are dropped, and ids and titles fall back to one-based
     * positions, so the third entry becomes ep_3 and "Episode 3". An element that is not an object
     * throws and ends the loop.
     */
    private static void parseEpisodes(JSONArray episodesArray, List<ContentItem.Episode> sources) throws JSONException {
        for (int i = 0; i < episodesArray.length(); i++) {
            JSONObject ep = episodesArray.getJSONObject(i);
            String epId = ep.optString("id", ep.optString("_id", "ep_" + (i + 1)));
            String title = ep.optString("title", ep.optString("name", "Episode " + (i + 1)));
            String url = ep.optString("url", ep.optString("stream_url", ""));
            String imgUrl = ep.optString("thumbnail", ep.optString("image", ""));

            if (!url.isEmpty()) {
                sources.add(new ContentItem.Episode(epId, cleanTitle(title), url, imgUrl));
            }
        }
    }

    /**
     * Flattens every season into one list. Ids are built by MessageBuilder from the one-based
     * season and episode numbers ("s2e1"), and titles are prefixed with the season name, so
     * EpisodeRepository can group the list back into seasons. The episode thumbnail falls back to
     * the item's image.
     */
    private static void parseSeasons(JSONArray seasonsArray, List<ContentItem.Episode> sources, String defaultImage) throws JSONException {
        for (int i = 0; i < seasonsArray.length(); i++) {
            JSONObject season = seasonsArray.getJSONObject(i);
            String seasonName = season.optString("name", "Season " + (i + 1));

            if (season.has("episodes")) {
                JSONArray episodes = season.getJSONArray("episodes");
                for (int j = 0; j < episodes.length(); j++) {
                    JSONObject ep = episodes.getJSONObject(j);
                    String epId = MessageBuilder.createIdBuilder(i + 1, "s", "e").append(j + 1).toString();
                    String title = MessageBuilder.createTitlePrefix(seasonName, " - ").append(ep.optString("title", "Episode " + (j + 1))).toString();

                    String url = ep.optString("url", ep.optString("stream_url", ""));
                    String imgUrl = ep.optString("thumbnail", defaultImage);

                    if (!url.isEmpty()) {
                        sources.add(new ContentItem.Episode(epId, title, url, imgUrl));
                    }
                }
            }
        }
    }

    /**
     * address is preferred over url, and sources with neither are skipped. Without subTitle, a
     * list of several entries labels each one by its one-based position through IdFormatter, while
     * a single entry uses defaultTitle.
     */
    private static void parseSources(JSONArray sourcesArray, List<ContentItem.Episode> sources, String defaultTitle) throws JSONException {
        for (int i = 0; i < sourcesArray.length(); i++) {
            JSONObject source = sourcesArray.getJSONObject(i);
            String id = source.optString("_id", "ep_" + (i + 1));
            String title = source.optString("subTitle", sourcesArray.length() > 1 ? IdFormatter.format(i + 1, "Episode ") : defaultTitle);
            String url = source.optString("address", source.optString("url", ""));
            String imgUrl = source.optString("thumbnail", "");

            if (!url.isEmpty()) {
                sources.add(new ContentItem.Episode(id, cleanTitle(title), url, imgUrl));
            }
        }
    }

    /**
     * Elements may be objects or bare URL strings, and other types are ignored. Ids come from the
     * array position, so skipped elements leave gaps, for example ep_1 then ep_3. Every entry uses
     * defaultImage.
     */
    private static void parseUrlArray(JSONArray urlsArray, List<ContentItem.Episode> sources, String defaultTitle, String defaultImage) throws JSONException {
        for (int i = 0; i < urlsArray.length(); i++) {
            Object urlObj = urlsArray.get(i);
            String url = "";
            String title = "";

            if (urlObj instanceof JSONObject) {
                JSONObject urlItem = (JSONObject) urlObj;
                url = urlItem.optString("url", urlItem.optString("stream", ""));
                title = urlItem.optString("title", urlItem.optString("name", "Episode " + (i + 1)));
            } else if (urlObj instanceof String) {
                url = (String) urlObj;
                title = urlsArray.length() > 1 ? "Episode " + (i + 1) : defaultTitle;
            }

            if (!url.isEmpty()) {
                sources.add(new ContentItem.Episode("ep_" + (i + 1), title, url, defaultImage));
            }
        }
    }
}
