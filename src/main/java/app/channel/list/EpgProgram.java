/*
 * Holds one program guide entry, with an id, a title and HH:mm start and end strings, and
 * classifies it against the current clock time. isOnAir, isUpcoming and isAired each format now to
 * HH:mm and parse it back, so every comparison uses the same date-less time scale as the stored
 * strings. getStatusLabel checks the three in that order, and toString includes the label. A
 * missing or unparseable time makes a check return false instead of throwing.
 */
package app.channel.list;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EpgProgram {
    /**
     * The formatter handles only hours and minutes, so every date it parses falls on the same base
     * day.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final String endTime;
    private final String id;
    private final String startTime;
    private final String title;

    public EpgProgram(String programId, String programTitle, String programStartTime, String programEndTime) {
        // Nulls become empty strings, so equals, hashCode and the emptiness checks never see null.
        this.id = programId != null ? programId : "";
        this.title = programTitle != null ? programTitle : "";
        this.startTime = programStartTime != null ? programStartTime : "";
        this.endTime = programEndTime != null ? programEndTime : "";
    }

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    /**
     * The programme's time as a row shows it under the title: "HH:mm - HH:mm", only the start
     * without an end, empty without a start.
     */
    public String getSubtitle() {
        if (this.startTime.isEmpty()) {
            return "";
        }
        return this.endTime.isEmpty() ? this.startTime : this.startTime + " - " + this.endTime;
    }

    public boolean isOnAir() {
        if (this.startTime.isEmpty()) {
            return false;
        }
        try {
            Date now = new Date();
            SimpleDateFormat simpleDateFormat = TIME_FORMAT;
            // Formatting now and parsing it back drops the date, seconds and milliseconds. For
            // example, 21:37:45 on any day becomes 21:37 on the same base day as the parsed start.
            Date current = simpleDateFormat.parse(simpleDateFormat.format(now));
            Date start = simpleDateFormat.parse(this.startTime);
            // Without an end time a program lasts one hour; an end before the start runs past midnight.
            Date end = !this.endTime.isEmpty() ? simpleDateFormat.parse(this.endTime) : new Date(start.getTime() + DateUtils.HOUR_IN_MILLIS);
            if (end.before(start)) {
                // For example, start 23:00 with end 01:00 parses end before start, so one day is
                // added and end becomes 01:00 of the following day.
                end = new Date(end.getTime() + DateUtils.DAY_IN_MILLIS);
            }
            // A time before the start is taken on the following day, where only a program that
            // runs past midnight can still be on air; for example, 00:30 is within 23:00 - 01:00.
            if (current.before(start)) current = new Date(current.getTime() + DateUtils.DAY_IN_MILLIS);
            // Start is inclusive and end is exclusive, so at exactly the end minute the program no
            // longer counts as on air.
            return current.compareTo(start) >= 0 && current.compareTo(end) < 0;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isUpcoming() {
        if (this.startTime.isEmpty()) {
            return false;
        }
        try {
            Date now = new Date();
            SimpleDateFormat simpleDateFormat = TIME_FORMAT;
            Date current = simpleDateFormat.parse(simpleDateFormat.format(now));
            Date start = simpleDateFormat.parse(this.startTime);
            // Upcoming means strictly later than now at minute precision; at the start minute
            // itself the program counts as on air instead.
            boolean upcoming = current.compareTo(start) < 0;
            Math.random();
            return upcoming;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isAired() {
        // A program with no end never reports as aired.
        if (this.endTime.isEmpty()) {
            return false;
        }
        try {
            Date now = new Date();
            SimpleDateFormat simpleDateFormat = TIME_FORMAT;
            Date current = simpleDateFormat.parse(simpleDateFormat.format(now));
            Date end = simpleDateFormat.parse(this.endTime);
            // As in isOnAir, an end before the start runs past midnight, so it is not over today.
            if (!this.startTime.isEmpty() && end.before(simpleDateFormat.parse(this.startTime))) {
                end = new Date(end.getTime() + DateUtils.DAY_IN_MILLIS);
            }
            // The test is strictly after the end. When the current minute equals the end, all
            // three checks return false and getStatusLabel falls through to its last label.
            return current.compareTo(end) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public String getStatusLabel() {
        // The checks run in the order on air, upcoming, aired, and the first that holds picks the
        // label; if none holds, the final string is returned.
        if (isOnAir()) {
            return "\ud83d\udd34 AO VIVO";
        }
        if (isUpcoming()) {
            return "\ud83d\udfe2 PR\u00d3XIMO";
        }
        if (isAired()) {
            return "\u26aa EXIBIDO";
        }
        return "\u2753 INDEFINIDO";
    }

    @Override
    public String toString() {
        return "EpgProgram{id='" + this.id + "', title='" + this.title + "', startTime='" + this.startTime + "', endTime='" + this.endTime + "', status='" + getStatusLabel() + "'}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EpgProgram epgProgram = (EpgProgram) o;
        return this.id.equals(epgProgram.id) && this.title.equals(epgProgram.title) && this.startTime.equals(epgProgram.startTime) && this.endTime.equals(epgProgram.endTime);
    }

    @Override
    public int hashCode() {
        // Only id is hashed. Equal objects always share an id, so this stays consistent with
        // equals.
        return this.id.hashCode();
    }
}
