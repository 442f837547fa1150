package app.cloud;

import java.util.Date;
import java.util.GregorianCalendar;

/** Fixed local-time dates for the tests (June 2024, far from DST changes and from 1 January). */
final class Dates {
	private Dates() {
	}

	static Date at(int year, int month, int day, int hour, int minute) {
		return at(year, month, day, hour, minute, 0);
	}

	static Date at(int year, int month, int day, int hour, int minute, int second) {
		return new GregorianCalendar(year, month - 1, day, hour, minute, second).getTime();
	}

	/** 2024-06-12 is a Wednesday, 2024-06-15 a Saturday. */
	static Date wed(int hour, int minute) {
		return at(2024, 6, 12, hour, minute);
	}

	/** Minutes after Util.MIN_DATE, the form TimeRanges returns durations and times in. */
	static long minutesAfterMin(Date d) {
		return (d.getTime() - Util.MIN_DATE.getTime()) / 60000L;
	}
}
