package app.channel.list;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter of a calendar's month grid.
 */
public abstract class CalendarAdapter extends RecyclerView.Adapter {
}
