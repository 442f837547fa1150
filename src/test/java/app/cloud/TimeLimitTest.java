/*
 * Tests TimeLimit's budget rules: getAllowedMinutes takes the smallest of the day count, the week
 * remainder and what a plain time range or an hourly schedule leaves. checkDate and load refill
 * the day budget when the date changes. save and load use key names that carry the app type's
 * prefix. wed(h, m) gives a time on the same Wednesday that the at(...) values in these tests
 * refer to. Holidays are read from the shared DayData.cloudData store.
 */
package app.cloud;

import static app.cloud.Dates.at;
import static app.cloud.Dates.wed;
import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TimeLimitTest {
	/**
	 * Cleared before and after each test, so holiday entries one test writes cannot reach the
	 * next.
	 */
	@Before
	@After
	public void clearSharedStore() {
		DayData.cloudData.data.clear();
	}

	private static TimeLimit limit(int lastCount) {
		TimeLimit t = new TimeLimit(null, AppType.Main);
		t.lastCount = lastCount;
		return t;
	}

	/**
	 * Returns the schedule of a section with this name, so checkDate and load use that name as
	 * their store section.
	 */
	private static TimeLimit named(String section) {
		TimeLimitedSection s = new TimeLimitedSection();
		s.name = section;
		return s.schedule;
	}

	@Test
	public void allowedMinutesAreCappedByDayCountAndWeekRemainder() {
		Date now = wed(10, 0);
		TimeLimit t = limit(45);
		t.weekCount = 320;
		// Without typeAsWeek the week remainder is 10080, a whole week of minutes, so it never
		// limits; the day budget of 45 does.
		assertEquals(10080, t.getRemainingMinutes(now));
		assertEquals(45, t.getAllowedMinutes(now, false));

		t.typeAsWeek = true;
		t.weekMax = 300;
		t.weekCount = 280;
		// In week mode 300 - 280 leaves 20, which is below the day's 45, so the week limits.
		assertEquals(20, t.getAllowedMinutes(now, false));
		t.weekCount2 = 7;
		t.weekCount2Time = wed(0, 5);
		// weekCount2 counts only when its stamp is on the same day: 7 limits now, and an earlier
		// stamp is ignored, giving 20 again.
		assertEquals(7, t.getAllowedMinutes(now, false));
		t.weekCount2Time = at(2024, 6, 11, 23, 0);
		assertEquals(20, t.getAllowedMinutes(now, false));
		t.weekCount = 320;
		// Going past the week maximum gives a remainder of -20, but the allowed minutes stop at 0.
		assertEquals(-20, t.getRemainingMinutes(now));
		assertEquals(0, t.getAllowedMinutes(now, false));

		t.typeAsWeek = false;
		t.rangeType = 1; // a spent budget gives 0 before the range is looked at
		t.lastCount = 0;
		assertEquals(0, t.getAllowedMinutes(now, true));
		// A negative day budget also gives 0, not the negative value.
		t.lastCount = -5;
		assertEquals(0, t.getAllowedMinutes(now, false));
	}

	@Test
	public void plainRangeCountsToItsEnd() {
		TimeLimit t = limit(1000);
		t.rangeType = 1;
		t.rangeTimeFrom = at(2024, 6, 1, 8, 0);
		t.rangeTimeTo = at(2024, 6, 1, 17, 0);
		// Before the range opens nothing is allowed, unless calcEnd is set, which returns the
		// window's length: 17:00 - 8:00 = 540.
		assertEquals(0, t.getAllowedMinutes(wed(7, 0), false));
		assertEquals(540, t.getAllowedMinutes(wed(7, 0), true));
		// Inside the range the minutes left until 17:00 count: 30 at 16:30.
		assertEquals(30, t.getAllowedMinutes(wed(16, 30), false));
		assertEquals(1, t.getAllowedMinutes(at(2024, 6, 12, 16, 58, 1), false)); // 119 s give 1
		assertEquals(0, t.getAllowedMinutes(wed(18, 0), false));
		t.lastCount = 10;
		// The day budget still limits inside a range: 10 is less than the 30 left.
		assertEquals(10, t.getAllowedMinutes(wed(16, 30), false));
	}

	@Test
	public void rangeAcrossMidnightInItsThreeCases() {
		TimeLimit t = limit(1000);
		t.rangeType = 1;
		t.rangeTimeFrom = at(2024, 6, 1, 20, 0);
		t.rangeTimeTo = at(2024, 6, 1, 7, 0);
		// early morning: 00:00-07:00
		assertEquals(60, t.getAllowedMinutes(wed(6, 0), false));
		// calcEnd changes nothing in the early-morning part: 06:00 to 07:00 is 60 either way.
		assertEquals(60, t.getAllowedMinutes(wed(6, 0), true));
		// between the end and the start: 0, or the window 20:00-23:59:59 with calcEnd
		assertEquals(0, t.getAllowedMinutes(wed(7, 0), false));
		assertEquals(0, t.getAllowedMinutes(wed(12, 0), false));
		// 239 is 23:59 minus 20:00, counted in whole minutes.
		assertEquals(239, t.getAllowedMinutes(wed(12, 0), true));
		// night: runs until 23:59:59, at least one minute
		assertEquals(179, t.getAllowedMinutes(wed(21, 0), false));
		assertEquals(1, t.getAllowedMinutes(at(2024, 6, 12, 23, 59, 30), false));
	}

	@Test
	public void rangeIsSkippedOnWeekendsHolidaysAndTheDontUseDay() {
		TimeLimit t = limit(100);
		t.rangeType = 1;
		t.rangeTimeFrom = at(2024, 6, 1, 8, 0);
		t.rangeTimeTo = at(2024, 6, 1, 9, 0);
		Date saturday = at(2024, 6, 15, 12, 0);
		assertEquals(0, t.getAllowedMinutes(saturday, false));
		// With weekendTimeRange set, weekends and listed holidays skip the range, so only the
		// budget of 100 remains; an ordinary weekday still gets 0.
		t.weekendTimeRange = true;
		assertEquals(100, t.getAllowedMinutes(saturday, false));
		assertEquals(0, t.getAllowedMinutes(wed(12, 0), false));
		// Holidays are keyed by yyyy-MM-dd in the shared cloud store.
		DayData.cloudData.writeBoolean("Holidays", "2024-06-12", true);
		assertEquals(100, t.getAllowedMinutes(wed(12, 0), false));

		t.weekendTimeRange = false;
		// A skip date on an earlier day has no effect; only one dated today lifts the range, even
		// with weekendTimeRange off.
		t.lastDontUseTimeRangeDate = at(2024, 6, 11, 0, 0);
		assertEquals(0, t.getAllowedMinutes(wed(12, 0), false));
		t.lastDontUseTimeRangeDate = at(2024, 6, 12, 0, 0);
		assertEquals(100, t.getAllowedMinutes(wed(12, 0), false));
		t.rangeType = 2; // the schedule is skipped too
		assertEquals(100, t.getAllowedMinutes(wed(12, 0), false));
	}

	@Test
	public void scheduleGivesMinutesLeftInTheBlockOrTheWindowLength() {
		TimeLimit t = limit(1000);
		t.rangeType = 2;
		t.schedules[3] = "(13)(14)=07"; // Wednesday: 13:00-13:59 and 14:30-14:44
		// 14:30 does not join 13:59, so at 13:40 the block ends at 14:00, 20 left. calcEnd adds
		// every scheduled minute from now on: 20 + 15 = 35.
		assertEquals(20, t.getAllowedMinutes(wed(13, 40), false));
		assertEquals(35, t.getAllowedMinutes(wed(13, 40), true));
		// 14:10 falls between the blocks, so 0 is allowed, but calcEnd still counts the later 15
		// minutes.
		assertEquals(0, t.getAllowedMinutes(wed(14, 10), false));
		assertEquals(15, t.getAllowedMinutes(wed(14, 10), true));
		// At 14:35 the block ends after 14:44, leaving 10.
		assertEquals(10, t.getAllowedMinutes(wed(14, 35), false));
		assertEquals(0, t.getAllowedMinutes(at(2024, 6, 13, 13, 40), false)); // Thursday has none
		assertEquals(0, t.getAllowedMinutes(at(2024, 6, 13, 13, 40), true));

		t.schedules[3] = "(13)(14)";
		// Adjacent full hours form one block that ends at 15:00, so 13:40 leaves 80.
		assertEquals(80, t.getAllowedMinutes(wed(13, 40), false));
		t.schedules[3] = "(22)(23)"; // blocks ending at the end of the day
		// The block that ends the day counts its last minute, as if it ran to midnight: 90 at
		// 22:30 and 30 at 23:30.
		assertEquals(90, t.getAllowedMinutes(wed(22, 30), false));
		assertEquals(30, t.getAllowedMinutes(wed(23, 30), false));
		assertEquals(30, t.getAllowedMinutes(wed(23, 30), true));
		t.lastCount = 25;
		// The day budget of 25 still limits the 90.
		assertEquals(25, t.getAllowedMinutes(wed(22, 30), false));
	}

	@Test
	public void checkDateRefillsOnANewDayAndClearsTheWeekOnANewWeek() {
		TimeLimit t = named("S");
		ConfigStore store = new ConfigStore();
		t.maxCount = 60;
		t.weekendCount = 30;
		t.lastCount = 5;
		t.weekCount = 100;
		t.weekCount2 = 9;
		t.weekCount2Time = at(2024, 6, 11, 18, 0);
		t.lastDate = at(2024, 6, 11, 18, 0); // Tuesday

		// A new weekday refills lastCount from maxCount, 60. weekCount stays within the same week,
		// weekCount2 goes to 0, lastDate is stamped, and Last.Count is written to the store.
		t.checkDate(store, wed(9, 0));
		assertEquals(60, t.lastCount);
		assertEquals(100, t.weekCount);
		assertEquals(0, t.weekCount2);
		assertEquals(wed(9, 0), t.lastDate);
		assertEquals("60", store.readString("S", "Last.Count", null));

		t.lastCount = 5;
		store.data.clear();
		t.checkDate(store, wed(20, 0)); // same day: nothing changes, nothing saved
		assertEquals(5, t.lastCount);
		assertEquals(wed(9, 0), t.lastDate);
		assertTrue(store.data.isEmpty());

		// Saturday refills with maxCount plus weekendCount: 60 + 30 = 90.
		t.checkDate(store, at(2024, 6, 15, 9, 0)); // Saturday, same week
		assertEquals(90, t.lastCount);
		assertEquals(100, t.weekCount);

		// Clearing typeAsDay takes the base from maxTimes by weekday, index 1 for Monday. The new
		// week also sets weekCount to 0.
		t.typeAsDay = false;
		t.maxTimes[1] = 45;
		t.checkDate(store, at(2024, 6, 17, 9, 0)); // Monday of the next week
		assertEquals(45, t.lastCount);
		assertEquals(0, t.weekCount);

		t.maxTimes[2] = 50;
		// A holiday adds weekendCount as a weekend does: maxTimes[2] is 50, and 50 + 30 = 80.
		store.writeBoolean("Holidays", "2024-06-18", true);
		t.checkDate(store, at(2024, 6, 18, 9, 0)); // holiday Tuesday
		assertEquals(80, t.lastCount);
	}

	@Test
	public void loadRollsTheDayOverOnlyForAnotherDayAndNotForSettings() {
		// load takes no date, so the test builds yesterday and today from the real clock.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MILLISECOND, 0);
		Date now = c.getTime();
		c.add(Calendar.DAY_OF_MONTH, -1);
		Date yesterday = c.getTime();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

		ConfigStore store = new ConfigStore();
		store.writeInt("S", "Max.Count", 60);
		store.writeInt("S", "Weekend.Count", 30);
		store.writeInt("S", "Last.Count", 5);
		store.writeDate("S", "Last.Date", yesterday);
		// today (and tomorrow, in case midnight passes) are holidays, so the weekend part applies
		store.writeBoolean("Holidays", day.format(now), true);
		store.writeBoolean("Holidays", day.format(new Date(now.getTime() + 86400000L)), true);

		TimeLimit settings = named("S");
		// Loading as settings (true) keeps the stored count and does not roll the day over.
		settings.load(store, true);
		assertEquals(5, settings.lastCount);

		TimeLimit t = named("S");
		// A runtime load (false) sees yesterday's date and refills to 60 + 30 = 90, because today
		// is marked a holiday. It keeps the old date in lastDateUsed and writes the new count and
		// date back.
		t.load(store, false);
		assertEquals(90, t.lastCount);
		assertEquals(yesterday, t.lastDateUsed);
		assertFalse(Util.isSameDay(yesterday, t.lastDate));
		assertEquals("90", store.readString("S", "Last.Count", null));
		assertEquals(ConfigStore.formatDate(t.lastDate), store.readString("S", "Last.Date", null));

		// With today's date stored and no holidays, a runtime load leaves the count at 5 in memory
		// and in the store.
		store.writeInt("S", "Last.Count", 5);
		store.writeDate("S", "Last.Date", now);
		store.removeSection("Holidays");
		TimeLimit same = named("S");
		same.load(store, false);
		assertEquals(5, same.lastCount);
		assertEquals(now, same.lastDate);
		assertEquals("5", store.readString("S", "Last.Count", null));
	}

	@Test
	public void saveAndLoadUseTheAppTypePrefixedKeys() {
		Profile p = new Profile();
		p.name = "P";
		// browserSchedule writes Inet.-prefixed keys into the profile's section P;
		// messengerSchedule uses Mess. keys in the same section.
		TimeLimit t = p.browserSchedule;
		t.maxCount = 33;
		t.lastCount = 12;
		t.maxTimes = new int[] {10, 20, 30, 40, 50, 60, 70};
		t.typeAsDay = false;
		t.typeAsWeek = true;
		t.rangeType = 2;
		t.schedules[6] = "(9)=07";
		t.weekendTimeRange = true;
		t.rangeTimeFrom = at(2024, 6, 1, 8, 15);
		t.lastDate = wed(10, 20);
		t.lastDontUseTimeRangeDate = wed(15, 30);
		ConfigStore store = new ConfigStore();
		t.save(store);

		assertEquals("33", store.readString("P", "Inet.Max.Count", null));
		// maxTimes is stored as one comma-separated string.
		assertEquals("10,20,30,40,50,60,70", store.readString("P", "Inet.MaxTT.Count", null));
		assertEquals("(9)=07", store.readString("P", "Inet.Schedule7", null));
		// lastDate is also stored as epoch milliseconds under a .Long key.
		assertEquals(String.valueOf(wed(10, 20).getTime()), store.readString("P", "Inet.Last.Date.Long", null));
		assertNull(store.readString("P", "Max.Count", null));

		Profile q = new Profile();
		q.name = "P";
		TimeLimit r = q.browserSchedule;
		r.load(store, true);
		assertEquals(33, r.maxCount);
		assertEquals(12, r.lastCount);
		assertArrayEquals(t.maxTimes, r.maxTimes);
		assertFalse(r.typeAsDay);
		assertTrue(r.typeAsWeek);
		assertEquals(2, r.rangeType);
		assertEquals("(9)=07", r.schedules[6]);
		assertTrue(r.weekendTimeRange);
		assertEquals(at(2024, 6, 1, 8, 15), r.rangeTimeFrom);
		assertEquals(wed(10, 20), r.lastDate);
		assertEquals(wed(0, 0), r.lastDontUseTimeRangeDate); // date-only: cut to midnight

		TimeLimit m = q.messengerSchedule; // "Mess." keys are absent: defaults
		m.load(store, true);
		// When the keys are missing, the max count falls back to 60.
		assertEquals(60, m.maxCount);

		// Entries that are missing or do not parse become 1440, a whole day in minutes, while the
		// ones that parse are kept.
		store.writeString("P", "Inet.MaxTT.Count", "60,x");
		r.load(store, true);
		assertArrayEquals(new int[] {60, 1440, 1440, 1440, 1440, 1440, 1440}, r.maxTimes);
	}
}
