/*
 * Turns a JSON array of channel entries into category tabs and per-category channel lists, and
 * tracks which channel and stream quality are playing. parseCategories reads the layout of the
 * first entry and uses it to pull a category tag from each entry, then ranks the tabs with a
 * keyword table. loadChannelsForCategory filters entries by the category id set through
 * selectCategory or setCategoryId and merges entries whose names differ only by a quality tag into
 * one Channel with several stream badges. Favorites and history live in SharedPreferences. Quality
 * moves through cycleQuality and advanceQuality, which report to the Listener.
 */
package app.channel.list;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Motor de canais: parsing, categorias e controle de qualidade
 */
public class ChannelManager {

    // ====================== ESTRUTURAS ======================

    public static class SortEntry {
        /**
         * Holds the category id, not a display name, as filled in by sortNamesByQuality.
         */
        String name;
        String label;
        /**
         * Rank from categoryOrder; a lower value sorts earlier.
         */
        int order;
        public SortEntry(String n,String l,int o){ name=n; label=l; order=o; }
    }

    /**
     * Category id and label read from one entry. Nulls become empty strings, so callers can test
     * isEmpty without a null check.
     */
    public static class GroupTag {
        String id, label;
        public GroupTag(String id, String label) {
            this.id = id != null ? id : "";
            this.label = label != null ? label : "";
        }
    }

    /**
     * Listed best first. detectQuality takes the first match, so "FHD" is tested before "HD",
     * which it contains. compareQualityOrder sorts badges in this same order.
     */
    private static final List<String> QUALITY_ORDER = List.of(
        "4K", "FHD", "H265", "HD", "SD"
    );

    /**
     * Keys are upper-case substrings looked for inside labels, and lower ranks come first. Several
     * keys share a rank, such as "BBB" and "FAZENDA" at 4. Labels that match no key get 800, or
     * 900 when they look adult.
     */
    private static final Map<String, Integer> CATEGORY_ORDER = new HashMap<String, Integer>() {{
        put("AREA DO CLIENTE", 1);
        put("CLIENTE", 1);
        put("EVENTOS", 2);
        put("JOGOS EM DESTAQUE", 3);
        put("DESTAQUE", 3);
        put("REALITY", 4);
        put("BBB", 4);
        put("A FAZENDA", 4);
        put("FAZENDA", 4);
        put("INFORMATIVO", 5);
        put("JOGOS DO DIA", 6);
        put("AVISOS", 8);
        put("INFORMACOES", 9);
        put("GLOBO", 20);
        put("SBT", 30);
        put("BAND", 40);
        put("RECORD", 50);
        put("CANAIS ABERTOS", 60);
        put("ESPORTES", 100);
        put("PREMIERE", 110);
        put("SPORTV", 115);
        put("ESPORTES ESPECIAIS", 120);
        put("NBA", 130);
        put("NFL", 135);
        put("ESPORTES INTERNACIONAIS", 140);
        put("FILMES", 200);
        put("HBO", 210);
        put("TELECINE", 220);
        put("CINE", 230);
        put("VARIEDADES", 240);
        put("4K", 250);
        put("KIDS", 300);
        put("24H DESENHOS", 310);
        put("24H ANIMES", 320);
        put("CARTOON", 330);
        put("24H ESPECIAIS", 340);
        put("NOTICIAS", 400);
        put("DOCUMENTARIOS", 410);
        put("EDUCACAO", 420);
        put("CULTURA", 430);
        put("MUSICAS", 500);
        put("RADIOS", 510);
        put("RELIGIOSOS", 520);
        put("PORTUGAL", 600);
        put("USA", 610);
        put("ESTADOS UNIDOS", 610);
        put("CANADA", 620);
        put("CANAIS LEGENDADOS", 630);
        put("POWER COUPLE", 700);
        put("ADULTOS", 900);
    }};

    // ====================== CAMPOS ======================

    private List<CategoryTab> categories = new ArrayList<>();
    /**
     * Keyed by category id. loadChannelsForCategory writes a copy of each result here, and
     * getChannelsFor reads it back.
     */
    private Map<String, List<Channel>> channelCache = new HashMap<>();
    /**
     * Holds every grouped channel from loadChannels. It is cleared on each load, and
     * getChannelGroups hands out this live list.
     */
    private List<Channel> channelGroups = new ArrayList<>();

