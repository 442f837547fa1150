/*
 * Base for stored sections: name is the ConfigStore section key, and realName, description,
 * enabled and sectionType are its stored values. The constructor calls the overridable initType so
 * subclasses set their type; load resets through the overridable resetDefaults, then reads each
 * value with the reset value as fallback.
 */
package app.cloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Section {
	public SectionType sectionType;
	public String name = "";
	protected String realName = "";
	public String description = "";
	public boolean enabled;
	
	public Section() {
		initType(); 
	}
	public Section(String name) {
		this();
		this.name = name;
		resetDefaults();
	}
	
	/**
	 * Matches the SectionType value ignoring case; sections without that key are skipped.
	 */
	public static List<String> listByType(ConfigStore store, SectionType sectionType) {
		ArrayList<String> result = new ArrayList<String>();
		String wanted = sectionTypeToString(sectionType).toLowerCase();
		for (Map.Entry<String, HashMap<String, String>> section : store.data.entrySet()) {
			if (section.getValue().containsKey("SectionType")) {
				String typeString = section.getValue().get("SectionType").toLowerCase();
				if (typeString.equals(wanted)) {
					result.add(section.getKey());
				}
			}
		}
		return result;
	}

	public static String defaultName() {
		return DayUtils.newGroupName();
	}

	/**
	 * The constant Messanger is stored as "Messenger" and ProcessToStopsIfSessionLocked as
	 * "P2SISL"; unknown or differently cased text gives None.
	 */
	public static SectionType parseSectionType(String text) {
		if (text.equals("Tlo")) {
			return SectionType.Tlo;
		}
		if (text.equals("Principal")) {
			return SectionType.Principal;
		}
		if (text.equals("Prize")) {
			return SectionType.Prize;
		}
		if (text.equals("Browser")) {
			return SectionType.Browser;
		}
		if (text.equals("Messenger")) {
			return SectionType.Messanger;
		}
		if (text.equals("P2SISL")) {
			return SectionType.ProcessToStopsIfSessionLocked;
		}
		return SectionType.None;
	}

	public static String sectionTypeToString(SectionType sectionType) {
		switch (sectionType) {
			case Tlo:
				return "Tlo";
			case Principal:
				return "Principal";
			case Prize:
				return "Prize";
			case Browser:
				return "Browser";
			case Messanger:
				return "Messenger";
			case ProcessToStopsIfSessionLocked:
				return "P2SISL";
			default:
				return "None";
		}
	}
	protected void initType() {
		this.sectionType = SectionType.None;
	}
	public void resetDefaults() {
		realName = "";
		description = "";
		this.enabled = true;
	}
	public String getRealName() {
		return this.realName;
	}
	public void load(ConfigStore store, boolean deep) {
		resetDefaults();
		// setRealName is overridable, so subclasses such as Rule react to the stored real name
		// here.
		setRealName(	store.getString(name, "RealName", getRealName() ));
		enabled =		store.getBoolean(name, "Enable", enabled);
		description =	store.getString(name, "Description", description);
		// The stored type replaces the one from initType; an unrecognized value turns it into
		// None.
		String storedType = store.getString(name, "SectionType", sectionTypeToString(sectionType));
		sectionType = Section.parseSectionType(storedType);
	}
	
	public void save(ConfigStore store) {
		store.setString(name, "RealName", getRealName());
		store.setBoolean(name, "Enable", enabled);
		store.setString(name, "Description", description);
		store.setString(name, "SectionType", sectionTypeToString(sectionType));
	}

	public void setRealName(String name) {
		this.realName = name;
	}
}
