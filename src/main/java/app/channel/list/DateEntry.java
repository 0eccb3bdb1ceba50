package app.channel.list;

/**
 * One day of the programme guide's date strip: the date requested (yyyy-MM-dd), the day of the
 * month as label and the short weekday shown above it.
 */
public class DateEntry {
    private final String date;
    private final String label;
    private final String dayName;

    public DateEntry(String date, String label, String dayName) {
        this.date = date;
        this.label = label;
        this.dayName = dayName;
    }

    public String getDate() { return date; }
    public String getLabel() { return label; }
    public String getDayName() { return dayName; }
}
