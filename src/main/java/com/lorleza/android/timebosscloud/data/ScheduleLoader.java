/*
 * Reads the UTF-16 log file named by configManager.cacheLog and rebuilds two parallel lists:
 * parsed ScheduleEntry objects and the raw lines they came from. setConfigManager must be called
 * before loadEntries.
 */
package com.lorleza.android.timebosscloud.data;

import app.cloud.EventType;
import app.cloud.LineParser;
import app.cloud.Util;

import com.lorleza.android.timebosscloud.AppData.ConfigManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ScheduleLoader {
	/**
	 * Element i here matches element i of rawLines. The getters return these live lists, which the
	 * next load clears.
	 */
	private final List<ScheduleEntry> entries = new ArrayList<ScheduleEntry>();
	private final List<String> rawLines = new ArrayList<String>();

	protected ConfigManager configManager;

	public List<ScheduleEntry> getEntries() {
		return this.entries;
	}

	public List<String> getRawLines() {
		return this.rawLines;
	}

	/**
	 * Keeps only lines whose first field parses as a date strictly after minimumDate. index counts
	 * kept lines only: if line three is dropped, line four gets index 2, which is its position in
	 * the lists.
	 */
	public void loadEntries(Date minimumDate, boolean allow24Hour,
			String screenSaverName, boolean filtered) {

		this.entries.clear();
		this.rawLines.clear();

		try {
			Iterator<String> lines = Util.readLinesUtf16(
					this.configManager.cacheLog.getFilePath()).iterator();
			int index = 0;
			while (lines.hasNext()) {
				String line = lines.next();
				if (!Util.isEmpty(line)) {
					// Any failure, such as too few fields or a bad date, drops just this line.
					try {
						String[] items = LineParser.splitLine(line);
						Date logDate = LineParser.getDateFormat().parse(items[0]);
						if (logDate.after(minimumDate)) {
							ScheduleEntry entry = new ScheduleEntry(index,
									logDate, items, allow24Hour);

							// When filtered is false, every dated line passes.
							if (filtered) {
								// program start/stop entries are kept only when global or of the screen saver
								EventType type = entry.getType();
								// screenSaverName is read only for program start/stop entries that
								// are not global.
								if ((type != EventType.ProgramStart && type != EventType.ProgramStop)
										|| entry.isGlobal()
										|| screenSaverName.equals(entry.getInfo())) {

									this.entries.add(entry);
									this.rawLines.add(line);
									index++;
								}
							} else {
								this.entries.add(entry);
								this.rawLines.add(line);
								index++;
							}
						}
					} catch (Exception entryParseException) {
						// malformed line: skip it
					}
				}
			}
		} catch (Exception readError) {
			// unreadable log: leave the lists empty
		}
	}

	public void setConfigManager(ConfigManager configManager) {
		this.configManager = configManager;
	}
}