    /**
     * Index into currentChannel.getQualityUrls(). -1 means no quality is chosen yet.
     */
    private int currentQualityIndex = -1;
    /**
     * Set by restoreQualityIndex. advanceQuality jumps back to this index once it has reached the
     * last quality.
     */
    private int pendingQualityIndex = -1;
    /**
     * Set by cycleQuality, so that the next advanceQuality call only clears it and does not move.
     */
    private boolean qualitySwitchPending = false;

    private String categoryId;
    private String currentChannelName;
    private Channel currentChannel;
    /**
     * Ids in this set skip the adult guard in selectOrGuardCategory. The whole set lapses at
     * blockExpiry.
     */
    private Set<String> blockedChannels = new HashSet<>();
    private long blockExpiry = 0L;

    /**
     * Keeps the "favorite_channels" string set and the comma-joined "history_channels" string.
     */
    private final SharedPreferences prefs;

    // ====================== CONSTRUTOR ======================

    public ChannelManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    // ====================== LISTENER ======================

    public interface Listener {
        void onMessage(String message);
        void onQualityChanged(String previousQuality, String currentQuality);
        void onCategoryGuarded(String catId, String catLabel, CategoryTab returnTab);
        void onCategorySelected(CategoryTab tab);
    }

    private Listener listener;
    public void setListener(Listener listener) { this.listener = listener; }

    // ====================== ESTADO ======================

    public void setCurrentChannel(Channel channel) {
        // Clears the playing marker on the previous channel, so that only the new one carries it.
        // The quality index is left as it is; resetQualityState clears it.
        if (this.currentChannel != null) this.currentChannel.setHasPlayback(false);
        this.currentChannel = channel;
        if (channel != null) {
            channel.setHasPlayback(true);
            this.currentChannelName = channel.getId();
            // Moves the id to the front of the stored history.
            addToHistory(channel.getId());
            channel.prepareQualities();
        }
    }

    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public void setCurrentChannelName(String name) { this.currentChannelName = name; }

    public String getCurrentQualityName() {
        // The bounds check covers an index left over from a channel that had more qualities. That
        // case falls back to "HD" instead of throwing.
        if (currentChannel != null && currentQualityIndex >= 0 && currentQualityIndex < currentChannel.getQualityUrls().size()) {
            return currentChannel.getQualityUrls().get(currentQualityIndex).getLabel();
        }
        return "HD";
    }

    /**
     * Returns null when nothing is playing or no quality index is valid.
     */
    public String getCurrentQualityUrl() {
        if (currentChannel != null && currentQualityIndex >= 0 && currentQualityIndex < currentChannel.getQualityUrls().size()) {
            return currentChannel.getQualityUrls().get(currentQualityIndex).getUrl();
        }
        return null;
    }

    /**
     * Puts all three quality fields back to their start state: no index, nothing pending, no
     * switch in flight.
     */
    public void resetQualityState() {
        currentQualityIndex = -1;
        pendingQualityIndex = -1;
        qualitySwitchPending = false;
    }

    public void restoreQualityIndex() {
        if (currentChannel != null && currentQualityIndex >= 0) {
            // Records the current index, so that advanceQuality can return to it after stepping
            // past the end of the list.
            pendingQualityIndex = currentQualityIndex;
            qualitySwitchPending = false;
            getCurrentQualityName();
        }
    }

    // ====================== FAVORITOS ======================

    public void setFavorite(String channelId, boolean fav) {
        // Copies the set first, because the instance returned by getStringSet must not be
        // modified.
        Set<String> favs = new HashSet<>(prefs.getStringSet("favorite_channels", new HashSet<>()));
        if (fav) favs.add(channelId); else favs.remove(channelId);
        prefs.edit().putStringSet("favorite_channels", favs).apply();
    }

    public boolean isInHistory(String id) {
        // Exact match against the comma-separated pieces, so a partial id never matches.
        return Arrays.asList(prefs.getString("history_channels", "").split(",")).contains(id);
    }

