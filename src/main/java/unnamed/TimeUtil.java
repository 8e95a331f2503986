package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Times in milliseconds read and written in a named time zone ("PST" and the like).
 */
public class TimeUtil {

	public static String formatMillis(String pattern, String timeZoneId, long millis) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		return format.format(new Date(millis));
	}

	/** Months count from 0 as in Calendar. */
	public static long makeTimeMillis(String timeZoneId, int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
		c.clear();
		c.set(year, month, day, hour, minute, second);
		return c.getTimeInMillis();
	}

	public static int getField(long millis, String timeZoneId, int field) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
		c.setTimeInMillis(millis);
		return c.get(field);
	}

	public static String getDefaultTimeZone() {
		return TimeZone.getDefault().getID();
	}
}
