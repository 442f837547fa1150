/*
 * Shared constants and date helpers for the model: default labels, Android package names, weekend,
 * holiday and same-week tests, URL detection and fresh brace-wrapped GUIDs. Holiday lookups read a
 * ConfigStore section, and dates formatted through toStoredFormat use ConfigStore's DATE_FORMAT,
 * so both agree with what the store reads back.
 */
package app.cloud;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Constants and date helpers shared by the model.
 */
public class DayUtils {
	/**
	 * Both are the computer's data, so what the model saves there travels with Send.
	 */
	public static final ConfigStore config = DayData.cloudData;
	public static final ConfigStore defaultConfig = DayData.cloudData;

	/**
	 * Dates are kept in local time.
	 */
	public static final int DEFAULT_MODE = 0;

	public static final String DEFAULT_URL = "<All websites>";
	public static final String DEFAULT_EXE = "<All programs>";
	public static final String DEFAULT_USER_NAME = "User";
	public static final String DEFAULT_HOME_URL = "about:blank";
	public static final String DEFAULT_BAD_WORDS = "";
	public static final String DEFAULT_GOOD_WORDS = "";
	public static final String SETTINGS_PACKAGE = "com.android.settings";
	public static final String TRUSTED_APP_DEFAULT = SETTINGS_PACKAGE;
	public static final String EXEMPT_PACKAGE_1 = "com.android.phone";
	public static final String EXEMPT_PACKAGE_2 = "com.android.systemui";
	public static final String EXEMPT_PACKAGE_3 = "com.android.launcher3";
	public static final String EXEMPT_PACKAGE_4 = "com.android.contacts";
	public static final String EXEMPT_PACKAGE_5 = "com.android.dialer";
	public static final String EXEMPT_PACKAGE_6 = "com.android.mms";
	public static final String EXEMPT_PACKAGE_7 = "com.android.packageinstaller";
	public static final String MISSING_APP_LABEL = "(not installed)";
	public static final String FORBIDDEN_DESCRIPTION = "Forbidden programs";
	public static final String LIMITED_DESCRIPTION = "Limited programs";
	public static final String ALLOWED_DESCRIPTION = "Allowed programs";
	public static final String FORBIDDEN_SYSTEM_DESCRIPTION = "Forbidden system programs";
	public static final String ALL_APPS_DESCRIPTION = "All programs";
	public static final String ALL_WEBSITES_DESCRIPTION = "All websites";
	/**
	 * Not final, so any code can replace the message for every later reader.
	 */
	public static String defaultMessage = "Your time is running out";

	public static Date convertDate(int mode, Date date) {
		return date;
	}

	public static boolean isWeekend(ConfigStore store, Date date) {
		int day = Util.getDayOfWeek(date);
		// Day numbers run from Sunday as 0 to Saturday as 6, the two values counted as weekend;
		// the time of day plays no part.
		return day == 0 || day == 6;
	}

	/**
	 * A holiday is a "yyyy-MM-dd" key set to 1 in the store's "Holidays" section.
	 */
	public static boolean isHoliday(ConfigStore store, Date date) {
		// The key is the date's local calendar day, so any time that day matches; a key stored as
		// 0, any text other than 1, or no key at all gives false.
		return store.readBoolean("Holidays", new SimpleDateFormat("yyyy-MM-dd").format(date), false);
	}

	/**
	 * Weeks start on Monday.
	 */
	public static boolean isSameWeek(Date date1, Date date2) {
		// Compares the Mondays of both weeks by day only, so the time of day left on each Monday
		// does not matter; the year is part of the comparison, so the same week in two years does
		// not match.
		return Util.isSameDay(weekStart(date1), weekStart(date2));
	}

	private static Date weekStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Steps back (day + 6) % 7 days with Sunday as 0: Sunday goes back 6 days, Monday 0,
		// Wednesday (3) gives 9 % 7 = 2; Calendar.add rolls across month and year ends.
		c.add(Calendar.DAY_OF_MONTH, -((Util.getDayOfWeek(date) + 6) % 7));
		return c.getTime();
	}

	public static boolean isUrl(String s) {
		String checked = s.toLowerCase();
		return checked.startsWith("http://") || checked.startsWith("https://") || checked.startsWith("www.");
	}

	public static String generateGuid() {
		// A random UUID in upper case inside braces, 38 characters in all.
		return "{" + UUID.randomUUID().toString().toUpperCase() + "}";
	}

	/**
	 * Group names and update ids are each a fresh random GUID from generateGuid.
	 */
	public static String newGroupName() {
		return generateGuid();
	}

	public static String newUpdateId() {
		return generateGuid();
	}

	public static String toStoredFormat(ConfigStore store, Date date) {
		return ConfigStore.formatDate(date);
	}

	public static String formatChangedDate(ConfigStore store, Date date) {
		return toStoredFormat(store, date);
	}
}
