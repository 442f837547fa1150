/*
 * Checks that CloudClient.buildGuid makes codes that isValidCode of cloud.CloudServer, found by
 * name and called through reflection, accepts only for the same PIN and GMT day. Over 100 draws,
 * each code must be 15 characters starting with 13 digits, fail for another PIN or when one of its
 * checked digits changes, and stay valid when a free digit changes.
 */
package app.cloud;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/** The D2 code of CloudClient against the check of the cloud stand-in (stubs/cloud/CloudServer). */
public class CloudCodeTest {
	private static final String PIN = "abcdefghij";

	private static boolean valid(String pin, String code, Calendar gmt) throws Exception {
		Method m = Class.forName("cloud.CloudServer").getDeclaredMethod("isValidCode", String.class, String.class, Calendar.class);
		m.setAccessible(true);
		return (Boolean) m.invoke(null, pin, code, gmt);
	}

	/**
	 * Raises the digit at i by one with wrap-around, e.g. '9' becomes '0', so the result always
	 * differs in exactly that place.
	 */
	private static String changed(String code, int i) {
		StringBuilder sb = new StringBuilder(code);
		sb.setCharAt(i, (char) ('0' + (code.charAt(i) - '0' + 1) % 10));
		return sb.toString();
	}

	@Test
	public void guidPassesTheServerCheckOnlyForItsPinAndDay() throws Exception {
		boolean[] offsets = new boolean[6];
		for (int n = 0; n < 100; n++) {
			Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			String code = CloudClient.buildGuid(PIN);
			// A code built across the day change would be checked against the wrong day, so that
			// draw is not counted.
			if (Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.DAY_OF_MONTH) != gmt.get(Calendar.DAY_OF_MONTH)) {
				continue; // midnight GMT passed in between
			}
			assertEquals(code, 15, code.length());
			assertTrue(code, code.substring(0, 13).matches("[0-9]{13}"));
			assertTrue(code, valid(PIN, code, gmt));
			assertFalse(code, valid("klmnopqrst", code, gmt));
			// The first digit k, from 1 to 5, sets where the checked digits sit: positions k, k+3
			// and k+6.
			int k = code.charAt(0) - '0';
			offsets[k] = true;
			assertFalse(code, valid(PIN, changed(code, k), gmt));
			assertFalse(code, valid(PIN, changed(code, k + 3), gmt));
			assertFalse(code, valid(PIN, changed(code, k + 6), gmt));
			int filler = k == 1 ? 3 : 1; // a random digit outside the day number
			assertTrue(code, valid(PIN, changed(code, filler), gmt));
		}
		// If the offset is drawn evenly, missing one of five values in 100 draws has a chance of
		// about 5 × 0.8^100, so a failure points to a skewed draw.
		for (int k = 1; k <= 5; k++) {
			assertTrue("offset " + k + " never drawn", offsets[k]);
		}
	}
}
