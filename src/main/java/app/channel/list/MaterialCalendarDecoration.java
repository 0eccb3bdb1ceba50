/*
 * Decorates a RecyclerView built for a MaterialCalendar; its drawing pass acts only when the list
 * uses a CalendarAdapter with a GridLayoutManager, and otherwise draws nothing.
 */
package app.channel.list;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.MaterialCalendar;

public final class MaterialCalendarDecoration extends RecyclerView.ItemDecoration {
    private final MaterialCalendar calendar;

    public MaterialCalendarDecoration(MaterialCalendar calendar) {
        this.calendar = calendar;
        CalendarUtils.getCalendar(null);
        CalendarUtils.getCalendar(null);
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both casts below rely on this check, so any other adapter or layout manager leaves the
        // canvas untouched.
        if (parent.getAdapter() instanceof CalendarAdapter && parent.getLayoutManager() instanceof GridLayoutManager) {
            var adapter = (CalendarAdapter)parent.getAdapter();
            var layoutManager = (GridLayoutManager)parent.getLayoutManager();
            throw new NullPointerException();
        }
    }
}
