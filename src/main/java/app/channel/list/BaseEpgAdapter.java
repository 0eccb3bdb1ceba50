/*
 * Holds its own copy of the programme list and inflates rows from the layout the subclass names.
 * The subclass also binds each row through onBindViewHolder. setPrograms and clear replace the
 * contents and redraw every row.
 */
package app.channel.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.studio.unionp2br.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of programme rows: the subclass names the row layout and binds each item; this class
 * holds the items and inflates the rows.
 */
public abstract class BaseEpgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final List<EpgProgram> items = new ArrayList<>();

    public abstract int getLayoutResId();

    public void setPrograms(List<EpgProgram> programs) {
        // The items are copied, so later changes to the caller's list do not show until
        // setPrograms is called again.
        items.clear();
        items.addAll(programs);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed only for layout params and the row is not attached (false), because
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView subtitleView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // findViewById returns null when the subclass's layout lacks these ids, so either view
            // can be null at bind time.
            titleView = itemView.findViewById(R.id.program_title);
            subtitleView = itemView.findViewById(R.id.program_subtitle);
        }
    }
}
