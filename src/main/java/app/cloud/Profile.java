/*
 * A profile section that ties together schedules, logging flags, activity warnings, program and
 * URL black and white rule lists and a content filter, and persists them under its own section
 * name in ConfigStore. load runs the inherited section load first, which resets everything through
 * the overridden resetDefaults, then loads each part; when the store has an AndroidConfig section
 * it also adds the default program groups, may switch to simple white-list mode and loads the
 * content filter. Static helpers read profile settings straight from the store, and the static
 * restrictionLevel, shared by all profiles, blocks group creation and updates when it is 1.
 */
package app.cloud;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Profile extends TimeLimitedSection {
	/**
	 * Shared by every Profile; the value 1 makes addDefaultGroups and updateGroupStates return
	 * false without changing anything.
	 */
	public static int restrictionLevel;

	public String userName;

	// Browser
	public TimeLimit browserSchedule = null;
	// Messenger
	public TimeLimit messengerSchedule = null;

	// Log and warning settings
	public boolean bossMode = true;
	public boolean screenShotEnabled = true;
	public boolean logEnabled = true;
	public boolean logProgram = true;
	public boolean logSystemProgram = true;
	public String newAppsBlackListGroup = "";
	public String newAppsWhiteListGroup = "";
	public WarningSettings activityLog = null;

	// Page content filter (Android.*)
	public ContentFilter contentFilter = null;

	public boolean programBlackListActive = true;
	protected RuleList programBlackList = null;
	protected RuleList programWhiteList = null;
	/**
	 * Real names used as children of the default "*Forbidden*" and "*Forbidden system apps*"
	 * groups; starts with one default entry.
	 */
	protected ArrayList<String> trustedApps = new ArrayList<String>(1);

	public boolean inetBlackListActive = true;
	protected RuleList urlBlackList = null;
	protected RuleList urlWhiteList = null;
	
	/**
	 * The rule lists take this profile as parent, so listStoredNames looks up their rules under
	 * the profile's section name.
	 */
	public Profile() {
		browserSchedule = new TimeLimit(this, AppType.Browser );
		messengerSchedule = new TimeLimit(this, AppType.Messanger );

		activityLog = new WarningSettings(this);

		programBlackList = new RuleList(this, RuleListType.ProgramBlack, false);
		programWhiteList = new RuleList(this, RuleListType.ProgramWhite, false);

		urlBlackList = new RuleList(this, RuleListType.UrlBlack, false);
		urlWhiteList = new RuleList(this, RuleListType.UrlWhite, false);
		
		contentFilter = new ContentFilter();
		
		trustedApps.add(DayUtils.TRUSTED_APP_DEFAULT);
	}
	/**
	 * Gathers the names from collectProgramNames into a new list; ContentFilter calls it with both
	 * values of isUrlInsteadExe.
	 */
	public static ArrayList<String> listProgramNames(
		ConfigStore store, 
		String profileSectionName, 
		String realNameFilter, // may be null
		boolean isUrlInsteadExe 
	) {
		ArrayList<String> result = new ArrayList<String>();
		collectProgramNames(result, store, profileSectionName, realNameFilter, isUrlInsteadExe);
		return result;
	}
	/**
	 * Falls back to the section name when no UserNameFull key is stored.
	 */
	public static String getUserName(ConfigStore store, String profileSectionName) {
		return store.getString(profileSectionName, "UserNameFull", profileSectionName);
	}
	public static boolean isSimpleBWListMode(ConfigStore store){
		if (store != null) {
			return store.getBoolean("AndroidConfig", "BWListSimpleMode", false);
		} else {
			return false;
		}
	}
	public static boolean hasAndroidConfig(ConfigStore store) {
		if (store != null) {
			return store.hasSection("AndroidConfig");
		} else {
			return false;
		}
	}
	/**
	 * Like the two readers above, returns the fallback instead of reading when store is null.
	 */
	static boolean isInetBlackListActive(ConfigStore store, String profileSectionName, boolean defaultValue) {
		if (store != null) {
			return store.getBoolean(profileSectionName, "inetBlackListIsActive", defaultValue);
		} else {
			return defaultValue;
		}
	}
	
	public static boolean isProgramBlackListActive(ConfigStore store, String profileSectionName, boolean defaultValue) {
		if (store != null) {
			return store.getBoolean(profileSectionName, "programBlackListIsActive", defaultValue);
		} else {
			return defaultValue;
		}
	}
	/**
	 * Walks the stored group tree of the list active for this profile: programBlackListIsActive,
	 * true when missing, picks ProgramBlack or ProgramWhite sections whose Parent is the profile.
	 * Groups whose RealName differs from a non-empty realNameFilter (exact, case-sensitive) are
	 * skipped, as are groups without Enable set; each child of the same list type whose
	 * IsUrlInsteadExe equals the flag adds its non-empty RealName once. Order follows iteration
	 * over store.data.
	 */
	public static void collectProgramNames(
		List<String> result, 
		ConfigStore store, 
		String profileSectionName, 
		String realNameFilter, // may be null
		boolean isUrlInsteadExe 
	) {
		boolean isBlacklist = store.getBoolean(profileSectionName, "programBlackListIsActive", true);
		String listType = RuleList.listTypeToString(isBlacklist ? RuleListType.ProgramBlack : RuleListType.ProgramWhite);
		List<String> groups = RuleList.listNamesByParentAndType(store, profileSectionName, listType);
		for (String group : groups) {
			if (!Util.isEmpty(realNameFilter)) {
				String groupRealName = store.getString(group, "RealName", "");
				if (!groupRealName.equals(realNameFilter)) {
					continue;
				}
			}
			// A group with no Enable key counts as disabled.
			boolean groupEnabled = store.getBoolean(group, "Enable", false);
			if (groupEnabled) {
				List<String> apps = RuleList.listNamesByParentAndType(store, group, listType);
				for (String app : apps) {
					boolean storedIsUrlInsteadExe = store.getBoolean(app, "IsUrlInsteadExe", false);
					if (storedIsUrlInsteadExe == isUrlInsteadExe) {
						String appRealName = store.getString(app, "RealName", "");
						if (!Util.isEmpty(appRealName) && !result.contains(appRealName)) {
							result.add(appRealName);
						}
					}
				}
			}
		}
	}
	/**
	 * Stores the change time twice: as epoch milliseconds and as text formatted by
	 * DayUtils.formatChangedDate.
	 */
	public static void saveChangedDate(ConfigStore store, String profileSectionName, Date changedDt) {
		store.setLong(profileSectionName, "Last.ChangedDT.Long", changedDt.getTime());
		store.setDateText(profileSectionName, "Last.ChangedDT", DayUtils.formatChangedDate(store, changedDt));
	}
	/**
	 * Runs from the Section constructor before Profile's own fields are initialized, so it may
	 * only set inherited state.
	 */
	@Override
	protected void initType() {
		super.initType();
		this.sectionType = SectionType.Principal;
	}
	@Override
	public void resetDefaults() {
		// Section.resetDefaults blanks the real name, so it is kept aside and restored; userName
		// takes the section name until load reads UserNameFull.
		String realName = getRealName();
		super.resetDefaults();
		setRealName(realName);
		this.userName = this.name;
		this.logEnabled = true;
		this.bossMode = true;
		this.screenShotEnabled = true;
		this.logProgram = true;
		this.logSystemProgram = false;
		this.activityLog.reset();
		this.programBlackListActive = true;
		this.programBlackList.clear();
		this.programWhiteList.clear();
		this.inetBlackListActive = true;
		this.urlBlackList.clear();
		this.urlWhiteList.clear();
		this.contentFilter.resetDefaults();
		this.newAppsBlackListGroup = "";
		this.newAppsWhiteListGroup = "";
	}
	
	@Override
	public void load(ConfigStore store, boolean deep) {
		// super.load reaches Section.load, which calls this class's resetDefaults, so flags, rule
		// lists and content filter start from defaults and the lists are rebuilt only from the
		// store. The in-memory real name is restored afterwards, so a stored RealName does not
		// replace it.
		String realName = getRealName();
		super.load(store, deep);
		this.activityLog.load(store);
		setRealName(realName);
		this.userName = store.getString(this.name, "UserNameFull", DayUtils.DEFAULT_USER_NAME);

		this.browserSchedule.load(store, deep);
		this.messengerSchedule.load(store, deep);
		
		// Each flag keeps its current value when its key is absent.
		this.logEnabled = store.getBoolean(this.name, "Log", this.logEnabled );
		this.bossMode =  store.getBoolean(this.name, "Boss", this.bossMode );
		this.screenShotEnabled =  store.getBoolean(this.name, "ScreenShot.Enable", this.screenShotEnabled );
		this.logProgram = store.getBoolean(this.name, "LogProgram", this.logProgram);
		this.logSystemProgram = store.getBoolean(this.name, "LogSystemProgram", logSystemProgram);
		this.programBlackListActive = isProgramBlackListActive(store, this.name, this.programBlackListActive);
		this.programBlackList.load(store, deep);
		this.programWhiteList.load(store, deep);

		this.inetBlackListActive = isInetBlackListActive(store, this.name, this.inetBlackListActive);
		this.urlBlackList.load(store, deep);
		this.urlWhiteList.load(store, deep);

		// Default groups are added only after both program lists are loaded, so findRuleByRealName
		// sees stored groups and none is created twice.
		if (hasAndroidConfig(store)) {
			this.addDefaultGroups(this.trustedApps);
			if (isSimpleBWListMode(store)) {
				this.updateGroupStates();
			}
			// ContentFilter keys all its settings by profileName, so it must be set before its
			// load.
			contentFilter.profileName = this.name;
			this.contentFilter.load(store, true);
		}

		this.newAppsBlackListGroup = store.getString(this.name, "groupForNewAppsInBL", this.newAppsBlackListGroup);
		this.newAppsWhiteListGroup = store.getString(this.name, "groupForNewAppsInWL", this.newAppsWhiteListGroup);
	}

	@Override
	public void save(ConfigStore store) {
		super.save(store);
		this.browserSchedule.save(store);
		this.messengerSchedule.save(store);
		// Every save stamps the current time, whether or not anything changed.
		saveChangedDate(store, this.name, new Date());
		store.setString(this.name, "UserNameFull", this.userName);
		store.setBoolean(this.name, "Log", this.logEnabled);
		store.setBoolean(this.name, "Boss", this.bossMode);
		store.setBoolean(this.name, "ScreenShot.Enable", this.screenShotEnabled);
		store.setBoolean(this.name, "LogProgram", this.logProgram);
		store.setBoolean(this.name, "LogSystemProgram", this.logSystemProgram);
		// Сохранение настроек ведения журнала и предупреждений (WarningSettings)
		this.activityLog.save(store);
		// Program elements
		store.setBoolean(this.name, "programBlackListIsActive", this.programBlackListActive);
		this.programBlackList.save(store);
		this.programWhiteList.save(store);
		// Url elements
		store.setBoolean(this.name, "inetBlackListIsActive", this.inetBlackListActive);
		this.urlBlackList.save(store);
		this.urlWhiteList.save(store);
		// Content filter
		if (hasAndroidConfig(store)) {
			this.contentFilter.profileName = this.name;
			this.contentFilter.save(store);
		}

		store.setString(this.name, "groupForNewAppsInBL", this.newAppsBlackListGroup);
		store.setString(this.name, "groupForNewAppsInWL", this.newAppsWhiteListGroup);
	}

	/**
	 * Ensures six service groups exist, matched by real name ignoring case: "*Forbidden*" and
	 * "*Limited*" in the black list, "*Allowed*", "*Forbidden system apps*", "*AllAppsInWL*" and
	 * "*AllWebsitesInWL*" in the white list. Each missing one is created enabled, typed Group,
	 * with schedule types disabled; both forbidden groups get one Exe child per name in
	 * trustedApps. Returns true if at least one group was added.
	 */
	boolean addDefaultGroups(List<String> trustedApps) {
		if (Profile.restrictionLevel == 1) {
			return false;
		}
		boolean result = false;
		if (this.programBlackList.findRuleByRealName("*Forbidden*") == null) {
			// Create "Forbidden" program group with the given apps as its children
			Rule forbiddenGroup = new Rule(this, Section.defaultName(), RuleListType.ProgramBlack, false);
			forbiddenGroup.setRealName("*Forbidden*");
			forbiddenGroup.description = DayUtils.FORBIDDEN_DESCRIPTION;
			TimeLimit tLim = forbiddenGroup.schedule;
			tLim.clearLimits();
			tLim.disableTypes();
			forbiddenGroup.enabled = true;
			// Assigned after setRealName because Rule.setRealName reruns detectType and would
			// otherwise decide the type.
			forbiddenGroup.type = RuleType.Group;
			for (String trustedAppName : trustedApps) {
				// Children are built without time limitation and, through children.addRule, get
				// the group as parent, so they are saved with Parent set to the group's section
				// name.
				Rule newChild = new Rule(forbiddenGroup, Section.defaultName(), RuleListType.ProgramBlack, true);
				newChild.setRealName(trustedAppName);
				newChild.type = RuleType.Exe;
				newChild.enabled = true;
				forbiddenGroup.children.addRule(newChild);
			}
			// Add group to profile settings
			this.programBlackList.addRule(forbiddenGroup);
			result = true;
		}
		if (this.programBlackList.findRuleByRealName("*Limited*") == null) {
			// Create "Limited" program group
			Rule limitedGroup = new Rule(this, Section.defaultName(), RuleListType.ProgramBlack, false);
			limitedGroup.setRealName("*Limited*");
			limitedGroup.description = DayUtils.LIMITED_DESCRIPTION;
			TimeLimit tLim = limitedGroup.schedule;
			// Unlike "*Forbidden*", this schedule is made unlimited and then every limit is set to
			// 60.
			tLim.setUnlimited();
			tLim.setAllLimits(60);
			tLim.disableTypes();
			limitedGroup.enabled = true;
			limitedGroup.type = RuleType.Group;
			// Add group to profile settings
			this.programBlackList.addRule(limitedGroup);
			result = true;
		}
		
		if (this.programWhiteList.findRuleByRealName("*Allowed*") == null) {
			// Create "Allowed" program group
			Rule allowedGroup = new Rule(this, Section.defaultName(), RuleListType.ProgramWhite, false);
			allowedGroup.setRealName("*Allowed*");
			allowedGroup.description = DayUtils.ALLOWED_DESCRIPTION;
			TimeLimit tLim = allowedGroup.schedule;
			tLim.setUnlimited();
			tLim.disableTypes();
			allowedGroup.enabled = true;
			allowedGroup.type = RuleType.Group;
			// Add group to profile settings
			this.programWhiteList.addRule(allowedGroup);
			result = true;
		}
		if (this.programWhiteList.findRuleByRealName("*Forbidden system apps*") == null) {
			// Create "Forbidden system apps" program group with the given apps as its children
			Rule forbiddenSystemGroup = new Rule(this, Section.defaultName(), RuleListType.ProgramWhite, false);
			forbiddenSystemGroup.setRealName("*Forbidden system apps*");
			forbiddenSystemGroup.description = DayUtils.FORBIDDEN_SYSTEM_DESCRIPTION;
			TimeLimit tLim = forbiddenSystemGroup.schedule;
			tLim.clearLimits();
			tLim.disableTypes();
			forbiddenSystemGroup.enabled = true;
			forbiddenSystemGroup.type = RuleType.Group;
			for (String trustedAppName : trustedApps) {
				Rule newChild = new Rule(forbiddenSystemGroup, Section.defaultName(), RuleListType.ProgramWhite, true);
				newChild.setRealName(trustedAppName);
				newChild.type = RuleType.Exe;
				newChild.enabled = true;
				forbiddenSystemGroup.children.addRule(newChild);
			}
			// Add group to profile settings
			this.programWhiteList.addRule(forbiddenSystemGroup);
			result = true;
		}

		if (this.programWhiteList.findRuleByRealName("*AllAppsInWL*") == null) {
			// All apps (white)
			Rule allAppsGroup = new Rule(this, Section.defaultName(), RuleListType.ProgramWhite, false);
			allAppsGroup.setRealName("*AllAppsInWL*");
			allAppsGroup.description = DayUtils.ALL_APPS_DESCRIPTION;
			TimeLimit tLim = allAppsGroup.schedule;
			tLim.setUnlimited();
			tLim.clearLimits();
			tLim.disableTypes();
			allAppsGroup.enabled = true;
			allAppsGroup.type = RuleType.Group;
			// Add group to profile settings
			this.programWhiteList.addRule(allAppsGroup);
			result = true;
		}

		if (this.programWhiteList.findRuleByRealName("*AllWebsitesInWL*") == null) {
			// All websites (white)
			Rule allWebsitesGroup = new Rule(this, Section.defaultName(), RuleListType.ProgramWhite, false);
			allWebsitesGroup.setRealName("*AllWebsitesInWL*");
			allWebsitesGroup.description = DayUtils.ALL_WEBSITES_DESCRIPTION;
			TimeLimit tLim = allWebsitesGroup.schedule;
			tLim.setUnlimited();
			tLim.clearLimits();
			tLim.disableTypes();
			allWebsitesGroup.enabled = true;
			allWebsitesGroup.type = RuleType.Group;
			// Add group to profile settings
			this.programWhiteList.addRule(allWebsitesGroup);
			result = true;
		}

		return result;
	}

	/**
	 * Switches the profile to white-list mode and puts white-list groups into the simple-mode
	 * layout: service groups are enabled and plain custom groups disabled. Returns true when the
	 * black list was switched off, a schedule was rewritten or a custom group was disabled;
	 * enabling a service group alone does not set it.
	 */
	public boolean updateGroupStates() {
		if (restrictionLevel == 1) {
			return false;
		}
		boolean result = false;
		// Keeps the mode from before the switch, which decides below whether "*AllAppsInWL*" gets
		// its schedule rewritten.
		boolean isBlack = this.programBlackListActive;
		if (isBlack) {
			// Выключим черный список
			this.programBlackListActive = false;
			result = true;
		}
		// Служебные группы белого списка включаются, остальные группы выключаются
		for (Rule rule : this.programWhiteList.rules) {
			if (rule.realName.equals("*Forbidden system apps*")) {
				rule.enabled = true;
				continue;
			}
			if (rule.realName.equals("*Allowed*")) {
				rule.enabled = true;
				TimeLimit tLim = rule.schedule;
				// A schedule still at its defaults is left alone; any other is reset to unlimited
				// with types disabled.
				if (tLim.isDefault()) {
					continue;
				}
				tLim.setUnlimited();
				tLim.disableTypes();
			} else if (rule.realName.equals("*AllAppsInWL*")) {
				rule.enabled = true;
				if (!isBlack) {
					continue;
				}
				TimeLimit tLim = rule.schedule;
				tLim.setUnlimited();
				tLim.setAllLimits(60);
			} else if (!rule.realName.equals("*AllWebsitesInWL*")) {
				if (!rule.enabled) {
					continue;
				}
				rule.enabled = false;
			} else {
				rule.enabled = true;
				TimeLimit tLim = rule.schedule;
				if (tLim.isDefault()) {
					continue;
				}
				tLim.setUnlimited();
				tLim.disableTypes();
			}
			result = true;
		}
		return result;
	}

	public RuleList getActiveUrlList() {
		return this.inetBlackListActive ? this.urlBlackList : this.urlWhiteList;
	}

	public RuleList getActiveProgramList() {
		return this.programBlackListActive ? this.programBlackList : this.programWhiteList;
	}

	/**
	 * Loads shallowly, passing deep as false to every part.
	 */
	public void loadFrom(ConfigStore store) {
		this.load(store, false);
	}
}
