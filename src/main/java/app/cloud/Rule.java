/*
 * A rule in a program or URL list: a time-limited section with a rule type, a list type, a parent
 * and a child RuleList used when it is a group. Its stored section names its owner in the Parent
 * key, which RuleList uses to find it again on load. Setting the real name also sets the type
 * through detectType.
 */
package app.cloud;

public class Rule extends TimeLimitedSection {
	/**
	 * [Rule type: Exe, Folder, Url, Group] Тип правила
	 */
	public RuleType type;
	/**
	 * Parent
	 */
	TimeLimitedSection parent = null;
	/**
	 * Its children
	 */
	public RuleList children = null;
	/**
	 * Ссылка на сайт в списке приложений?
	 */
	public boolean isUrlInsteadExe = false;
	/**
	 * ProgramBlack, ProgramWhite, UrlBlack, UrlWhite, UrlWithoutFilter or ProtectedFolder
	 */
	public RuleListType listType;
	
	/**
	 * The schedule's app type follows the list type: program lists and protected folders use
	 * Program, URL lists Url, and None keeps the Main type set by TimeLimitedSection. The closing
	 * resetDefaults blanks the real name without calling setRealName, so type stays unset until a
	 * real name is set or loaded.
	 */
	public Rule(TimeLimitedSection parent, String sectionName, RuleListType listType, boolean withoutTL) {
		setParent(parent);
		this.name = sectionName;
		this.listType = listType;
		this.withoutTimeLimitation = withoutTL;
		children = new RuleList(this, this.listType, this.withoutTimeLimitation);
		isUrlInsteadExe = false;
		if (this.listType == RuleListType.ProgramBlack 
			|| this.listType == RuleListType.ProgramWhite 
			|| this.listType == RuleListType.ProtectedFolder
		) {
			schedule.appType = AppType.Program;
		}
		if (this.listType == RuleListType.UrlBlack 
			|| this.listType == RuleListType.UrlWhite 
			|| this.listType == RuleListType.UrlWithoutFilter
		) {
			schedule.appType = AppType.Url;
		}
		resetDefaults();
	}

	/**
	 * Checks in order: empty gives None, a URL per DayUtils.isUrl or DEFAULT_URL gives Url,
	 * DEFAULT_EXE gives Exe; a name without '*' that has a '.' after its first character or ends
	 * in .exe, .bat or .com gives Exe. Otherwise names starting and ending with '*' are groups and
	 * the rest folders: when isUrl rejects them, "notepad.exe" is Exe, "*Games*" Group and "*.exe"
	 * Folder, as its '*' blocks Exe and it does not end in '*'.
	 */
	public static RuleType detectType(String realName) {
		RuleType result = RuleType.None;
		if (Util.isEmpty(realName)) {
			return result;
		}
		if (DayUtils.isUrl(realName)) {
			return RuleType.Url; // Url always on top
		}
		if (realName.equals(DayUtils.DEFAULT_URL)) {
			return RuleType.Url;
		} else
		if (realName.equals(DayUtils.DEFAULT_EXE)) {
			return RuleType.Exe;
		} else {
			String checked = realName.toLowerCase();
			if (   (   checked.endsWith(".exe") 
					|| checked.endsWith(".bat") 
					|| checked.endsWith(".com")
					)
					|| checked.indexOf('.') > 0
			) {
				if (checked.indexOf('*') < 0) {
					return RuleType.Exe;
				}
			}
		}
		if (   realName.startsWith("*") 
			&& realName.endsWith("*") 
		) {
			result = RuleType.Group;
		} else {
			result = RuleType.Folder;
		}
		return result;
	}

	static RuleType parseType(String text) {
		if (text.equals("Exe")) {
			return RuleType.Exe;
		}
		if (text.equals("Folder")) {
			return RuleType.Folder;
		}
		if (text.equals("Url")) {
			return RuleType.Url;
		}
		if (text.equals("Group")) {
			return RuleType.Group;
		}
		return RuleType.None;
	}
	static String typeToString(RuleType type) {
		switch (type) {
			case Exe:
				return "Exe";
			case Folder:
				return "Folder";
			case Url:
				return "Url";
			case Group:
				return "Group";
			default:
				return "None";
		}
	}

	@Override
	public void load(ConfigStore store, boolean deep) {
		super.load(store, deep);
		// Section.load has already called setRealName with the stored real name, so this fallback
		// is the type detected from it; a stored TloObjectType overrides it.
		String typeStr = store.getString(name, "TloObjectType", Rule.typeToString(type));
		type = Rule.parseType(typeStr);
		typeStr = store.getString(name, "TloListType", RuleList.listTypeToString(listType));
		listType = RuleList.parseListType(typeStr);
		isUrlInsteadExe = store.getBoolean(name, "IsUrlInsteadExe", isUrlInsteadExe);
		// Children load only when the type is Group, as save checks it.
		if (type == RuleType.Group) {
			children.load(store, deep);
		}
	}
	@Override
	public void save(ConfigStore store) {
		super.save(store);
		// parent must be set; the Parent key is how listNamesByParentAndType and listChildNames
		// find this section again.
		store.setString(name, "Parent", this.parent.name);
		store.setString(name, "TloListType", RuleList.listTypeToString(listType));
		store.setString(name, "TloObjectType", typeToString(type));
		store.setBoolean(name, "IsUrlInsteadExe", isUrlInsteadExe);
		if (type == RuleType.Group) {
			children.save(store);
		}
	}
	@Override
	public void setRealName(String realName) {
		super.setRealName(realName);
		// Every later change of real name re-detects the type, replacing one assigned by hand.
		type = Rule.detectType(getRealName());
	}
	public void setParent(TimeLimitedSection parent) {
		this.parent = parent;
	}
}
