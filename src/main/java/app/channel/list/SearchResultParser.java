package app.channel.list;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a remote search answer (a JSON array of titles) into items of the current tab: loadRaw
 * reads the array, applyFilter keeps the movies or the series, toList builds the items with
 * TextSanitizer, and sortResults puts titles that start with the query first.
 */
public class SearchResultParser {

    /** Throws IllegalArgumentException when the answer is not a JSON array. */
    public JSONArray loadRaw(String response) {
        try {
            return new JSONArray(response.trim());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public List<JSONObject> applyFilter(JSONArray raw, boolean movies) {
        List<JSONObject> kept = new ArrayList<>();
        for (int i = 0; i < raw.length(); i++) {
            JSONObject json = raw.optJSONObject(i);
            if (json == null) continue;
            boolean series = "series".equals(TextSanitizer.detectType(json));
            if (series != movies) kept.add(json);
        }
        return kept;
    }

    public List<ContentItem> toList(List<JSONObject> results) {
        List<ContentItem> items = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            JSONObject json = results.get(i);
            String id = json.optString("chid", json.optString("_id", json.optString("id", "search_" + i)));
            String title = TextSanitizer.extractTitle(json, i);
            String thumbnail = TextSanitizer.extractImage(json);
            ContentItem item = new ContentItem(id, title, thumbnail, TextSanitizer.detectType(json),
                    TextSanitizer.extractCategory(json));
            item.setDescription(json.optString("description", ""));
            item.setEpisodes(TextSanitizer.parseLinks(json, id, title, thumbnail));
            items.add(item);
        }
        return items;
    }

    public void sortResults(List<ContentItem> items, String query) {
        String q = query.toLowerCase().trim();
        items.sort((a, b) -> Boolean.compare(!a.getTitle().toLowerCase().startsWith(q),
                !b.getTitle().toLowerCase().startsWith(q)));
    }
}
