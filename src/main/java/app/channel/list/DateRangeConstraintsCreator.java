/*
 * Rebuilds a DateRangeConstraints from a Parcel. It reads three CalendarMonth values, a
 * CalendarConstraints.DateValidator and an int in a fixed order that must match the order they were written.
 */
package app.channel.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.material.datepicker.CalendarConstraints;

public class DateRangeConstraintsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel v) {
        CalendarMonth first = (CalendarMonth) v.readParcelable(CalendarMonth.class.getClassLoader());
        CalendarMonth second = (CalendarMonth) v.readParcelable(CalendarMonth.class.getClassLoader());
        CalendarMonth third = (CalendarMonth) v.readParcelable(CalendarMonth.class.getClassLoader());
        CalendarConstraints.DateValidator validator = (CalendarConstraints.DateValidator) v.readParcelable(CalendarConstraints.DateValidator.class.getClassLoader());
        int value = v.readInt();
        // The third month read is passed after the validator, so the read order and the
        // constructor argument order differ.
        return new DateRangeConstraints(first, second, validator, third, value);
    }

    @Override
    public final Object[] newArray(int v) {
        return new DateRangeConstraints[v];
    }
}
