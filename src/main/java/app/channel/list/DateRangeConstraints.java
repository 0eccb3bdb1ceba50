package app.channel.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.material.datepicker.CalendarConstraints;

/**
 * The months a date picker may show, from start to end, the validator of its days, the month it
 * opens at and the first day of the week. It is written in the order DateRangeConstraintsCreator
 * reads it.
 */
public final class DateRangeConstraints implements Parcelable {
    public static final Parcelable.Creator CREATOR = new DateRangeConstraintsCreator();

    public final CalendarMonth start;
    public final CalendarMonth end;
    public final CalendarConstraints.DateValidator validator;
    public final CalendarMonth openAt;
    public final int firstDayOfWeek;

    public DateRangeConstraints(CalendarMonth start, CalendarMonth end, CalendarConstraints.DateValidator validator,
            CalendarMonth openAt, int firstDayOfWeek) {
        this.start = start;
        this.end = end;
        this.validator = validator;
        this.openAt = openAt;
        this.firstDayOfWeek = firstDayOfWeek;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.start, 0);
        dest.writeParcelable(this.end, 0);
        dest.writeParcelable(this.openAt, 0);
        dest.writeParcelable(this.validator, 0);
        dest.writeInt(this.firstDayOfWeek);
    }
}
