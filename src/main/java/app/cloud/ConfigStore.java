package app.cloud;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sectioned settings store of the computer program in INI form: "[Section]" lines, then
 * "Key=Value" lines, kept as UTF-16LE text. Sections and keys keep their file order. Booleans are
 * stored as 1 or 0, numbers as decimal text and dates as DATE_FORMAT. A missing or unreadable key
 * gives the caller's default.
 */
public class ConfigStore {
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public final LinkedHashMap<String, HashMap<String, String>> data = new LinkedHashMap<String, HashMap<String, String>>();
	public String path = "";

	static String formatDate(Date date) {
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	public void load() throws IOException {
		setLines(Util.readLinesUtf16(path));
	}

	public void save() {
		try {
			Util.writeLinesUtf16(path, toLines());
		} catch (IOException e) {
			// the store stays in memory; the next save tries again
		}
	}

	/**
	 * Replaces the whole content. Lines before the first section and lines without '=' are
	 * skipped.
	 */
	public void setLines(List<String> lines) {
		data.clear();
		HashMap<String, String> section = null;
		for (String line : lines) {
			String s = line.trim();
			if (s.startsWith("[") && s.endsWith("]")) {
				section = getSection(s.substring(1, s.length() - 1), true);
			} else if (section != null && s.indexOf('=') > 0) {
				int n = s.indexOf('=');
				section.put(s.substring(0, n), s.substring(n + 1));
			}
		}
	}

	List<String> toLines() {
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<String, HashMap<String, String>> section : data.entrySet()) {
			lines.add("[" + section.getKey() + "]");
			for (Map.Entry<String, String> value : section.getValue().entrySet()) {
				lines.add(value.getKey() + "=" + value.getValue());
			}
		}
		return lines;
	}

	/**
	 * The same text as save writes: UTF-16LE lines ended by CR LF.
	 */
	public byte[] toBytes() {
		StringBuilder sb = new StringBuilder();
		for (String line : toLines()) {
			sb.append(line).append("\r\n");
		}
		try {
			return sb.toString().getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean hasSection(String section) {
		return data.containsKey(section);
	}

	public void removeSection(String section) {
		data.remove(section);
	}

	private HashMap<String, String> getSection(String section, boolean create) {
		HashMap<String, String> values = data.get(section);
		if (values == null && create) {
			values = new LinkedHashMap<String, String>();
			data.put(section, values);
		}
		return values;
	}

	public void putValue(String section, String key, String value) {
		getSection(section, true).put(key, value);
	}

	public String readString(String section, String key, String defaultValue) {
		HashMap<String, String> values = getSection(section, false);
		if (values == null || !values.containsKey(key)) {
			return defaultValue;
		}
		return values.get(key);
	}

	public boolean readBoolean(String section, String key, boolean defaultValue) {
		String value = readString(section, key, null);
		if ("1".equals(value)) {
			return true;
		}
		if ("0".equals(value)) {
			return false;
		}
		return defaultValue;
	}

	public int readInt(String section, String key, int defaultValue) {
		try {
			return Integer.parseInt(readString(section, key, null).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Returns the defaultValue object itself when the key is missing or unreadable, so callers
	 * may compare the result with ==.
	 */
	public Date readDate(String section, String key, Date defaultValue) {
		String value = readString(section, key, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(value);
		} catch (ParseException e) {
			return defaultValue;
		}
	}

	public void writeString(String section, String key, String value) {
		putValue(section, key, value);
	}

	public void writeBoolean(String section, String key, boolean value) {
		putValue(section, key, value ? "1" : "0");
	}

	public void writeInt(String section, String key, int value) {
		putValue(section, key, String.valueOf(value));
	}

	public void writeLong(String section, String key, long value) {
		putValue(section, key, String.valueOf(value));
	}

	public void writeDate(String section, String key, Date value) {
		putValue(section, key, formatDate(value));
	}

	public String getString(String section, String key, String defaultValue) {
		return readString(section, key, defaultValue);
	}

	public boolean getBoolean(String section, String key, boolean defaultValue) {
		return readBoolean(section, key, defaultValue);
	}

	public void setString(String section, String key, String value) {
		putValue(section, key, value);
	}

	public void setBoolean(String section, String key, boolean value) {
		writeBoolean(section, key, value);
	}

	public void setLong(String section, String key, long value) {
		writeLong(section, key, value);
	}

	public void setDateText(String section, String key, String text) {
		putValue(section, key, text);
	}

	public void putString(String section, String key, String value) {
		putValue(section, key, value);
	}

	public void putBoolean(String section, String key, boolean value) {
		writeBoolean(section, key, value);
	}
}