    public void addToHistory(String channelId) {
        // Null or empty ids are ignored.
        if (channelId == null || channelId.isEmpty()) return;
        // The history is rebuilt with the newest id first and duplicates removed; it is capped at
        // 50, so 51 entries keep ids 1 to 50 and drop the oldest. A string set in SharedPreferences
        // keeps no order, so the ids are stored joined by commas, newest first.
        Set<String> history = new LinkedHashSet<>(Arrays.asList(prefs.getString("history_channels", "").split(",")));
        // Drops the empty piece that splitting an empty stored value produces.
        history.remove("");
        history.remove(channelId);
        LinkedHashSet<String> newHistory = new LinkedHashSet<>();
        newHistory.add(channelId);
        newHistory.addAll(history);
        if (newHistory.size() > 50) {
            LinkedHashSet<String> limited = new LinkedHashSet<>();
            int i = 0;
            for (String s : newHistory) {
                if (i++ >= 50) break;
                limited.add(s);
            }
            newHistory = limited;
        }
        prefs.edit().putString("history_channels", String.join(",", newHistory)).apply();
    }

    // ====================== CATEGORIAS ======================

    public void selectCategory(CategoryTab category) {
        // Sets the id that loadChannelsForCategory filters by, so this must run before loading
        // that category.
        categoryId = category.getId();
        if (listener != null) listener.onCategorySelected(category);
    }

    public void selectOrGuardCategory(CategoryTab category) {
        // An adult-looking name whose id is not in the unexpired set goes to onCategoryGuarded,
        // with the tab itself passed as returnTab. categoryId stays unchanged in that case.
        if (isAdultName(category.getName()) && !isBlocked(category.getId())) {
            if (listener != null) listener.onCategoryGuarded(category.getId(), category.getName(), category);
            return;
        }
        selectCategory(category);
    }

    public boolean isAdultName(String name) {
        if (name == null || name.trim().isEmpty()) return false;
        // Matches keywords as lower-case substrings, so "Canais Adultos" contains "adult" and
        // returns true.
        String lower = name.toLowerCase().trim();
        String[] adultKeywords = {
            "adulto", "adultos", "adult", "xxx", "18+", "erótico", "erotico",
            "sexy", "sexo", "porn", "porno", "+18", "18 anos", "maduro",
            "restrito", "🔞", "adults"
        };
        for (String kw : adultKeywords) {
            if (lower.contains(kw)) return true;
        }
        return false;
    }

    public boolean isBlocked(String id) {
        if (id == null) return false;
        // Once the expiry has passed, every id is dropped at once, not just the one being asked
        // about.
        if (System.currentTimeMillis() > blockExpiry) {
            blockedChannels.clear();
            return false;
        }
        return blockedChannels.contains(id);
    }

    public void blockChannel(String id) {
        if (id != null) {
            blockedChannels.add(id);
            // 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes. Each call restarts the window
            // for every id in the set.
            blockExpiry = System.currentTimeMillis() + (30 * 60 * 1000);
        }
    }

    // ====================== CARREGAMENTO ======================

