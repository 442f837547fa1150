/*
 * Checks the week and weekend rules of DayUtils with fixed local dates: weeks run Monday to
 * Sunday, weekends are Saturday and Sunday, and holidays are keys set to 1 in a store's Holidays
 * section.
 */
package app.cloud;

import static app.cloud.Dates.at;
import static org.junit.Assert.*;

import org.junit.Test;

public class DayUtilsTest {
	@Test
	public void weeksStartOnMonday() {
		assertTrue(DayUtils.isSameWeek(at(2024, 6, 10, 0, 0), at(2024, 6, 16, 23, 59))); // Mon..Sun
		assertFalse(DayUtils.isSameWeek(at(2024, 6, 16, 23, 59), at(2024, 6, 17, 0, 0))); // Sun, Mon
		assertFalse(DayUtils.isSameWeek(at(2024, 6, 9, 12, 0), at(2024, 6, 10, 12, 0)));
		assertTrue(DayUtils.isSameWeek(at(2024, 12, 31, 8, 0), at(2025, 1, 5, 8, 0))); // across the year
		// Same weekday one year apart: the week starts differ in year, so they must not match.
		assertFalse(DayUtils.isSameWeek(at(2024, 6, 12, 8, 0), at(2025, 6, 11, 8, 0))); // a year apart
	}

	@Test
	public void weekendIsSaturdayAndSundayAndHolidaysComeFromTheStore() {
		ConfigStore store = new ConfigStore();
		assertTrue(DayUtils.isWeekend(store, at(2024, 6, 15, 12, 0)));
		assertTrue(DayUtils.isWeekend(store, at(2024, 6, 16, 23, 59)));
		assertFalse(DayUtils.isWeekend(store, at(2024, 6, 14, 23, 59)));
		assertFalse(DayUtils.isWeekend(store, at(2024, 6, 17, 0, 0)));

		store.writeBoolean("Holidays", "2024-06-12", true);
		// Stored as 0, so that day reads as no holiday, just like a day with no key.
		store.writeBoolean("Holidays", "2024-06-13", false);
		assertTrue(DayUtils.isHoliday(store, at(2024, 6, 12, 23, 59)));
		assertFalse(DayUtils.isHoliday(store, at(2024, 6, 13, 12, 0)));
		assertFalse(DayUtils.isHoliday(store, at(2024, 6, 14, 12, 0)));
	}
}
