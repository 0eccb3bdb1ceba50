package app.channel.list;

import java.util.ArrayList;
import java.util.List;

/**
 * One season of a series: its episodes in feed order, where its first episode stands in the whole
 * series (the global offset the player's progress is keyed by), and the episode to resume from.
 */
public class Season {
    private final int number;
    private final String title;
    private List<ContentItem.Episode> episodes = new ArrayList<>();
    private int globalOffset;
    private int resumeIndex;

    public Season(int number, String title) {
        this.number = number;
        this.title = title;
    }

    public int getNumber() { return number; }
    public String getTitle() { return title; }
    public List<ContentItem.Episode> getEpisodes() { return episodes; }
    public void setEpisodes(List<ContentItem.Episode> episodes) { this.episodes = episodes; }
    public int getEpisodeCount() { return episodes.size(); }

    /** Index of this season's first episode among all the series' episodes. */
    public int getGlobalOffset() { return globalOffset; }
    void setGlobalOffset(int globalOffset) { this.globalOffset = globalOffset; }

    /**
     * Position in this season of the first episode not yet watched to the end; equal to the
     * episode count when every episode is watched.
     */
    public int getResumeIndex() { return resumeIndex; }
    void setResumeIndex(int resumeIndex) { this.resumeIndex = resumeIndex; }
}
