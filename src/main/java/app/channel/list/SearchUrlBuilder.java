/*
 * Builds an ordered list of candidate search URLs for one query by varying parameter names,
 * parameter order and a path form. The query is URL-encoded as UTF-8, while token and userId are
 * appended as given.
 */
package app.channel.list;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SearchUrlBuilder {

    /**
     * With a null or empty userId the result holds 15 URLs; a non-empty userId adds four more, 19
     * in all. Example: baseUrl "api/find", query "a b", token "T" gives first
     * "api/find?query=a+b&token=T", since URLEncoder turns the space into a plus.
     */
    public String[] buildSearchUrls(String baseUrl, String query, String token, String userId) {
        List<String> urlList = new ArrayList<>();
        try {
            String encodedQuery = URLEncoder.encode(query, StandardCharsets.UTF_8.toString());

            // A base that already has a query string gets the new parameters after "&"; otherwise
            // "?" starts them.
            if (baseUrl.contains("?")) {
                urlList.add(baseUrl + "&query=" + encodedQuery + "&token=" + token);
                urlList.add(baseUrl + "&q=" + encodedQuery + "&token=" + token);
                urlList.add(baseUrl + "&search=" + encodedQuery + "&token=" + token);
                urlList.add(baseUrl + "&term=" + encodedQuery + "&token=" + token);
                urlList.add(baseUrl + "&keyword=" + encodedQuery + "&token=" + token);
            } else {
                urlList.add(baseUrl + "?query=" + encodedQuery + "&token=" + token);
                urlList.add(baseUrl + "?q=" + encodedQuery + "&token=" + token);
                urlList.add(baseUrl + "?search=" + encodedQuery + "&token=" + token);
                urlList.add(baseUrl + "?term=" + encodedQuery + "&token=" + token);
                urlList.add(baseUrl + "?keyword=" + encodedQuery + "&token=" + token);
            }

            // Only the query, q and search names get a user_id variant.
            if (userId != null && !userId.isEmpty()) {
                if (baseUrl.contains("?")) {
                    urlList.add(baseUrl + "&query=" + encodedQuery + "&token=" + token + "&user_id=" + userId);
                    urlList.add(baseUrl + "&q=" + encodedQuery + "&token=" + token + "&user_id=" + userId);
                    urlList.add(baseUrl + "&search=" + encodedQuery + "&token=" + token + "&user_id=" + userId);
                } else {
                    urlList.add(baseUrl + "?query=" + encodedQuery + "&token=" + token + "&user_id=" + userId);
                    urlList.add(baseUrl + "?q=" + encodedQuery + "&token=" + token + "&user_id=" + userId);
                    urlList.add(baseUrl + "?search=" + encodedQuery + "&token=" + token + "&user_id=" + userId);
                }
            }

            // The next two groups put the token before the query, first named t, then named token.
            if (baseUrl.contains("?")) {
                urlList.add(baseUrl + "&t=" + token + "&query=" + encodedQuery);
                urlList.add(baseUrl + "&t=" + token + "&q=" + encodedQuery);
                urlList.add(baseUrl + "&t=" + token + "&search=" + encodedQuery);
            } else {
                urlList.add(baseUrl + "?t=" + token + "&query=" + encodedQuery);
                urlList.add(baseUrl + "?t=" + token + "&q=" + encodedQuery);
                urlList.add(baseUrl + "?t=" + token + "&search=" + encodedQuery);
            }

            if (baseUrl.contains("?")) {
                urlList.add(baseUrl + "&token=" + token + "&query=" + encodedQuery);
                urlList.add(baseUrl + "&token=" + token + "&q=" + encodedQuery);
            } else {
                urlList.add(baseUrl + "?token=" + token + "&query=" + encodedQuery);
                urlList.add(baseUrl + "?token=" + token + "&q=" + encodedQuery);
            }

            try {
                // The path form drops everything from the first "?" and ends the base with a
                // slash, so "api/find?x=1" becomes "api/find/a+b?token=T".
                String baseWithoutQuery = baseUrl.contains("?") ? baseUrl.substring(0, baseUrl.indexOf("?")) : baseUrl;
                if (!baseWithoutQuery.endsWith("/")) {
                    baseWithoutQuery += "/";
                }

                urlList.add(baseWithoutQuery + encodedQuery + "?token=" + token);
                urlList.add(baseWithoutQuery + encodedQuery + "?t=" + token);

                if (userId != null && !userId.isEmpty()) {
                    urlList.add(baseWithoutQuery + encodedQuery + "?token=" + token + "&user_id=" + userId);
                }
            } catch (Exception e) {
                // path-style variants are optional
            }

            // These three carry no token; like the forms above, they join a base's query with "&".
            String sep = baseUrl.contains("?") ? "&" : "?";
            urlList.add(baseUrl + sep + "q=" + encodedQuery);
            urlList.add(baseUrl + sep + "query=" + encodedQuery);
            urlList.add(baseUrl + sep + "search=" + encodedQuery);
        } catch (Exception e) {
            // Reached when query or baseUrl is null, since encoding or the first contains call
            // then throws before any URL is added.
            try {
                // With a non-null query this retry succeeds and yields two URLs beginning with the
                // base as text; a null query fails again and falls to the single unencoded form.
                String encodedQuery = URLEncoder.encode(query, StandardCharsets.UTF_8.toString());
                urlList.add(baseUrl + "?query=" + encodedQuery + "&token=" + token);
                urlList.add(baseUrl + "?q=" + encodedQuery + "&token=" + token);
            } catch (Exception ex) {
                urlList.add(baseUrl + "?query=" + query + "&token=" + token);
            }
        }

        // Array order is insertion order.
        return urlList.toArray(new String[0]);
    }
}
