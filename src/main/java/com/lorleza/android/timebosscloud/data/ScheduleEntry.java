/*
 * Read-only view of one event-log line: the parsed date plus the tab-separated fields, each getter
 * reading a fixed LineParser index.
 */
package com.lorleza.android.timebosscloud.data;

import app.cloud.EventType;
import app.cloud.LineParser;

import java.util.Date;

/**
 * One event-log line as LineParser splits it. The index and allow24Hour are not needed to read
 * its fields.
 */
public class ScheduleEntry {
	private final Date date;
	private final String[] items;

	/**
	 * items must hold at least LineParser.FIELD_COUNT entries; LineParser.splitLine pads to that
	 * count, so its arrays fit every getter.
	 */
	public ScheduleEntry(int index, Date date, String[] items, boolean allow24Hour) {
		this.date = date;
		this.items = items;
	}

	/**
	 * A type name not listed in EventType gives Unknown.
	 */
	public EventType getType() {
		return EventType.parse(items[LineParser.TYPE]);
	}

	public Date getDate() {
		return date;
	}

	public String getUserName() {
		return items[LineParser.USER];
	}

	public String getInfo() {
		return items[LineParser.INFO];
	}

	public String getDetail() {
		return items[LineParser.DETAIL];
	}

	public String getExtra() {
		return items[LineParser.EXTRA];
	}

	/**
	 * Only the exact text "1" counts; an empty padded field reads as false.
	 */
	public boolean isCompleted() {
		return "1".equals(items[LineParser.COMPLETED]);
	}

	public boolean isGlobal() {
		return "1".equals(items[LineParser.GLOBAL]);
	}
}
