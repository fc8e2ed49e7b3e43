/*
 * Gives the current local time and turns a date-time into a 14-digit long through one fixed
 * pattern, so numeric order matches time order.
 */
package abs.ra.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class ABSDateUtils {
	/**
	 * DateTimeFormatter is immutable, so one shared instance serves every call.
	 */
	private static final DateTimeFormatter LONG_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	public static LocalDateTime getLocalDateTime() {
		return LocalDateTime.now();
	}

	/** A date and time as a number such as 20261215143005 (yyyyMMddHHmmss). */
	public static long fromLocalDateTimeToLong(LocalDateTime dateTime) {
		return Long.parseLong(dateTime.format(LONG_FORMAT));
	}

	public static long getLocalDateTimeLong() {
		return fromLocalDateTimeToLong(getLocalDateTime());
	}
}
