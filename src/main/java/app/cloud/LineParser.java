package app.cloud;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * One event-log line: tab-separated fields, in this order.
 */
public class LineParser {
	public static final int DATE = 0;
	public static final int TYPE = 1;
	public static final int USER = 2;
	public static final int INFO = 3;
	public static final int DETAIL = 4;
	public static final int EXTRA = 5;
	/**
	 * "1" when a program start or stop has been matched by its counterpart.
	 */
	public static final int COMPLETED = 6;
	/**
	 * "1" when the event is not tied to one user's session.
	 */
	public static final int GLOBAL = 7;
	static final int FIELD_COUNT = 8;

	/**
	 * Missing trailing fields come back as "".
	 */
	public static String[] splitLine(String line) {
		String[] parts = line.split("\t", -1);
		String[] items = Arrays.copyOf(parts, Math.max(parts.length, FIELD_COUNT));
		Arrays.fill(items, parts.length, items.length, "");
		return items;
	}

	public static DateFormat getDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
}
