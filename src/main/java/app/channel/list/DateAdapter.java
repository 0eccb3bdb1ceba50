/*
 * Keeps its own copy of the dates and a single selected index. setDates replaces the copy. Binding
 * colours the row at selectedIndex as focused and every other row as normal. A click moves the
 * index, rebinds every row, and passes the chosen entry to callback.host.onDateSelected.
 */
package app.channel.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.studio.unionp2br.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The programme guide's date strip: weekday and day of the month per entry, the chosen day
 * highlighted. Picking a day hands it to the fragment, which loads its programmes.
 */
public class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateViewHolder> {

    private final ActionCallback callback;
    /**
     * An owned copy: later changes to the caller's list do not reach the adapter until setDates is
     * called again.
     */
    private final List<DateEntry> dates = new ArrayList<>();
    /**
     * An index into dates. It is 0 even when the list is empty, which has no effect because then
     * no row binds.
     */
    private int selectedIndex = 0;

    public DateAdapter(ActionCallback callback) {
        this.callback = callback;
    }

    /** A new strip starts on its first day. */
    public void setDates(List<DateEntry> dates) {
        this.dates.clear();
        this.dates.addAll(dates);
        selectedIndex = 0;
        // A full refresh, because both the contents and the selection change.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date, parent, false);
        return new DateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DateViewHolder holder, int position) {
        DateEntry entry = dates.get(position);
        // Two lines per row: for example, a DateEntry with dayName Mon and label 14 shows Mon
        // above 14.
        holder.label.setText(entry.getDayName() + "\n" + entry.getLabel());
        holder.label.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                position == selectedIndex ? R.color.content_title_focused : R.color.content_title_normal));
        // Reads the holder's position when the click happens, not the position it was bound at, so
        // the right entry is picked even after rows shift.
        holder.itemView.setOnClickListener(v -> onDateClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    private void onDateClick(int position) {
        // getAdapterPosition returns -1 (NO_POSITION) for a row being removed, and such clicks are
        // dropped here.
        if (position < 0 || position >= dates.size()) return;
        selectedIndex = position;
        // Rebinds all rows, so the old highlight is cleared as well as the new one set.
        notifyDataSetChanged();
        // callback.host must be set before the first click reaches this line.
        callback.host.onDateSelected(dates.get(position));
    }

    static class DateViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        DateViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.date_label);
        }
    }
}
