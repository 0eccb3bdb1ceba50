/*
 * Binds a list of Season objects to inflated item_season rows. The list is kept by reference and
 * not copied, so changes made to it appear only after refresh. Each bind sets the title and a
 * count label and attaches a fresh click listener.
 */
package app.channel.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.studio.unionp2br.R;

import java.util.List;

/**
 * The season list of a series: one focusable row per season with its title and episode count.
 * Clicking a row hands the season and its position to the ItemSelectListener.
 */
public class SeasonAdapter extends RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder> {
    private final Context context;
    private final List<Season> seasons;
    private ItemSelectListener itemSelectListener;

    public SeasonAdapter(Context context, List<Season> seasons) {
        this.context = context;
        this.seasons = seasons;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    /** Rebinds every row, e.g. after the episode counts were recomputed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SeasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_season, parent, false);
        return new SeasonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SeasonViewHolder holder, int position) {
        Season season = seasons.get(position);
        int count = season.getEpisodeCount();
        holder.title.setText(season.getTitle());
        // For example, a count of 1 gives "1 episódio", while 0 gives "0 episódios" and 3 gives "3
        // episódios".
        holder.episodeCount.setText(count + (count == 1 ? " episódio" : " episódios"));
        // D-pad focus can only land on a row that is focusable.
        holder.itemView.setFocusable(true);
        holder.itemView.setOnClickListener(v -> {
            // The listener field is read at click time, so a listener set after binding still gets
            // clicks. While it is null, clicks do nothing.
            if (itemSelectListener != null) {
                // The position is taken at click time rather than bind time. RecyclerView returns
                // NO_POSITION (-1) for a row that is being removed.
                itemSelectListener.onSeasonSelected(season, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return seasons.size();
    }

    public static class SeasonViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView episodeCount;

        public SeasonViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.season_name);
            episodeCount = itemView.findViewById(R.id.season_episode_count);
        }
    }
}
