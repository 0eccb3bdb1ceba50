/*
 * Serializable model of one channel: id, name, icon, favorite and playback flags, and a list of
 * stream URLs tagged with quality labels. Channels compare and hash by id alone, and quality
 * badges by URL alone. Lowercase search text is built in the constructor from the name, group,
 * country and labels, and rebuilt on read while empty. One ranking, 4K, FHD, H265, HD, SD, both
 * picks the preferred badge and orders the list. Keywords in the name decide isAdult.
 */
package app.channel.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Channel implements Serializable {
    private String id;
    private String name;
    private String categoryId;
    private List<QualityBadge> qualityUrls;
    private String icon;
    private String country;
    private String group;
    private String searchText;
    private boolean favorite;
    private boolean hasPlayback;

    public Channel(String id, String name, String categoryId,
                   List<QualityBadge> qualityUrls, String icon,
                    boolean isFavorite) {
        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
        // A null list becomes an empty mutable list, so iteration and sorting need no null checks.
        // A list that is passed in is stored as is, not copied.
        this.qualityUrls = qualityUrls != null ? qualityUrls : new ArrayList<>();

        this.icon = icon;

        this.favorite = isFavorite;

        // Build search text
        buildSearchText();
    }

    /**
     * Appends each non-empty part lowercased and followed by one space, and trim drops the last
     * space. For example, name "VTV1" with labels "HD" and "SD" gives "vtv1 hd sd".
     */
    private void buildSearchText() {
        StringBuilder sb = new StringBuilder();

        // 1. Name
        if (name != null && !name.isEmpty()) {
            sb.append(name.toLowerCase()).append(" ");
        }

        // 2. Group
        if (group != null && !group.isEmpty()) {
            sb.append(group.toLowerCase()).append(" ");
        }

        // 3. Country (có thể null)
        if (country != null && !country.isEmpty()) {
            sb.append(country.toLowerCase()).append(" ");
        }

        // 4. Quality labels
        if (qualityUrls != null) {
            for (QualityBadge qb : qualityUrls) {
                // Badges with a null label are skipped.
                if (qb.getLabel() != null) {
                    sb.append(qb.getLabel().toLowerCase()).append(" ");
                }
            }
        }

        searchText = sb.toString().trim();
    }
    /**
     * Lấy chất lượng mặc định (ưu tiên 4K > FHD > H265 > HD > SD)
     */
    public QualityBadge getPreferredQuality() {
        if (qualityUrls == null || qualityUrls.isEmpty()) return null;

        String[] priority = {"4K", "FHD", "H265", "HD", "SD",};

        // For each rank in turn, the whole list is scanned for an exact, case-sensitive label
        // match. Labels outside the ranking are reached only through the fallback to the first
        // element. For example, labels [SD, HD] return the HD badge.
        for (String quality : priority) {
            for (QualityBadge qb : qualityUrls) {
                if (quality.equals(qb.getLabel())) {
                    return qb;
                }
            }
        }

        return qualityUrls.get(0); // Fallback
    }

    // Getters
    public String getId() { return id; }
    public String getIcon() { return icon; }

    public String getName() { return name; }
    public List<QualityBadge> getQualityUrls() { return qualityUrls; }

    // equals() và hashCode()
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Channel channel = (Channel) o;
        // Two channels with null ids are equal, which matches hashCode returning 0 for a null id.
        return id != null ? id.equals(channel.id) : channel.id == null;
    }

    public String getSearchText() {
        // An empty result triggers a rebuild. A channel with no name and no labels therefore
        // rebuilds on every call and still returns "".
        if (searchText == null || searchText.isEmpty()) {
            buildSearchText();
        }
        return searchText;
    }

    public boolean getHasPlayback() {
        return hasPlayback;
    }

    public void setHasPlayback(boolean hasPlayback) {
        this.hasPlayback = hasPlayback;
    }

    /**
     * Orders the qualities best first (4K > FHD > H265 > HD > SD, other labels last), so the
     * first one is getPreferredQuality's.
     */
    public void prepareQualities() {
        List<String> priority = Arrays.asList("4K", "FHD", "H265", "HD", "SD");
        // Labels outside the ranking get index 5 and sort after SD, and List.sort keeps equal
        // ranks in their order. For example, [SD, X, 4K] becomes [4K, SD, X]. The stored list,
        // possibly the caller's own, is sorted in place.
        qualityUrls.sort(Comparator.comparingInt(q -> priority.indexOf(q.getLabel()) < 0
                ? priority.size() : priority.indexOf(q.getLabel())));
    }

    /**
     * Kiểm tra xem channel có phải là nội dung người lớn hay không
     */
    public boolean isAdult() {
        if (name == null) return false;
        
        String nameLower = name.toLowerCase();
        
        // Danh sách các từ khóa người lớn
        String[] adultKeywords = {
            "adulto", "adult", "+18", "18+", "18 +", "+ 18",
            "🔞", "xxx", "sexy", "erotico", "erotic",
            "porn", "porno", "sensual", "mature", "sexi", 
            "hot", "adultos"
        };
        
        // A keyword found anywhere in the lowercased name counts. For example, "Movies XXX"
        // contains "xxx" and returns true.
        for (String keyword : adultKeywords) {
            if (nameLower.contains(keyword.toLowerCase())) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }

    @Override
    public String toString() {
        // Relies on the constructor's non-null list for size(). isAdult is evaluated on every
        // call.
        return "Channel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", qualityUrls=" + qualityUrls.size() +
                ", isFavorite=" + favorite +
                ", hasPlayback=" + hasPlayback +
                ", isAdult=" + isAdult() +
                '}';
    }

    /**
     * One stream URL with its quality label. Equality and hash use only the URL, so two badges
     * with the same URL but different labels are equal.
     */
    public static class QualityBadge implements Serializable {
        private String url;
        private String label;

        public QualityBadge(String url, String label) {
            this.url = url;
            this.label = label;
        }

        // getters
        public String getUrl() { return url; }
        public String getLabel() { return label; }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            QualityBadge that = (QualityBadge) o;
            return url != null ? url.equals(that.url) : that.url == null;
        }

        @Override
        public int hashCode() {
            return url != null ? url.hashCode() : 0;
        }

        @Override
        public String toString() {
            return label + " (" + url + ")";
        }
    }
}
