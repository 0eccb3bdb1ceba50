/*
 * A year and month pair that travels through a Parcel as two ints.
 */
package app.channel.list;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A month of a year; month counts from 0 for January, as Calendar does.
 */
public final class CalendarMonth implements Parcelable {
    public static final Parcelable.Creator<CalendarMonth> CREATOR = new Parcelable.Creator<CalendarMonth>() {
        @Override
        public CalendarMonth createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first int read becomes year and the
            // second becomes month. This matches the order writeToParcel uses.
            return new CalendarMonth(source.readInt(), source.readInt());
        }

        @Override
        public CalendarMonth[] newArray(int size) {
            return new CalendarMonth[size];
        }
    };

    public final int year;
    public final int month;

    public CalendarMonth(int year, int month) {
        this.year = year;
        this.month = month;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Year is written first; createFromParcel depends on this order.
        dest.writeInt(this.year);
        dest.writeInt(this.month);
    }
}
