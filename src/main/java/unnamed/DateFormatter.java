package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats times for log file names and snapshot names.
 */
public class DateFormatter {
    /** Date and time in a form that is allowed in a file name. */
    public static String formatDateTime(long millis) {
        return formatMillis("yyyy-MM-dd HH-mm-ss", getDefaultTimeZone(), millis);
    }

    public static String formatMillis(String pattern, TimeZone zone, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(zone);
        return format.format(new Date(millis));
    }

    public static TimeZone getDefaultTimeZone() {
        return TimeZone.getDefault();
    }
}
