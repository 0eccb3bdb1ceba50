/*
 * Holds a clock time as a 0–23 hour, a minute and a second, with a fixed format where 1 means a
 * 24-hour clock and any other value a 12-hour one. amPm is derived from the hour, and the setters
 * keep hour and amPm in step. Parceling writes the four constructor ints in order, and equality
 * ignores amPm and the counters.
 */
package app.channel.list;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class TimeModel implements Parcelable {
  public static final Parcelable.Creator<TimeModel> CREATOR =
      new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel source) {
          // Reads the ints in the same order writeToParcel writes them; amPm is recomputed from
          // the hour.
          return new TimeModel(source.readInt(), source.readInt(), source.readInt(), source.readInt());
        }

        @Override
        public final Object[] newArray(int size) {
          return new TimeModel[size];
        }
      };

  public int hour;
  public int minute;
  public int second;
  public final int format;
  public final BoundedCounter minutes;
  public final BoundedCounter hours;
  public int amPm;

  public TimeModel() {
    // Defaults to hour 0, minute 0, second 10 and format 0, a 12-hour clock.
    this(0, 0, 10, 0);
  }

  public TimeModel(int hour, int minute, int second, int format) {
    this.hour = hour;
    this.minute = minute;
    this.second = second;
    this.format = format;
    this.amPm = hour >= 12 ? 1 : 0;
    this.minutes = new BoundedCounter(59);
    // The hour counter's bound is 23 for the 24-hour format and 12 otherwise.
    this.hours = new BoundedCounter(format == 1 ? 23 : 12);
  }

  public static String formatNumber(Resources resources, CharSequence input, String format) {
    try {
      // Returns null when the input is not an integer; e.g. "7" with "%02d" gives "07" in the
      // configured locale.
      int number = Integer.parseInt(String.valueOf(input));
      return String.format(resources.getConfiguration().locale, format, number);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public final int getDisplayHour() {
    if (this.format == 1) return this.hour % 24;
    // On a 12-hour clock, hours 0 and 12 both show as 12, and hour 15 with amPm 1 shows as 3.
    if (this.hour % 12 == 0) return 12;
    return this.amPm == 1 ? this.hour - 12 : this.hour;
  }

  public final void setDisplayHour(int hour) {
    if (this.format == 1) {
      this.hour = hour;
    } else {
      int offset = this.amPm == 1 ? 12 : 0;
      // Example: with amPm 1, an input of 3 gives hour 15, and an input of 12 gives 0 + 12 = 12.
      this.hour = hour % 12 + offset;
    }
  }

  public final void setAmPm(int amPm) {
    if (amPm != this.amPm) {
      this.amPm = amPm;
      int hour = this.hour;
      // Example: hour 9 switched to 1 becomes 21, and hour 14 switched to 0 becomes 2.
      if (hour < 12 && amPm == 1) {
        this.hour = hour + 12;
      } else if (hour >= 12 && amPm == 0) {
        this.hour = hour - 12;
      }
    }
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof TimeModel)) return false;
    TimeModel other = (TimeModel) obj;
    return this.hour == other.hour
        && this.minute == other.minute
        && this.format == other.format
        && this.second == other.second;
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(new Object[] {this.format, this.hour, this.minute, this.second});
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.hour);
    dest.writeInt(this.minute);
    dest.writeInt(this.second);
    dest.writeInt(this.format);
  }
}
