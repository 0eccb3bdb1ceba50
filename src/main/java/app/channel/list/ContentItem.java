package app.channel.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One VOD title (movie or series) of the catalogue, or a category row built from a group name.
 * Its episodes list is live: callers add to it and change its entries in place. Progress and
 * favourites are keyed by id, so getKey is the id.
 */
public class ContentItem implements Serializable {
    private final String id;
    private final String title;
    private final String thumbnail;
    private final String type;
    private final String category;
    private String description;
    private String year;
    private String rating;
    private String ratingSource;
    private List<Episode> episodes = new ArrayList<>();

    public ContentItem(String id, String title, String thumbnail, String type, String category) {
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
        this.type = type;
        this.category = category;
    }

    public String getId() { return id; }
    public String getKey() { return id; }
    public String getTitle() { return title; }
    public String getThumbnail() { return thumbnail; }
    public String getImageUrl() { return thumbnail; }
    public String getType() { return type; }
    public String getCategory() { return category; }
    public String getGroupName() { return category; }
    public String getSubtitle() { return category; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getYear() { return year; }
    public String getRating() { return rating; }
    public String getRatingSource() { return ratingSource; }
    public List<Episode> getEpisodes() { return episodes; }
    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes != null ? episodes : new ArrayList<>();
    }

    // The names the movie loader reads the same fields under.
    public String getStreamId() { return id; }
    public String getName() { return title; }
    public String getStreamIcon() { return thumbnail; }
    public String getCategoryId() { return category; }

    /** One playable source of a title: a movie file, or an episode of a series. */
    public static class Episode implements Serializable {
        private final String id;
        private final String title;
        private String url;
        private final String thumbnail;
        private String description;
        private boolean virtual;

        public Episode(String id, String title, String url, String thumbnail) {
            this.id = id;
            this.title = title;
            this.url = url;
            this.thumbnail = thumbnail;
        }

        public String getId() { return id; }
        public String getTitle() { return title; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getStreamUrl() { return url; }
        public String getThumbnail() { return thumbnail; }
        public void setDescription(String description) { this.description = description; }
        /** Marks an episode made up to stand for a title, not read from the feed. */
        public void setVirtual(boolean virtual) { this.virtual = virtual; }
        /** Playable when it has a URL. */
        public boolean isAvailable() { return url != null && !url.trim().isEmpty(); }
    }
}
