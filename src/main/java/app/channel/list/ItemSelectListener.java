package app.channel.list;

import com.studio.unionp2br.ui.activities.EpisodeActivity;

/**
 * Hands a picked row back to the episode screen: a season from the season list, or (through
 * EpisodeAdapter, which reads activity) an episode.
 */
public final class ItemSelectListener implements EpisodeAdapter.ClickCallback {
    public final EpisodeActivity activity;

    public ItemSelectListener(EpisodeActivity activity) {
        this.activity = activity;
    }

    public void onSeasonSelected(Season season, int index) {
        EpisodeActivity.forwardSelectSeason(activity, season, index);
    }
}
