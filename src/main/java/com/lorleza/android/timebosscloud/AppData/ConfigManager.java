/*
 * Holds the app's shared configuration state in one instance: the remote computer list and the
 * active computer and user, read from and written to DayData.localConfig, plus the user list,
 * rules and prize-type usage items taken from DayData.cloudData. init must run first, because file
 * paths, logs and unit strings all depend on the Context it stores. A typical flow is loadConfig
 * to restore local selections, then downloadPcData to fetch and decrypt the cloud data and rebuild
 * users and items. After that, selectUser loads that user's Profile and builds the numbered
 * visibleRules that getRuleEntry reads by index. Changes go back through persistActiveUser,
 * saveItems and saveConfig, and uploadCloudData encrypts cloudData and sends it to the cloud host.
 */
package com.lorleza.android.timebosscloud.AppData;

import android.content.Context;

import app.cloud.CloudClient;
import app.cloud.DayData;
import app.cloud.Profile;
import app.cloud.Rule;
import app.cloud.Section;
import app.cloud.SectionType;
import app.cloud.TimeConverter;
import app.cloud.TimeLimit;
import app.cloud.Util;

import com.lorleza.android.timebosscloud.R;
import com.lorleza.android.timebosscloud.apps.AppInfoProvider;
import com.lorleza.android.timebosscloud.data.ScheduleLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ConfigManager {
    /**
     * Created eagerly, and the constructor is private, so every caller of getInstance shares these
     * same fields.
     */
    private static final ConfigManager instance = new ConfigManager();
    /**
     * Row count for the list UI. selectUser sets it to visibleRules.size()+2 with cloud config, or
     * +6 without, so the 5 applies only until selectUser first runs.
     */
    public static int listCount = 5;
    /**
     * Unit suffixes used by formatMinutes; init replaces both with localized resource strings.
     */
    private static String minuteUnit = "m";
    private static String hourUnit = "h";
    /**
     * Text inserted by UsageItem.toString; init replaces it with a localized resource string.
     */
    public static String grantWasUsed =  "was used on";
    /**
     * These encoded strings go through TimeConverter.decode in checkPassword: A gives the section
     * and B gives the key of the stored password, and C is the default when that key is missing.
     */
    static String encodedKeyA = "43-E1-39-E7-1D-34";
    static String encodedKeyB = "50-92-B0-BB-E3-AE-D1-DF";
    static String encodedKeyC = "31-33-24";
    /**
     * Keyed by the trimmed text before '*' in an entry, with the trimmed text after it as the
     * value; only addComputer fills it.
     */
    private final HashMap<String, String> computerAddresses = new HashMap<String, String>();
    /**
     * Raw entries in insertion order. saveComputers joins them, and getComputers sorts this list
     * in place.
     */
    private final List<String> computerEntries = new ArrayList<String>();
    /**
     * Keyed by 0-based position after sorting by description; buildVisibleRules rebuilds it and
     * caps it at 100 entries.
     */
    protected final HashMap<Integer, Rule> visibleRules = new HashMap<Integer, Rule>();
    /**
     * Maps each full display name to its short user name, and holds only users whose Boss flag is
     * false.
     */
    private final HashMap<String, String> userNames = new HashMap<String, String>();
    /**
     * Holds every Prize-type section of cloudData as a UsageItem; loadUsers rebuilds it and
     * saveItems writes it back.
     */
    private final List<UsageItem> usageItems = new ArrayList<UsageItem>();
    public String activeComputer = "";
    public String activeUser = "";
    public final Profile settings = new Profile();
    private Context context;
    public String screenshotName = "";
    public final LogFile cacheLog = new LogFile();
    public final LogFile cloudLog = new LogFile();
    private final ScheduleLoader scheduleLoader = new ScheduleLoader();
    private final AppInfoProvider appInfoProvider = new AppInfoProvider();
    private final Date createDate = new Date();

    /**
     * Boxed, so it is null until downloadPcData sets it to false at the start of a download.
     */
    public Boolean connected;

    private ConfigManager() {
        // Sets a static level on Profile once, when the singleton is built at class load.
        Profile.restrictionLevel = 1;
    }

    /**
     * Rebuilds both computer collections from the comma-separated Config/Computers value. An empty
     * setting splits to one empty string, which addComputer rejects because it has no '*'.
     */
    private void loadComputers() {
        clearComputers();
        String value = DayData.localConfig.getString("Config", "Computers", "");
        String[] computers = value.split(",");
        for(final String computer : computers) {
            addComputer(computer);
        }
    }

    /**
     * Each name's own section supplies its full name, defaulting to the name itself, and its Boss
     * flag, defaulting to true, so users without the flag are left out.
     */
    private void loadUsers() {
        userNames.clear();
        String value = DayData.cloudData.getString("Users", "UserNames", "");
        String[] users = value.split(",");
        for(final String name : users) {
            String nameFull = DayData.cloudData.getString(name, "UserNameFull", name);
            boolean isBoss = DayData.cloudData.getBoolean(name, "Boss", true);
            if(!isBoss) {
                userNames.put(nameFull, name);
            }
        }
        // Usage items are rebuilt from scratch, one per Prize section, each loaded from cloudData.
        usageItems.clear();
        for(final String key : Section.listByType(DayData.cloudData, SectionType.Prize)) {
            UsageItem entry = new UsageItem(key);
            entry.load(DayData.cloudData, false);
            usageItems.add(entry);
        }
    }

    /**
     * Clears only the chosen user, computer and computer lists; cloud data and usage items stay as
     * they are.
     */
    private void resetSelection() {
        activeUser = "";
        activeComputer = "";
        clearComputers();
    }

    private void sortRules(List<Rule> list) {
        Collections.sort(list, new NameComparator());
    }

    /**
     * Orders rules by description and puts null descriptions after all others, so descriptions
     * "b", null, "a" sort to "a", "b", null. The == check makes two nulls, or the same String
     * object, compare equal.
     */
    class NameComparator implements Comparator<Rule> {
        @Override
        public int compare(Rule rule1, Rule rule2) {
            String s1 = rule1.description;
            String s2 = rule2.description;
            if(s1 == s2) {
                return 0;
            }
            if(s1 == null) {
                return 1;
            }
            if(s2 == null) {
                return -1;
            }
            return s1.compareTo(s2);
        }
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    private File getConfigFile() {
        return new File(context.getFilesDir(), "time_boss_cloud_config.txt");
    }

    private File getCacheLogFile() {
        return new File(context.getFilesDir(), "time_boss_cache.log");
    }

    public File getScreenshotFile() {
        return new File(context.getFilesDir(), "time_boss_cloud_last_screenshot.jpg");
    }

    /**
     * Example: computer "PC 1" and screenshot name "12:30" give "PC 1 12:30", which becomes
     * "PC_1_12_30.jpeg" after each ':', '.', space, '/' and '\' turns into '_'. Returns null when
     * no screenshot name is set.
     */
    public String getScreenshotFileName() {
        if(!Util.isEmpty(screenshotName)) {
            String result = screenshotName;
            if(!Util.isEmpty(activeComputer)) {
                result = activeComputer + " " + result;
            }
            String[] symbols = new String[] {":", ".", " ", "/", "\\"};
            for (int i=0; i<symbols.length; i++) {
                result = result.replace(symbols[i], "_");
            }
            return result+".jpeg";
        }
        return null;
    }

    public String getScreenshotName() {
        return screenshotName;
    }

    public File getTempFile() {
        return new File(context.getFilesDir(), "time_boss_cloud_temp.dat");
    }

    /**
     * Maps a list row to a schedule. With cloud config, a row is the visibleRules key itself.
     * Otherwise rows 0 to 2 are the general, browser and messenger schedules, and row 4, for
     * example, reads visibleRules key 1 (index-3). Returns null when no users are loaded, or when
     * a rule is needed and visibleRules is empty.
     */
    public TimeLimit getRuleEntry(int index) {
        if (userNames.size() == 0) {
            return null;
        }
        if(settings == null) {
            return null;
        }
        if(isCloudEnabled()) {
            if(visibleRules.size() == 0) {
                return null;
            }
            Rule rule = visibleRules.get(index);
            return rule.schedule;
        }
        if (index == 0) return settings.schedule;
        if (index == 1) return settings.browserSchedule;
        if (index == 2) return settings.messengerSchedule;
        if(visibleRules.size() == 0) {
            return null;
        }
        Rule rule = visibleRules.get(index-3);
        return rule.schedule;
    }

    public Collection<String> getUserNames() {
        return userNames.keySet();
    }

    /**
     * Looks the name up as a full-name key and returns the mapped short name; names not in the map
     * come back unchanged.
     */
    public String getUserDisplayName(String name) {
        if(userNames.containsKey(name)) {
            return userNames.get(name);
        }
        return name;
    }

    public boolean isCloudEnabled() {
        return Profile.hasAndroidConfig(DayData.cloudData);
    }

    public boolean isValidComputerEntry(String entry) {
        boolean result = false;
        int n = entry.indexOf('*', 0);
        if(n > 0) {
            String name = entry.substring(0, n).trim();
            String addr = entry.substring(n + 1).trim();
            result = name.length() > 0 && addr.length() > 10;
        }
        return result;
    }

    /**
     * Without cloud config any version passes. With it, Config/Ver must parse as an integer above
     * 149, so "150" passes, while "149", a missing value (default "0") or non-numeric text fails.
     */
    public boolean isVersionSupported() {
        if(isCloudEnabled()) {
            String ver = DayData.cloudData.getString("Config", "Ver", "0");
            try {
                int n = Integer.parseInt(ver);
                final int minimum = 149;
                if(n > minimum) {
                    return true;
                }
            } catch(final NumberFormatException e) {
            }
            return false;
        }
        return true;
    }

    /**
     * buildVisibleRules uses this to hide rules with these two reserved names, matched ignoring
     * case.
     */
    public boolean isForbiddenKeyword(final String name) {
        return !Util.isEmpty(name)
                && (name.equalsIgnoreCase("*Forbidden*")
                || name.equalsIgnoreCase("*Forbidden system apps*"));
    }

    public boolean isPasswordEnabled() {
        return DayData.cloudData.getBoolean("Config", "Password.Enable", false);
    }

    public boolean isPasswordRemembered() {
        return DayData.localConfig.getBoolean("Password", "isPasswordRemembered", false);
    }

    /**
     * Compares, ignoring case, against the password stored in cloudData. The section, key and
     * default are kept encoded and decoded before use, and the stored value is decoded as well. An
     * empty input returns false.
     */
    public boolean checkPassword(String password) {
        if(!Util.isEmpty(password)) {
            password = password.toLowerCase();
            String key = TimeConverter.decode(encodedKeyA);
            String value = TimeConverter.decode(encodedKeyB);
            String realPass = TimeConverter.decode(DayData.cloudData.getString(key, value, encodedKeyC));
            realPass = realPass.toLowerCase();
            return password.equals(realPass);
        }
        return false;
    }

    /**
     * Checks that no other usage item already uses value as its real name. An empty value is
     * reported as not unique.
     */
    public boolean isUniqueName(String name, String value) {
        boolean result = false;
        if(!Util.isEmpty(value)) {
            result = true;
            name = name.toLowerCase();
            value = value.toLowerCase();
            for (UsageItem item : usageItems) {
                // The item whose name equals `name` is skipped, so an item may keep its own value.
                // Both sides are lowercased, so codes match ignoring case.
                if(!item.name.toLowerCase().equals(name)) {
                    if(item.getRealName().toLowerCase().equals(value)) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true only when the config file existed and loaded without an exception. A missing
     * file still runs the rest of the steps, and any exception is logged and gives false.
     */
    public boolean loadConfig() {
        boolean result = false;
        try {
            log("MainBase.loadConfig() 0");
            // Selection is cleared before reading, so the computers and active names come only
            // from localConfig.
            resetSelection();
            File f = getConfigFile();
            if(f == null) {
                return false;
            }
            // The path is set even when the file does not exist yet.
            DayData.localConfig.path = f.toString();
            if (!f.exists()) {
                log("MainBase.loadConfig() not exists");
            } else {
                log("MainBase.loadConfig() exists");
                DayData.localConfig.load();
                result = true;
            }
            loadComputers();
            activeUser = DayData.localConfig.getString("Config", "UserName.Active", "");
            activeComputer = DayData.localConfig.getString("Config","ComputerName.Active", "");
            log("MainBase.loadConfig() 1");
        } catch(final Exception e) {
            log("MainBase.loadConfig() Error "+e.getMessage());
        }
        return result;
    }

    /**
     * Collects enabled program rules, except the reserved forbidden names and, in simple
     * black/white-list mode, two special entries. It adds enabled URL rules only without Android
     * cloud config, then sorts by description and numbers the result from 0.
     */
    void buildVisibleRules() {
        visibleRules.clear();
        boolean bwListMode = Profile.isSimpleBWListMode(DayData.cloudData);
        List<Rule> list = new LinkedList<Rule>();
        for(final Rule rule : settings.getActiveProgramList().rules) {
            if(isForbiddenKeyword(rule.getRealName())
               || !rule.enabled) {
                continue;
            }
            if(bwListMode && rule.getRealName().equals("*AllWebsitesInWL*")) {
                continue; // in Simple BWList do not display: *AllWebsitesInWL*
            }
            if(bwListMode && rule.getRealName().equals("*Allowed*")) {
                continue; // in Simple BWList do not display: *Allowed*
            }
            list.add(rule);
        }
        // Add website rules:
        if(!Profile.hasAndroidConfig(DayData.cloudData)) {
            for(final Rule rule : settings.getActiveUrlList().rules) {
                if(!rule.enabled) {
                    continue;
                }
                list.add(rule);
            }
        }
        sortRules(list);
        int index = 0;
        for(final Rule rule : list) {
            visibleRules.put(index, rule);
            index++;
            // Only the first 100 sorted rules get a key; any rules after that are left out of
            // visibleRules.
            if(index == 100) {
                break;
            }
        }
    }

    /**
     * Below 60 it gives zero-padded minutes, so 5 gives "05 m". Otherwise 135 splits into h=2 and
     * m=15 and gives "02 h 15 m" with the default units.
     */
    public String formatMinutes(int minutes) {
        String result = "";
        if(minutes < 60) {
            result = String.format(Locale.getDefault(), "%02d "+minuteUnit, minutes);
        } else {
            int h = minutes / 60;
            int m = minutes - h*60;
            result = String.format(Locale.getDefault(), "%02d "+hourUnit+" %02d "+minuteUnit, h, m);
        }
        return result;
    }

    /**
     * Writes the current Profile and each visible rule into cloudData, and does nothing while
     * activeUser is empty.
     */
    public void persistActiveUser() {
        if(!Util.isEmpty(activeUser)) {
            settings.save(DayData.cloudData);
            saveVisibleRules();
        }
    }

    /**
     * Each entry is followed by a comma, so two entries give "a*x,b*y,"; split in loadComputers
     * drops the trailing empty field.
     */
    public void saveComputers() {
        log("MainBase.saveComputers()");
        StringBuffer pcs = new StringBuffer();
        for(final String entry : computerEntries) {
            pcs.append(entry);
            pcs.append(",");
        }
        DayData.localConfig.putString("Config", "Computers", pcs.toString());
    }

    /**
     * Writes the computers and active selections into localConfig and saves it; the result is
     * always true.
     */
    public boolean saveConfig() {
        boolean result = true;
        log("MainBase.saveConfig() 0");
        saveComputers();
        DayData.localConfig.putString("Config", "UserName.Active", activeUser);
        DayData.localConfig.putString("Config", "ComputerName.Active", activeComputer);
        DayData.localConfig.save();
        log("MainBase.saveConfig() 1");
        return result;
    }

    /**
     * Removes every existing Prize section before writing, so items removed from the list also
     * disappear from cloudData.
     */
    public void saveItems() {
        for(final String key : Section.listByType(DayData.cloudData, SectionType.Prize)) {
            DayData.cloudData.removeSection(key);
        }
        for(final UsageItem item : usageItems) {
            item.save(DayData.cloudData);
        }
    }

    void saveVisibleRules() {
        for(final Rule rule : visibleRules.values()) {
            rule.save(DayData.cloudData);
        }
    }

    /**
     * Returns the query result, or the exception's message when the call throws.
     */
    public String sendRequest(final String command) {
        String result;
        try {
            result = CloudClient.randomQuery(command);
        } catch(final Exception e) {
            result = e.getMessage();
        }
        return result;
    }

    /**
     * Ignored when no users are loaded. With persist set and a non-empty new user, the previous
     * user's settings and rules are saved before activeUser changes. Then the Profile is reloaded,
     * and visibleRules and listCount are rebuilt.
     */
    public void selectUser(final String user, boolean persist) {
        if (userNames.size() == 0) {
            return;
        }
        if(persist) {
            if(!Util.isEmpty(user)) {
                persistActiveUser();
            }
        }
        activeUser = user;
        // settings.name gets the mapped short name before loadFrom is called.
        settings.name = getUserDisplayName(user);
        settings.loadFrom(DayData.cloudData);
        buildVisibleRules();
        // For example, 4 visible rules give 6 rows with cloud config and 10 without.
        listCount = isCloudEnabled() ? visibleRules.size()+2 : visibleRules.size()+6;
    }

    public Context getContext() {
        return context;
    }

    public void saveCloudAddress(final String value) {
        if(!Util.isEmpty(value)) {
            DayData.localConfig.putString("Config", "Cloud", value);
        }
    }

    public ScheduleLoader getScheduleLoader() {
        return scheduleLoader;
    }

    /**
     * Stores the Context that every file and cloud method needs, and wires the schedule loader and
     * app info provider to this instance. It then replaces the unit, grant and cloud host defaults
     * with resource strings.
     */
    public void init(Context context) {
        this.context = context;
        cacheLog.init(context, "time_boss_cache.log");
        cloudLog.init(context, "time_boss_cloud_log.txt");
        scheduleLoader.setConfigManager(this);
        appInfoProvider.init(this);

        minuteUnit = this.context.getString(R.string.CS_M);
        hourUnit = this.context.getString(R.string.CS_H);
        grantWasUsed = this.context.getString(R.string.CS_GRANT_WAS_USED);
        CloudClient.CLOUD_HOST = this.context.getString(R.string.CS_DEFAULT_HOST);
        CloudClient.CLOUD_HOST_DEFAULT = getContext().getString(R.string.CS_CLOUD_HOST_USER_FRENDLY_NAME);

        log("--- MainBase.setContext() createDate:"+createDate.toString());
    }

    /**
     * Turns each '/' into a line break, so "a/b" becomes two lines; empty values come back
     * unchanged.
     */
    public String toMultiLine(final String value) {
        if(!Util.isEmpty(value)) {
            if(value.contains("/")) {
                return value.replace("/","\n");
            }
        }
        return value;
    }

    /**
     * Empty passwords are stored as they are and others are encoded first, matching getPassword,
     * which decodes only non-empty values.
     */
    public void savePassword(String key, String password) {
        if(!password.isEmpty()) {
            password = TimeConverter.encode(password);
        }
        DayData.localConfig.putString("Password", key, password);
    }

    public AppInfoProvider getAppInfoProvider() {
        return appInfoProvider;
    }

    public void savePasswordRemembered(boolean value) {
        DayData.localConfig.putBoolean("Password", "isPasswordRemembered", value);
    }

    /**
     * Invalid entries are dropped. A repeated name overwrites its value in the map, while the
     * entry list keeps both copies.
     */
    public void addComputer(final String entry) {
        if(!isValidComputerEntry(entry)) {
            return;
        }
        int n = entry.indexOf('*', 0);
        computerEntries.add(entry);
        computerAddresses.put(entry.substring(0, n).trim(), entry.substring(n + 1).trim());
    }

    /**
     * Removes an equal item first, then appends, so the item always ends up last in the list.
     */
    public void addOrReplaceItem(final UsageItem item) {
        removeItem(item);
        usageItems.add(item);
    }

    /**
     * Adds only when no item has the same name ignoring case; a null item is ignored.
     */
    public void addItemIfAbsent(final UsageItem item) {
        if(item == null) {
            return;
        }
        UsageItem item2 = findItem(item.name);
        if(item2 == null) {
            usageItems.add(item);
        }
    }

    public void clearComputers() {
        computerAddresses.clear();
        computerEntries.clear();
    }

    public void log(String message) {
        cloudLog.addLine(message);
    }

    /**
     * Deletes the config file and clears the selection, but values already loaded into localConfig
     * remain.
     */
    public void deleteConfig() {
        File f = getConfigFile();
        if(f != null) {
            f.delete();
            resetSelection();
        }
    }

    /**
     * Serializes cloudData, writes it encrypted with TimeConverter.key to a fresh local file, and
     * uploads that file with the PIN. Returns the upload result or an exception message.
     */
    public String uploadCloudData(String pin) {
        String result;
        String host = getCloudHost();
        try
        {
            File f = new File(context.getFilesDir(), "tb_data_cloud_00.dat");
            if(f.exists()) {
                f.delete();
            }
            TimeConverter.writeEncrypted(f, DayData.cloudData.toBytes(), TimeConverter.key);
            result = CloudClient.uploadFile(host, pin, "15", f);
        }
        catch (final Exception e)
        {
            result = e.getMessage();
        }
        return result;
    }

    public void deleteCacheLog() {
        File f = getCacheLogFile();
        if(f.exists()) {
            f.delete();
        }
    }

    public void deleteScreenshot() {
        screenshotName = "";
        File f = getScreenshotFile();
        if(f.exists()) {
            f.delete();
        }
    }

    public void removeItem(final UsageItem item) {
        if(usageItems.contains(item)) {
            usageItems.remove(item);
        }
    }

    /**
     * An empty result from downloadFile means success. Only then is the file decrypted into
     * cloudData and the users and items reloaded; otherwise the error text is returned.
     */
    public String downloadPcData(String pin) {
        String result;
        connected = false;
        String host = getCloudHost();
        try
        {
            final String cloudShortFileName = "00";
            final String cloudFileName = "tb_data_pc_"+ cloudShortFileName +".dat";
            File f = new File(context.getFilesDir(), cloudFileName);
            // The old copy is deleted first so a stale file cannot be decrypted after a failed
            // download.
            if(f.exists()) {
                f.delete();
            }
            result = CloudClient.downloadFile(host, pin, cloudFileName, f);
            if(Util.isEmpty(result)) {
                List<String> list = TimeConverter.readEncrypted(f, TimeConverter.key);
                DayData.cloudData.setLines(list);
                loadUsers();
            }
        }
        catch (final Exception e)
        {
            result = e.getMessage();
        }
        return result;
    }

    /**
     * On success it clears the cache log and temporary files, converts the download into a temp
     * file and tries to unzip it into the files directory. The cache log becomes the unzipped
     * logcloud0.log if one appears, otherwise the converted temp file.
     */
    public String downloadLogData(String pin) {
        String result;
        String host = getCloudHost();
        try
        {
            String cloudFileName = "tb_log_pc_00.dat";
            File f = new File(context.getFilesDir(), cloudFileName);
            if(f.exists()) {
                // The old copy is deleted so that f.exists() afterwards shows the download
                // actually wrote a file.
                f.delete();
            }
            result = CloudClient.downloadFile(host, pin, cloudFileName, f);
            if(f.exists()) {
                if(Util.isEmpty(result)) {
                    // if no error occurred:
                    File cacheFile = getCacheLogFile();
                    if(cacheFile.exists()) {
                        cacheFile.delete();
                    }
                    File cacheFileTmp = new File(context.getFilesDir(), "time_boss_cache.tmp");
                    if(cacheFileTmp.exists()) {
                        cacheFileTmp.delete();
                    }
                    // logcloud0.log is removed beforehand, so its existence after unzip shows it
                    // came from this download.
                    File log0 = new File(context.getFilesDir(), "logcloud0.log");
                    if(log0.exists()) { // delete the file (if it exists):
                        log0.delete();
                    }
                    TimeConverter.convertFile(f, cacheFileTmp, (short) 512);
                    try {
                        Util.unzip(cacheFileTmp, context.getFilesDir());
                    } catch (Exception e) {
                        // not an archive: use the converted file itself
                        log0 = cacheFileTmp;
                    }
                    File f2 = (log0.exists() ? log0 : cacheFileTmp);
                    Util.copyFile(f2, cacheFile);
                }
            }
        }
        catch (final Exception e)
        {
            result = e.getMessage();
        }
        return result;
    }

    /**
     * Downloads the screenshot into the temp file and converts it into the screenshot file. It
     * then reuses the temp file to fetch an info file whose first line becomes screenshotName,
     * which stays empty if any step fails.
     */
    public String downloadScreenshot(String pin) {
        String result;
        String host = getCloudHost();
        screenshotName = "";
        try
        {
            String cloudFileName = "tb_ss_pc_00.dat";
            File f = getTempFile();
            if(f.exists()) {
                f.delete();
            }
            result = CloudClient.downloadFile(host, pin, cloudFileName, f);
            if(f.exists()) {
                if(Util.isEmpty(result)) {
                    File fileSS = getScreenshotFile();
                    if(fileSS.exists()) {
                        fileSS.delete();
                    }
                    TimeConverter.convertFile(f, fileSS, (short) 107);
                    // The temp file is deleted so the later existence check reflects only the info
                    // download.
                    if(f.exists()) {
                        f.delete();
                    }
                    String info = "tb_ssinfo_pc_00.dat";
                    String infoResult = CloudClient.downloadFile(host, pin, info, f);
                    if(f.exists()) {
                        if (Util.isEmpty(infoResult)) {
                            info = Util.readFileText(f);
                            String lines[] = info.split("[\n\r]");
                            // Only the first line is kept, so info "12:30" followed by another
                            // line gives "12:30".
                            screenshotName = lines[0];
                        }
                    }
                }
            }
        }
        catch (final Exception e)
        {
            result = e.getMessage();
        }
        return result;
    }

    public String getBwListLabel(final boolean value) {
        int id = (value ? R.string.CS_PROPERTY_BWLIST_ITEM_IS_ACTIVE : R.string.CS_PROPERTY_BWLIST_ITEM_IS_NOT_ACTIVE);
        return toMultiLine(getContext().getString(id));
    }

    public String getTestResultMessage(final String result) {
        return toMultiLine(result);
    }

    /**
     * Uses the saved Config/Cloud value, falling back to CloudClient.CLOUD_HOST, which init sets
     * from resources.
     */
    public String getCloudHost() {
        return DayData.localConfig.getString("Config", "Cloud", CloudClient.CLOUD_HOST);
    }

    /**
     * Sorts the shared list in place and returns that same list, so changes made through it affect
     * what saveComputers writes.
     */
    public List<String> getComputers() {
        Collections.sort(computerEntries);
        return computerEntries;
    }

    /**
     * Looks up a key of computerAddresses, the text before '*'; an unknown key gives an empty
     * string.
     */
    public String getComputerName(final String address) {
        if(computerAddresses.containsKey(address)) {
            return computerAddresses.get(address);
        }
        return "";
    }

    public Collection<String> getComputerAddresses() {
        return computerAddresses.keySet();
    }

    /**
     * The stored value is decoded only when non-empty, and a missing key gives an empty string.
     */
    public String getPassword(String key) {
        String password = DayData.localConfig.getString("Password", key, "");
        if(!password.isEmpty()) {
            password = TimeConverter.decode(password);
        }
        return password;
    }

    /**
     * Matches names ignoring case and returns the first match; an empty name or no match gives
     * null.
     */
    public UsageItem findItem(final String name) {
        UsageItem item = null;
        if(!Util.isEmpty(name)) {
            final String lowerName = name.toLowerCase();
            for(final UsageItem entry : usageItems) {
                if(entry.name.toLowerCase().equals(lowerName)) {
                    item = entry;
                    break;
                }
            }
        }
        return item;
    }

    /**
     * Returns the live list, so changes made through it are what saveItems writes.
     */
    public List<UsageItem> getItems() {
        return usageItems;
    }
}
