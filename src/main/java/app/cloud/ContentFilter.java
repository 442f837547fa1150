/*
 * Keeps a profile's page content filter settings and turns its comma- or semicolon-separated bad
 * and good word strings into sorted pattern lists. load reads the flags and both word strings from
 * the ConfigStore section named by profileName, then reparses them so the stored strings come back
 * normalized; save writes them to the same keys. Each word map is keyed 0 for bad words and 1 for
 * good words, and parseWords refills the lists of one key at a time. profileName must be set
 * before load or save.
 */
package app.cloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ContentFilter {
	public String profileName = "";
	public String homeUrl = "";
	public boolean contentFilterEnabled = true;
	public boolean contentFilterForUrlsInGroups = false;
	public boolean contentFilterAll = false;
	public boolean contentFilterForAppsInGroups = false;
	
	private String badWords = "";
	private String goodWords = "";
	/**
	 * For each key (0 bad, 1 good), filterWords holds the rebuilt patterns; the other four maps
	 * hold the bare words, sorted by where the wildcards stood.
	 */
	private HashMap<Integer, ArrayList<String>> filterWords = null;
	private HashMap<Integer, ArrayList<String>> exactWords = null;
	private HashMap<Integer, ArrayList<String>> containsWords = null;
	private HashMap<Integer, ArrayList<String>> suffixWords = null;
	private HashMap<Integer, ArrayList<String>> prefixWords = null;

	/**
	 * Both keys are created up front so parseWords can clear and fill lists without null checks;
	 * no other wordType has lists.
	 */
	public ContentFilter() {
		filterWords = new HashMap<Integer, ArrayList<String>>(2);
		exactWords = new HashMap<Integer, ArrayList<String>>(2);    
		containsWords = new HashMap<Integer, ArrayList<String>>(2); 
		suffixWords = new HashMap<Integer, ArrayList<String>>(2);   
		prefixWords = new HashMap<Integer, ArrayList<String>>(2);   
		filterWords.put(0, new ArrayList<String>());
		filterWords.put(1, new ArrayList<String>());
		exactWords.put(0, new ArrayList<String>());
		exactWords.put(1, new ArrayList<String>());
		containsWords.put(0, new ArrayList<String>());
		containsWords.put(1, new ArrayList<String>());
		suffixWords.put(0, new ArrayList<String>());
		suffixWords.put(1, new ArrayList<String>());
		prefixWords.put(0, new ArrayList<String>());
		prefixWords.put(1, new ArrayList<String>());
	}
	
	/**
	 * Strips every '*' and drops words of two characters or fewer, so "ab*" is ignored. The bare
	 * word goes into wordList and a rebuilt pattern into result, each only once: wildcard 0 gives
	 * "foo*", 1 gives "*foo", 2 gives "*foo*", and -1 keeps the bare word, so an exact entry
	 * "x*yz" becomes "xyz".
	 */
	private void addWord(
		ArrayList<String> result, 
		ArrayList<String> wordList, 
		String word, 
		int wildcard
	) {
		String checked = word.replace("*", "");
		if (checked.length() > 2) {
			if (!wordList.contains(checked)) {
				wordList.add(checked);
			}
			if (wildcard == 0) {
				checked += "*";
			}
			if (wildcard == 1) {
				checked = "*" + checked;
			}
			if (wildcard == 2) {
				checked = "*" + checked + "*";
			}
			if (!result.contains(checked)) {
				result.add(checked);
			}
		}
	}
	/**
	 * Reparsing overwrites badWords and goodWords with their normalized, sorted form.
	 */
	private void reloadWords(ConfigStore store){
		parseWords(badWords, 0);
		parseWords(goodWords, 1);
		
		ArrayList<String> exeInBlackList = Profile.listProgramNames(store, this.profileName, null, true);
		ArrayList<String> exeInWhiteList = Profile.listProgramNames(store, this.profileName, null, false);
	}

	public void resetDefaults() {
		homeUrl = DayUtils.DEFAULT_HOME_URL;
	    contentFilterEnabled = true;
	    contentFilterForUrlsInGroups = false;
	    contentFilterAll = false;
	    contentFilterForAppsInGroups = false;
	}

	public void load(ConfigStore store, boolean deep) {
		String userName = Profile.getUserName(store, profileName);
		homeUrl = store.getString(profileName, "Android.HomeUrl", homeUrl);
		// The DayUtils defaults apply only when the key is missing; both strings are normalized
		// afterwards by reloadWords.
		badWords = store.getString(profileName, "Android.BadWords", DayUtils.DEFAULT_BAD_WORDS);
		goodWords = store.getString(profileName, "Android.GoodWords", DayUtils.DEFAULT_GOOD_WORDS);
		contentFilterEnabled = store.getBoolean(profileName, "Android.ContentFilter", contentFilterEnabled);
		contentFilterAll = store.getBoolean(profileName, "Android.ContentFilterAll", contentFilterAll);
		contentFilterForUrlsInGroups = store.getBoolean(profileName, "Android.ContentFilterForUrlsInGroups", contentFilterForUrlsInGroups);
		contentFilterForAppsInGroups = store.getBoolean(profileName, "Android.ContentFilterForAppsInGroups", contentFilterForAppsInGroups);
		reloadWords(store);
	}

	public void save(ConfigStore store) {
		store.setString(profileName, "Android.HomeUrl", homeUrl);
		store.setBoolean(profileName, "Android.ContentFilter", contentFilterEnabled);
		store.setBoolean(profileName, "Android.ContentFilterAll", contentFilterAll);
		store.setBoolean(profileName, "Android.ContentFilterForUrlsInGroups", contentFilterForUrlsInGroups);
		store.setBoolean(profileName, "Android.ContentFilterForAppsInGroups", contentFilterForAppsInGroups);
		store.setString(profileName, "Android.BadWords", badWords);
		store.setString(profileName, "Android.GoodWords", goodWords);
	}

	/**
	 * Example for "Foo*; *bar , ab*": lowercasing, splitting and trimming give "foo*", "*bar" and
	 * "ab*"; "foo*" goes to the prefix list as "foo", "*bar" to the suffix list as "bar", "ab*" is
	 * dropped by addWord, and badWords becomes "*bar, foo*" because '*' sorts before letters.
	 */
	public void parseWords(String words, int wordType) {
		filterWords.get(wordType).clear();
		containsWords.get(wordType).clear();
		prefixWords.get(wordType).clear();
		suffixWords.get(wordType).clear();
		exactWords.get(wordType).clear();
		
		// Entries keep inner spaces; empty input gives one empty entry that the length check
		// skips, leaving the word string empty.
		String[] full = words.toLowerCase().split("[,;]");
		for (String record : full) {
			String wrk = record.trim();
			if (wrk.length() > 2) {
				if (wrk.startsWith("*")) {
					if (wrk.endsWith("*")) {
						addWord(filterWords.get(wordType), containsWords.get(wordType), wrk, 2);
					} else {
						addWord(filterWords.get(wordType), suffixWords.get(wordType), wrk, 1);
					}
				} else {
					if (wrk.endsWith("*")) {
						addWord(filterWords.get(wordType), prefixWords.get(wordType), wrk, 0);
					} else {
						addWord(filterWords.get(wordType), exactWords.get(wordType), wrk, -1);
					}
				}
			}
		}
		// Sorting makes the rebuilt string independent of input order; the trailing ", " is cut
		// below.
		Collections.sort(filterWords.get(wordType));
		StringBuilder temp = new StringBuilder();
		for (String word : filterWords.get(wordType)) {
			temp.append(word);
			temp.append(", ");
		}
		if (wordType == 0) {
			badWords = temp.toString();
			if (badWords.endsWith(", ")) {
				badWords = badWords.substring(0, badWords.length() - 2);
			}
		}
		if (wordType == 1) {
			goodWords = temp.toString();
			if (goodWords.endsWith(", ")) {
				goodWords = goodWords.substring(0, goodWords.length() - 2);
			}
		}
	}

}