    public List<CategoryTab> parseCategories(String json) {
        // Any parse failure or empty input yields only the two fixed tabs, and the categories
        // field is then left unchanged.
        try {
            JSONArray channels = new JSONArray(json);
            if (channels.length() == 0) return defaultCategories();

            JSONObject sampleChannel = channels.getJSONObject(0);
            // The format found in the first entry is applied to every entry. Entries shaped
            // differently give a null or empty tag and are skipped.
            String detectedFormat = detectFormat(sampleChannel);

            Map<String, String> tagIdToLabel = new HashMap<>();
            Set<String> seenIds = new HashSet<>();

            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                GroupTag tag = parseByFormat(channel, detectedFormat);
                if (tag != null && !tag.id.isEmpty() && !tag.label.isEmpty()) {
                    // When an id repeats, the last label read wins.
                    tagIdToLabel.put(tag.id, tag.label);
                    seenIds.add(tag.id);
                }
            }

            if (tagIdToLabel.isEmpty()) return defaultCategories();

            // Sorts by category rank. Ids come from a HashSet, so tabs with equal rank have no
            // fixed order.
            List<String> sortedIds = sortNamesByQuality(new ArrayList<>(seenIds), tagIdToLabel);

            List<CategoryTab> tabs = new ArrayList<>();
            // The two fixed tabs always lead. Their ids are handled specially in matchesCategory.
            tabs.add(new CategoryTab("favorites", "Favoritos"));
            tabs.add(new CategoryTab("history", "📺 Histórico"));
            for (String id : sortedIds) {
                String label = tagIdToLabel.get(id);
                if (label != null) tabs.add(new CategoryTab(id, label));
            }

            categories = tabs;
            return tabs;
        } catch (Exception e) {
            return defaultCategories();
        }
    }

    public List<Channel> loadChannelsForCategory(String json) {
        // With no category selected, the method returns an empty list and caches nothing.
        if (categoryId == null) return new ArrayList<>();

        Map<String, List<Channel.QualityBadge>> nameToQualities = new HashMap<>();
        Map<String, String> nameToId = new HashMap<>();
        Map<String, String> nameToLogo = new HashMap<>();
        Set<String> favorites = prefs.getStringSet("favorite_channels", new HashSet<>());

        try {
            JSONArray channels = new JSONArray(json);
            for (int i = 0; i < channels.length(); i++) {
                JSONObject ch = channels.getJSONObject(i);
                if (!matchesCategory(ch, favorites)) continue;

                String chid = ch.optString("chid", "");
                String name = ch.optJSONObject("name") != null ? ch.optJSONObject("name").optString("init", "") : "";
                JSONArray sources = ch.optJSONArray("sources");
                // Only the first source is read, and entries without one are skipped.
                if (sources == null || sources.length() == 0) continue;

                String address = sources.getJSONObject(0).optString("address", "");
                if (!address.startsWith("tvbus://")) continue;

                // Example: "Globo FHD" gives quality FHD and base name "Globo", so "Globo HD"
                // joins the same channel as a second badge.
                String quality = detectQuality(name, address);
                String baseName = stripQualityTags(name);
                nameToQualities.computeIfAbsent(baseName, k -> new ArrayList<>())
                    .add(new Channel.QualityBadge(address, quality));
                LocaleHelper.store(nameToId, baseName, chid);

                JSONObject logo = ch.optJSONObject("logo");
                String logoUrl = "";
                if (logo != null) {
                    JSONObject image = logo.optJSONObject("image");
                    if (image != null) {
                        // Prefers the small image, then the big one, then an empty string.
                        logoUrl = image.optString("small", image.optString("big", ""));
                    }
                }
                LocaleHelper.store(nameToLogo, baseName, logoUrl);
            }
        } catch (Exception e) {}

        List<Channel> result = buildGroups(nameToQualities, nameToId, nameToLogo, favorites);
        // Replaces any earlier list for this category with a copy, so later edits to the returned
        // list do not reach the cache.
        channelCache.put(categoryId, new ArrayList<>(result));
        return result;
    }

    /**
     * Same grouping as loadChannelsForCategory, but with no category filter. Channels still take
     * the current categoryId.
     */
    public void loadChannels(String content) {
        try {
            channelGroups.clear();

            Map<String, List<Channel.QualityBadge>> groupMap = new HashMap<>();
            Map<String, String> groupIds = new HashMap<>();
            Map<String, String> groupLogos = new HashMap<>();

            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String chid = item.optString("chid", "");
                String displayName = item.optJSONObject("name") != null
                    ? item.optJSONObject("name").optString("init", "") : "";

                JSONArray sources = item.optJSONArray("sources");
                if (sources == null || sources.length() == 0) continue;

                String streamUrl = sources.getJSONObject(0).optString("address", "");
                if (!streamUrl.startsWith("tvbus://")) continue;

                String quality = detectQuality(displayName, streamUrl);
                String base = stripQualityTags(displayName);

                groupMap.computeIfAbsent(base, k -> new ArrayList<>())
                    .add(new Channel.QualityBadge(streamUrl, quality));

                LocaleHelper.store(groupIds, base, chid);

                JSONObject logo = item.optJSONObject("logo");
                String logoUrl = "";
                if (logo != null) {
                    JSONObject img = logo.optJSONObject("image");
                    if (img != null) {
                        logoUrl = img.optString("small", img.optString("big", ""));
                    }
                }
                LocaleHelper.store(groupLogos, base, logoUrl);
            }

            Set<String> favs = prefs.getStringSet("favorite_channels", new HashSet<>());
            // Runs only when the whole array parsed, so any failure leaves channelGroups empty.
            channelGroups.addAll(buildGroups(groupMap, groupIds, groupLogos, favs));
        } catch (Exception e) {}
    }

    public List<Channel> getChannelsFor(String catId) {
        // An unknown id gets a fresh empty list, which is not stored.
        return channelCache.getOrDefault(catId, new ArrayList<>());
    }

    public List<Channel> getChannelGroups() { return channelGroups; }
    public Channel getCurrentChannel() { return currentChannel; }
    public String getCategoryId() { return categoryId; }
    public String getCurrentChannelName() { return currentChannelName; }

    /**
     * Caches, loaded lists, tabs and stored preferences are left untouched. Only playback,
     * selection, quality and unlock state return to their start values.
     */
    public void reset() {
        currentChannel = null;
        currentChannelName = null;
        categoryId = null;
        currentQualityIndex = -1;
        pendingQualityIndex = -1;
        qualitySwitchPending = false;
        blockedChannels.clear();
        blockExpiry = 0;
    }

    // ====================== QUALIDADE ======================

    public boolean cycleQuality() {
        // Without a playing channel or any quality, nothing changes and the method returns false.
        if (currentChannel == null || currentChannel.getQualityUrls().isEmpty()) return false;
        String oldQ = getCurrentQualityName();
        // Wraps around. With 3 qualities, index 2 goes to 0, and the start value -1 goes to 0.
        currentQualityIndex = (currentQualityIndex + 1) % currentChannel.getQualityUrls().size();
        String newQ = getCurrentQualityName();
        qualitySwitchPending = true;
        if (listener != null) listener.onQualityChanged(oldQ, newQ);
        return true;
    }

    /**
     * Steps forward without wrapping. The first call after a cycleQuality switch is swallowed.
     */
    public boolean advanceQuality() {
        if (currentChannel == null) return false;
        if (qualitySwitchPending) {
            qualitySwitchPending = false;
            return false;
        }

        // The count is read only after prepareQualities has run.
        currentChannel.prepareQualities();
        int qualityCount = currentChannel.getQualityUrls().size();
        // Example: with 3 qualities, index 2 and pending 0, the index returns to 0 and the change
        // is reported.
        if (currentQualityIndex >= qualityCount - 1 && pendingQualityIndex >= 0 && pendingQualityIndex != currentQualityIndex) {
            String oldQ = getCurrentQualityName();
            currentQualityIndex = pendingQualityIndex;
            String curQ = getCurrentQualityName();
            if (listener != null) listener.onQualityChanged(oldQ, curQ);
            return true;
        }

        // At the last quality, with nothing distinct pending, the user gets a message. With zero
        // qualities, -1 ≥ -1 also lands here.
        if (currentQualityIndex >= qualityCount - 1) {
            currentChannel.prepareQualities();
            if (listener != null) listener.onMessage("Nenhuma qualidade disponível para o canal");
            return false;
        }

        String oldQ = getCurrentQualityName();
        // From -1 the first step goes to index 0.
        currentQualityIndex++;
        String newQ = getCurrentQualityName();
        if (listener != null) listener.onQualityChanged(oldQ, newQ);
        return true;
    }

    // ====================== ACESSO ======================

    private boolean matchesCategory(JSONObject ch, Set<String> favorites) {
        try {
            String chid = ch.optString("chid", "");
            // The fixed ids select by favorites or history. "playback" matches no entry.
            if (categoryId.equals("favorites")) return favorites.contains(chid);
            if (categoryId.equals("history")) return isInHistory(chid);
            if (categoryId.equals("playback")) return false;

            // The entry's category id is read the way parseCategories reads it, whatever the
            // feed's format.
            GroupTag tag = parseByFormat(ch, detectFormat(ch));
            return tag != null && tag.id.equals(categoryId);
        } catch (Exception e) {}
        return false;
    }

    private String stripQualityTags(String name) {
        // Case-insensitive and applied anywhere in the name, so "Globo FHD" becomes "Globo". A
        // name made only of tags, such as "HD", is kept whole.
        String cleaned = name.replaceAll("(?i)\\s*(4K|FHD|H265|HD|SD)", "").trim();
        return cleaned.isEmpty() ? name : cleaned;
    }

    /**
     * Labels missing from the map drop their ids from the result.
     */
    private List<String> sortNamesByQuality(List<String> ids, Map<String, String> labels) {
        List<SortEntry> entries = new ArrayList<>(ids.size());
        for (String id : ids) {
            String label = labels.get(id);
            if (label != null) entries.add(new SortEntry(id, label, categoryOrder(label)));
        }
        entries.sort(ChannelManager::compareByOrder);

        List<String> result = new ArrayList<>();
        for (SortEntry e : entries) result.add(e.name);
        return result;
    }

    private String detectQuality(String name, String url) {
        // Both name and URL are searched as lower case. The first listed quality found wins, and
        // "SD" is the fallback.
        String nLower = name.toLowerCase();
        String uLower = url.toLowerCase();
        for (String q : QUALITY_ORDER) {
            if (nLower.contains(q.toLowerCase()) || uLower.contains(q.toLowerCase())) return q;
        }
        return "SD";
    }

    private int categoryOrder(String name) {
        // A blank label ranks 999, after every other rank.
        if (name == null || name.trim().isEmpty()) return 999;
        // Upper-cases the label and removes the listed symbols, so decorated labels still match
        // plain keys.
        String upper = name.toUpperCase().replaceAll("[🎭🌐📺⚽💎🎞️👶📰🎵➕🌍🇵🇹🇺🇸🇨🇦🏀🏈♾️ℹ️📻🔞💠]", "").trim();
        // When a label contains several keys, the longest (most specific) one gives the rank; for
        // example, "ESPORTES ESPECIAIS" ranks 120, not 100 as "ESPORTES".
        String best = null;
        for (String key : CATEGORY_ORDER.keySet()) {
            if (upper.contains(key) && (best == null || key.length() > best.length())) best = key;
        }
        if (best != null) return CATEGORY_ORDER.get(best);
        if (isAdultName(name)) return 900;
        // Labels that match nothing rank 800, after every listed key except "ADULTOS".
        return 800;
    }

    /**
     * Fallback for an unknown layout. It tries the first tag, then "category", then "group". Ids
     * built from text are lowercased, with each non-alphanumeric character turned into "_":
     * "Filmes & Séries" becomes "filmes___s_ries".
     */
    private GroupTag parseTagOrGroup(JSONObject channel) {
        JSONArray tags = channel.optJSONArray("tags");
        if (tags != null && tags.length() > 0) {
            try {
                JSONObject tag = tags.getJSONObject(0);
                JSONObject nameObj = tag.optJSONObject("name");
                if (nameObj != null) {
                    String label = nameObj.optString("init", "");
                    // Prefers "_id", then "id", otherwise an empty id, which parseCategories then
                    // skips.
                    String id = tag.optString("_id", tag.optString("id", ""));
                    if (!label.isEmpty()) return new GroupTag(id, label);
                }
            } catch (Exception e) {}
        }
        if (channel.has("category")) {
            String label = channel.optString("category", "");
            if (!label.isEmpty()) {
                String id = label.replaceAll("[^a-zA-Z0-9]", "_").toLowerCase();
                return new GroupTag(id, label);
            }
        }
        if (channel.has("group")) {
            JSONObject groupObj = channel.optJSONObject("group");
            String label;
            if (groupObj != null) {
                label = groupObj.optString("name", groupObj.optString("title", ""));
                if (!label.isEmpty()) {
                    String id = groupObj.optString("id", label.replaceAll("[^a-zA-Z0-9]", "_").toLowerCase());
                    return new GroupTag(id, label);
                }
            } else {
                label = channel.optString("group", "");
                if (!label.isEmpty()) {
                    String id = label.replaceAll("[^a-zA-Z0-9]", "_").toLowerCase();
                    return new GroupTag(id, label);
                }
            }
        }
        return null;
    }

    /**
     * Looks only at the object it is given, checking tags, then category, then group, then genre.
     */
    private String detectFormat(JSONObject sample) {
        try {
            if (sample.has("tags")) {
                JSONArray tags = sample.optJSONArray("tags");
                if (tags != null && tags.length() > 0) {
                    JSONObject t = tags.getJSONObject(0);
                    if (t.has("name")) {
                        JSONObject nc = t.optJSONObject("name");
                        if (nc != null && nc.has("init")) return "FORMAT_TAGS_COMPLEX";
                        if (t.getString("name").length() > 0) return "FORMAT_TAGS_SIMPLE";
                    }
                }
            }
            if (sample.has("category")) return "FORMAT_CATEGORY_DIRECT";
            if (sample.has("group")) {
                JSONObject g = sample.optJSONObject("group");
                if (g != null && g.has("name")) return "FORMAT_GROUP_OBJECT";
                // A group with no "name", including a plain string, is read as a string.
                return "FORMAT_GROUP_STRING";
            }
            if (sample.has("genre")) return "FORMAT_GENRE";
        } catch (Exception e) {}
        return "FORMAT_UNKNOWN";
    }

    /**
     * Each case reads only its own field. Missing fields give empty labels, which callers discard.
     */
    private GroupTag parseByFormat(JSONObject ch, String format) {
        try {
            switch (format) {
                case "FORMAT_TAGS_COMPLEX":
                    JSONArray tags = ch.optJSONArray("tags");
                    if (tags != null && tags.length() > 0) {
                        JSONObject tag = tags.getJSONObject(0);
                        String id = tag.optString("_id", tag.optString("id", ""));
                        JSONObject nc = tag.optJSONObject("name");
                        String label = nc != null ? nc.optString("init", "") : "";
                        return new GroupTag(id, label);
                    }
                    return null;
                case "FORMAT_TAGS_SIMPLE":
                    JSONArray tagsS = ch.optJSONArray("tags");
                    if (tagsS != null && tagsS.length() > 0) {
                        String label = tagsS.getJSONObject(0).optString("name", "");
                        String id = label.replaceAll("[^a-zA-Z0-9]", "_").toLowerCase();
                        return new GroupTag(id, label);
                    }
                    return null;
                case "FORMAT_CATEGORY_DIRECT":
                    String cat = ch.optString("category", "");
                    return new GroupTag(cat.replaceAll("[^a-zA-Z0-9]", "_").toLowerCase(), cat);
                case "FORMAT_GROUP_OBJECT":
                    JSONObject g = ch.optJSONObject("group");
                    if (g != null) {
                        String name = g.optString("name", g.optString("title", ""));
                        String id = g.optString("id", name.replaceAll("[^a-zA-Z0-9]", "_").toLowerCase());
                        return new GroupTag(id, name);
                    }
                    return null;
                case "FORMAT_GROUP_STRING":
                    String gs = ch.optString("group", "");
                    return new GroupTag(gs.replaceAll("[^a-zA-Z0-9]", "_").toLowerCase(), gs);
                case "FORMAT_GENRE":
                    String gn = ch.optString("genre", "");
                    return new GroupTag(gn.replaceAll("[^a-zA-Z0-9]", "_").toLowerCase(), gn);
            }
            // Reached for "FORMAT_UNKNOWN" and any other format string.
            return parseTagOrGroup(ch);
        } catch (Exception e) { return null; }
    }

    /**
     * Builds a new list on each call, holding just the favorites and history tabs.
     */
    private List<CategoryTab> defaultCategories() {
        List<CategoryTab> defaults = new ArrayList<>();
        defaults.add(new CategoryTab("favorites", "Favoritos"));
        defaults.add(new CategoryTab("history", "📺 Histórico"));
        return defaults;
    }

    /**
     * Makes one Channel per base name, with its badges sorted best first. The maps are HashMaps,
     * so the order of the result is unspecified.
     */
    private List<Channel> buildGroups(Map<String, List<Channel.QualityBadge>> groupMap,
                                       Map<String, String> idMap,
                                       Map<String, String> logoMap,
                                       Set<String> favorites) {
        List<Channel> result = new ArrayList<>();
        for (Map.Entry<String, List<Channel.QualityBadge>> entry : groupMap.entrySet()) {
            String name = entry.getKey();
            List<Channel.QualityBadge> qualities = entry.getValue();
            // Sorts the badge lists inside the map in place.
            qualities.sort(ChannelManager::compareQualityOrder);
            String chid = LocaleHelper.lookup(idMap, name);
            String logoUrl = LocaleHelper.lookup(logoMap, name);
            // Favorite status is looked up by the chid chosen for the group.
            boolean isFav = favorites.contains(chid);
            Channel channel = new Channel(chid, name, categoryId, qualities, logoUrl, isFav);
            // The channel playing keeps its marker in every list built while it plays.
            channel.setHasPlayback(currentChannel != null && chid != null && chid.equals(currentChannel.getId()));
            result.add(channel);
        }
        return result;
    }

    private static int compareByOrder(SortEntry a, SortEntry b) {
        return Integer.compare(a.order, b.order);
    }

    private static int compareQualityOrder(Channel.QualityBadge a, Channel.QualityBadge b) {
        int ia = QUALITY_ORDER.indexOf(a.getLabel());
        int ib = QUALITY_ORDER.indexOf(b.getLabel());
        // Labels not in the list sort after every known one, at index 5.
        if (ia == -1) ia = QUALITY_ORDER.size();
        if (ib == -1) ib = QUALITY_ORDER.size();
        return Integer.compare(ia, ib);
    }
}
