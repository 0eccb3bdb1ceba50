package app.channel.list;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Groups a series' flat episode list back into seasons. TextSanitizer.parseSeasons gives each
 * episode of season i the id "s<i>e<j>" and the title "<season> - <title>" (a feed's own ids may
 * carry a prefix, e.g. "vale_s1e2", and its subtitles the same title form), so runs of episodes
 * with the same season number become one season, named by that title prefix. The original order
 * is kept, so a season's offset plus a position in it is the episode's index in the series.
 */
public class EpisodeRepository {
    private static final Pattern SEASON_ID = Pattern.compile(".*s(\\d+)e\\d+");
    private static final String TITLE_SEPARATOR = " - ";

    private static EpisodeRepository instance;
    private final EpisodeProgressManager progressManager;

    private EpisodeRepository(Context context) {
        progressManager = EpisodeProgressManager.getInstance(context);
    }

    public static synchronized EpisodeRepository getInstance(Context context) {
        if (instance == null) {
            instance = new EpisodeRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Throws when an episode carries no season (a plain episode list) or there is none at all;
     * the caller then shows every episode as one season.
     */
    public List<Season> fetchSeasons(ContentItem item) {
        List<Season> seasons = new ArrayList<>();
        Season current = null;
        for (ContentItem.Episode episode : item.getEpisodes()) {
            Matcher matcher = SEASON_ID.matcher(episode.getId());
            if (!matcher.matches()) {
                throw new IllegalStateException("Episódio sem temporada: " + episode.getId());
            }
            int number = Integer.parseInt(matcher.group(1));
            if (current == null || current.getNumber() != number) {
                String title = episode.getTitle();
                int cut = title.indexOf(TITLE_SEPARATOR);
                current = new Season(number, cut > 0 ? title.substring(0, cut) : "Temporada " + number);
                current.setEpisodes(new ArrayList<>());
                seasons.add(current);
            }
            current.getEpisodes().add(episode);
        }
        if (seasons.isEmpty()) {
            throw new IllegalStateException("Nenhuma temporada");
        }

        int globalOffset = 0;
        for (Season season : seasons) {
            assignOffsets(season, item.getId(), globalOffset);
            globalOffset += season.getEpisodeCount();
        }
        return seasons;
    }

    /**
     * Records where the season starts in the series and, from the saved progress, the first of its
     * episodes not watched to the end.
     */
    public void assignOffsets(Season season, String contentId, int globalOffset) {
        season.setGlobalOffset(globalOffset);
        int resume = 0;
        while (resume < season.getEpisodeCount()
                && progressManager.isCompleted(contentId, globalOffset + resume)) {
            resume++;
        }
        season.setResumeIndex(resume);
    }

    public Summary summarize(List<Season> seasons) {
        int total = 0;
        for (Season season : seasons) total += season.getEpisodeCount();
        return new Summary(total);
    }

    /** The index in the whole series of the episode at this position of the given season. */
    public int toGlobalIndex(List<Season> seasons, int seasonIndex, int positionInSeason) {
        int index = positionInSeason;
        for (int i = 0; i < seasonIndex; i++) index += seasons.get(i).getEpisodeCount();
        return index;
    }

    /** Drops the shared instance when its screen goes away; the next screen builds a new one. */
    public void release() {
        synchronized (EpisodeRepository.class) {
            if (instance == this) instance = null;
        }
    }

    /** Episode count of a whole series, with its label, e.g. "12 episódios". */
    public static class Summary {
        public final int totalEpisodes;

        Summary(int totalEpisodes) {
            this.totalEpisodes = totalEpisodes;
        }

        public String getLabel() {
            return totalEpisodes + (totalEpisodes == 1 ? " episódio" : " episódios");
        }
    }
}
