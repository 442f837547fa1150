/*
 * Tests how hour schedule strings are read, and how a schedule and a time give the end of the
 * current block or the scheduled minutes left. Each hour appears as (h), optionally followed by
 * =NN, which selects the minutes of that hour the schedule covers. computeRangeEnd returns its
 * total as a Date that many minutes after the minimum date, so 80 reads as 01:20.
 */
package app.cloud;

import static app.cloud.Dates.minutesAfterMin;
import static app.cloud.Dates.wed;
import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

public class TimeRangesTest {
	@Test
	public void parseHourValueReadsPresenceAndTwoDigitType() {
		String s = "(1)(13)(14)=07(20)=3x";
		// A bare (13) gives 1, =07 gives 7, and an hour that is not listed gives 0.
		assertEquals(1, TimeRanges.parseHourValue(s, 13));
		assertEquals(7, TimeRanges.parseHourValue(s, 14));
		assertEquals(0, TimeRanges.parseHourValue(s, 15));
		assertEquals(1, TimeRanges.parseHourValue(s, 1));
		assertEquals(0, TimeRanges.parseHourValue("(11)=05", 1)); // "(1)" does not match "(11)"
		assertEquals(5, TimeRanges.parseHourValue("(11)=05", 11));
		assertEquals(1, TimeRanges.parseHourValue(s, 20)); // non-numeric
		assertEquals(1, TimeRanges.parseHourValue("(7)=3", 7)); // too short
		assertEquals(0, TimeRanges.parseHourValue("", 7));
	}

	@Test
	public void fillMinuteRangePicksTheMinutesOfTheType() {
		Value start = new Value(0);
		Value end = new Value(0);
		// Type 7 covers minutes 30 to 44, and type 1 covers the whole hour, 00 to 59.
		TimeRanges.fillMinuteRange(13, 7, start, end);
		assertEquals(13 * 60 + 30, minutesAfterMin(start.date));
		assertEquals(13 * 60 + 44, minutesAfterMin(end.date));
		TimeRanges.fillMinuteRange(13, 1, start, end);
		assertEquals(13 * 60, minutesAfterMin(start.date));
		assertEquals(13 * 60 + 59, minutesAfterMin(end.date));
		TimeRanges.fillMinuteRange(13, 11, start, end); // unknown type: hh:00-hh:00
		assertEquals(13 * 60, minutesAfterMin(start.date));
		assertEquals(13 * 60, minutesAfterMin(end.date));
	}

	@Test
	public void computeRangeEndSumsScheduledMinutesFromNowInclusively() {
		Date end = TimeRanges.computeRangeEnd("(13)(14)", wed(13, 40));
		assertEquals(80, minutesAfterMin(end)); // 20 + 60, i.e. 01:20
		assertEquals(1, end.getHours());
		assertEquals(20, end.getMinutes());
		// With =07, hour 14 adds only 14:30-14:44, 15 minutes, to the 20 left in hour 13.
		assertEquals(35, minutesAfterMin(TimeRanges.computeRangeEnd("(13)(14)=07", wed(13, 40))));
		assertEquals(15, minutesAfterMin(TimeRanges.computeRangeEnd("(13)=07", wed(10, 0)))); // later window whole
		assertEquals(10, minutesAfterMin(TimeRanges.computeRangeEnd("(13)(14)=07", wed(14, 35))));
		assertEquals(0, minutesAfterMin(TimeRanges.computeRangeEnd("(13)(14)=07", wed(14, 50)))); // all past
		assertEquals(0, minutesAfterMin(TimeRanges.computeRangeEnd("", wed(14, 50))));
	}

	@Test
	public void computeRangeStartFollowsTheBlockHoldingNow() {
		// the block 13:00-13:59 ends at 14:00 in the form getAllowedMinutes subtracts now from
		assertEquals(14 * 60, minutesAfterMin(TimeRanges.computeRangeStart("(13)(14)=07", wed(13, 40))));
		// adjacent hours join
		assertEquals(15 * 60, minutesAfterMin(TimeRanges.computeRangeStart("(13)(14)", wed(13, 40))));
		// Inside the 14:30-14:44 window the block ends at 14:45, one minute after its last minute.
		assertEquals(14 * 60 + 45, minutesAfterMin(TimeRanges.computeRangeStart("(13)(14)=07", wed(14, 35))));
		// a block through the day's last minute ends at 23:59
		assertEquals(23 * 60 + 59, minutesAfterMin(TimeRanges.computeRangeStart("(22)(23)", wed(22, 30))));
		// outside a window: Util.MIN_DATE itself
		assertSame(Util.MIN_DATE, TimeRanges.computeRangeStart("(14)=07", wed(14, 10)));
		assertSame(Util.MIN_DATE, TimeRanges.computeRangeStart("(13)", wed(15, 0)));
		assertSame(Util.MIN_DATE, TimeRanges.computeRangeStart("(14)", wed(13, 40))); // later window
		// Under type 4, 13:05 is not covered, so no block is found even though a full hour 14
		// follows.
		assertSame(Util.MIN_DATE, TimeRanges.computeRangeStart("(13)=04(14)", wed(13, 5))); // before 13:30
	}
}
