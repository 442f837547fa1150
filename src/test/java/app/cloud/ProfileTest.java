/*
 * Tests that Profile.save writes its settings into the profile's section under the key names
 * shown, with 1/0 and decimal forms, and that load reads them back, falls back to defaults for
 * missing keys and keeps the real name held in memory. The content-filter words are saved when the
 * store has an AndroidConfig section and are absent without one; ContentFilter.parseWords
 * lower-cases, removes duplicates, sorts and drops short words.
 */
package app.cloud;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class ProfileTest {
	/**
	 * restrictionLevel is static and shared by every test, so it is reset after each one.
	 */
	@After
	public void resetShared() {
		Profile.restrictionLevel = 0;
	}

	@Test
	public void saveWritesProfileKeysAndLoadReadsThemBack() {
		Profile p = new Profile();
		p.name = "P";
		p.userName = "Anna";
		p.bossMode = false;
		p.logEnabled = false;
		p.logSystemProgram = true;
		p.programBlackListActive = false;
		p.inetBlackListActive = false;
		p.newAppsBlackListGroup = "G-B";
		p.browserSchedule.maxCount = 33;
		p.messengerSchedule.maxCount = 44;
		p.activityLog.warningCount = 7;
		p.activityLog.enabled = false;
		ConfigStore store = new ConfigStore();
		p.save(store);

		assertEquals("Anna", store.readString("P", "UserNameFull", null));
		assertEquals("0", store.readString("P", "Boss", null));
		assertEquals("0", store.readString("P", "Log", null));
		assertEquals("1", store.readString("P", "LogSystemProgram", null));
		assertEquals("0", store.readString("P", "programBlackListIsActive", null));
		assertEquals("Principal", store.readString("P", "SectionType", null));
		assertEquals("33", store.readString("P", "Inet.Max.Count", null));
		assertEquals("44", store.readString("P", "Mess.Max.Count", null));
		// Both keys hold the same change time: the Long key in milliseconds, the other as
		// ConfigStore date text.
		long changed = Long.parseLong(store.readString("P", "Last.ChangedDT.Long", null));
		assertEquals(ConfigStore.formatDate(new java.util.Date(changed)), store.readString("P", "Last.ChangedDT", null));
		assertFalse(store.hasSection("AndroidConfig"));
		assertNull(store.readString("P", "Android.BadWords", null)); // no content filter without AndroidConfig

		store.writeString("P", "RealName", "Stored");
		Profile q = new Profile();
		q.name = "P";
		// load ignores the stored RealName, and the value set in memory stays.
		q.setRealName("Mem");
		q.load(store, true);
		assertEquals("Anna", q.userName);
		assertEquals("Mem", q.getRealName());
		assertFalse(q.bossMode);
		assertFalse(q.logEnabled);
		assertTrue(q.logSystemProgram);
		assertFalse(q.programBlackListActive);
		assertFalse(q.inetBlackListActive);
		assertEquals("G-B", q.newAppsBlackListGroup);
		assertEquals(33, q.browserSchedule.maxCount);
		assertEquals(44, q.messengerSchedule.maxCount);
		assertEquals(7, q.activityLog.warningCount);
		assertFalse(q.activityLog.enabled);
		// With both black lists off, the white lists are the active ones.
		assertSame(q.programWhiteList, q.getActiveProgramList());
		assertSame(q.urlWhiteList, q.getActiveUrlList());

		store.removeSection("P");
		store.writeString("P", "Boss", "1");
		// After the section is removed, Boss=1 is the only stored key, so every other field comes
		// from defaults, and those make the black list the active program list again.
		q.load(store, true); // missing keys: defaults, not the earlier values
		assertSame(q.programBlackList, q.getActiveProgramList());
		assertTrue(q.bossMode);
		assertTrue(q.logEnabled);
		assertFalse(q.logSystemProgram);
		assertEquals(DayUtils.DEFAULT_USER_NAME, q.userName);
		// Here getUserName gives the section name, while load set userName to DEFAULT_USER_NAME.
		assertEquals("P", Profile.getUserName(store, "P"));
	}

	@Test
	public void loadWithAndroidConfigNormalizesContentFilterWords() {
		Profile.restrictionLevel = 1; // no default groups
		ConfigStore store = new ConfigStore();
		store.writeBoolean("AndroidConfig", "BWListSimpleMode", false);
		store.writeString("P", "Android.BadWords", "Zed;  Alpha*");
		store.writeString("P", "Android.GoodWords", "ok");
		Profile p = new Profile();
		p.name = "P";
		p.load(store, true);
		ConfigStore out = new ConfigStore();
		out.writeBoolean("AndroidConfig", "BWListSimpleMode", false);
		p.save(out);
		// Traced: "Zed;  Alpha*" is split at ';', trimmed, lower-cased and sorted into "alpha*,
		// zed"; the good word "ok" has only two letters and is dropped, leaving empty text.
		assertEquals("alpha*, zed", out.readString("P", "Android.BadWords", null));
		assertEquals("", out.readString("P", "Android.GoodWords", null));
	}

	private static String parsed(String words, int type) {
		ContentFilter f = new ContentFilter();
		f.profileName = "P";
		f.parseWords(words, type);
		ConfigStore store = new ConfigStore();
		f.save(store);
		return store.readString("P", type == 0 ? "Android.BadWords" : "Android.GoodWords", null);
	}

	@Test
	public void parseWordsNormalizesSortsAndDropsShortWords() {
		// '*' sorts before letters, so "*bar" comes first; "ab" has only two letters and is
		// dropped.
		assertEquals("*bar, foo*", parsed("Foo*; *bar, ab", 0));
		// Repeats of "cat" and "dog*" collapse to one each after trimming and lower-casing.
		assertEquals("*cat*, cat, dog*", parsed(" Cat ;cat,*CAT*,dog*,dog*", 1));
		assertEquals("abc", parsed("a*bc, *ab*, **x*", 0)); // inner '*' stripped; "ab" and "x" too short
		assertEquals("", parsed("", 0));
		assertEquals("", parsed(" ; ,", 1));

		ContentFilter f = new ContentFilter();
		f.profileName = "P";
		f.parseWords("one1, two2", 0);
		f.parseWords("good", 1);
		f.parseWords("three", 0); // a new parse replaces the old words of that type only
		ConfigStore store = new ConfigStore();
		f.save(store);
		assertEquals("three", store.readString("P", "Android.BadWords", null));
		assertEquals("good", store.readString("P", "Android.GoodWords", null));
	}
}
