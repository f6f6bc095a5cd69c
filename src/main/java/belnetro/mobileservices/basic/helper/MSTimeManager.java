/*
 * Current time in epoch milliseconds, and a date key rounded down to whole days.
 */
package belnetro.mobileservices.basic.helper;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MSTimeManager {
	public static Long getTime() {
		return getCalendar().getTime().getTime();
	}

	public static String getDate(int skip) {
		Calendar calendar = getCalendar();
		long time = calendar.getTime().getTime();
		// With skip 1 the period is 86,400,000 ms: time 90,000,000 gives remain 3,600,000 and
		// result 86,400,000, rounded from the epoch, not local midnight.
		long remain = time % (skip * 24 * 60 * 60 * 1000);
		String date = Long.toString(time - remain);
		return date;
	}

	public static Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
		calendar.setFirstDayOfWeek(Calendar.SATURDAY);
		return calendar;
	}
}
