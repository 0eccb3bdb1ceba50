/*
 * Rebuilds a DateRangeConstraints from a Parcel. It reads three CalendarMonth values, a
 * DayValidator and an int in a fixed order that must match the order they were written.
 */
package app.channel.list;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedStateCreator2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel v) {
        CalendarMonth first = (CalendarMonth) v.readParcelable(CalendarMonth.class.getClassLoader());
        CalendarMonth second = (CalendarMonth) v.readParcelable(CalendarMonth.class.getClassLoader());
        CalendarMonth third = (CalendarMonth) v.readParcelable(CalendarMonth.class.getClassLoader());
        DayValidator validator = (DayValidator) v.readParcelable(DayValidator.class.getClassLoader());
        int value = v.readInt();
        // The third month read is passed after the validator, so the read order and the
        // constructor argument order differ.
        DateRangeConstraints s = new DateRangeConstraints(first, second, validator, third, value);
        return s;
    }

    @Override
    public final Object[] newArray(int v) {
        return new DateRangeConstraints[v];
    }
}
