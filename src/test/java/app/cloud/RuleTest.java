/*
 * Checks how Rule picks a RuleType from a real name, and how a RuleList writes its rules, nested
 * group children included, to a ConfigStore and reads them back. profileWithGroup builds the data
 * the list tests share: one group holding a child, and one exe rule. Each rule is stored as a
 * section named after the rule, with Parent and TloListType keys. Saving again to the same store
 * removes the sections of rules the list no longer holds.
 */
package app.cloud;

import static org.junit.Assert.*;

import org.junit.Test;

public class RuleTest {
	@Test
	public void detectTypeOrdersUrlDefaultsDotsAndWildcards() {
		// Empty and null names both map to None, so callers need not check for null first.
		assertEquals(RuleType.None, Rule.detectType(""));
		assertEquals(RuleType.None, Rule.detectType(null));
		// A scheme in any case, or a www prefix, makes a Url even when asterisks are present, so
		// the URL test comes before the wildcard one.
		assertEquals(RuleType.Url, Rule.detectType("HTTPS://Example.org"));
		assertEquals(RuleType.Url, Rule.detectType("www.*game*"));
		assertEquals(RuleType.Url, Rule.detectType(DayUtils.DEFAULT_URL));
		assertEquals(RuleType.Exe, Rule.detectType(DayUtils.DEFAULT_EXE));
		assertEquals(RuleType.Exe, Rule.detectType("game.exe"));
		assertEquals(RuleType.Exe, Rule.detectType("RUN.BAT"));
		// A dotted name with no leading dot, wildcard or path still counts as Exe, which covers
		// Android package names.
		assertEquals(RuleType.Exe, Rule.detectType("com.android.settings"));
		// A leading asterisk or dot, or a backslash path, makes a Folder rule, even when the name
		// ends in .exe.
		assertEquals(RuleType.Folder, Rule.detectType("*.exe"));
		assertEquals(RuleType.Folder, Rule.detectType(".hidden"));
		assertEquals(RuleType.Folder, Rule.detectType("C:\\Games"));
		// Asterisks around a name make a Group, and a dot between them does not turn it into a
		// Folder or Exe.
		assertEquals(RuleType.Group, Rule.detectType("*Forbidden*"));
		assertEquals(RuleType.Group, Rule.detectType("*a.b*"));
	}

	/** A profile "P" whose program black list holds group G1 (child C1) and exe rule R2. */
	private static Profile profileWithGroup() {
		Profile p = new Profile();
		p.name = "P";
		Rule group = new Rule(p, "G1", RuleListType.ProgramBlack, false);
		group.setRealName("*Games*");
		group.schedule.maxCount = 25;
		Rule child = new Rule(null, "C1", RuleListType.ProgramBlack, true); // addRule sets the parent
		child.setRealName("launcher");
		child.type = RuleType.Exe; // stored type wins over detectType's Folder
		group.children.addRule(child);
		p.programBlackList.addRule(group);
		Rule exe = new Rule(p, "R2", RuleListType.ProgramBlack, false);
		exe.setRealName("tool.exe");
		p.programBlackList.addRule(exe);
		return p;
	}

	@Test
	public void ruleListSaveAndLoadKeepGroupsWithTheirChildren() {
		ConfigStore store = new ConfigStore();
		profileWithGroup().programBlackList.save(store);
		// The group's Parent is the profile name and the child's Parent is the group name, which
		// is what load uses to rebuild the nesting.
		assertEquals("P", store.readString("G1", "Parent", null));
		assertEquals("G1", store.readString("C1", "Parent", null));
		assertEquals("ProgramBlack", store.readString("C1", "TloListType", null));

		Profile q = new Profile();
		q.name = "P";
		// Both lists load from one store, and TloListType sends each section to its own list, so
		// the white list stays empty.
		q.programBlackList.load(store, true);
		q.programWhiteList.load(store, true);
		assertTrue(q.programWhiteList.rules.isEmpty());
		// Only the two top-level rules are in rules; the child sits under its group.
		assertEquals(2, q.programBlackList.rules.size());
		// Lookup by name ignores case, and so does the lookup by real name further down.
		Rule g = q.programBlackList.findRule("g1");
		assertEquals("*Games*", g.getRealName());
		assertEquals(RuleType.Group, g.type);
		assertSame(q, g.parent);
		assertEquals(25, g.schedule.maxCount);
		assertEquals(1, g.children.rules.size());
		Rule c = g.children.rules.get(0);
		assertEquals("C1", c.name);
		assertEquals("launcher", c.getRealName());
		assertEquals(RuleType.Exe, c.type);
		assertTrue(c.withoutTimeLimitation);
		assertSame(g, c.parent);
		Rule r = q.programBlackList.findRuleByRealName("TOOL.EXE");
		assertTrue(r.children.rules.isEmpty());
	}

	@Test
	public void saveRemovesRulesDroppedInMemoryWithTheirChildren() {
		Profile p = profileWithGroup();
		ConfigStore store = new ConfigStore();
		// A section of the same list type whose Parent is not this profile must survive every
		// save.
		store.writeString("Other", "Parent", "X");
		store.writeString("Other", "TloListType", "ProgramBlack");
		p.programBlackList.save(store);
		assertTrue(store.hasSection("C1"));

		// The group is removed only in memory; the next save must delete its section and its
		// child's.
		p.programBlackList.rules.remove(p.programBlackList.findRule("G1"));
		p.programBlackList.save(store);
		assertFalse(store.hasSection("G1"));
		assertFalse(store.hasSection("C1"));
		assertTrue(store.hasSection("R2"));
		assertTrue(store.hasSection("Other"));

		// After clear, a save drops every section this list wrote and still keeps the other one.
		p.programBlackList.clear();
		p.programBlackList.save(store);
		assertFalse(store.hasSection("R2"));
		assertTrue(store.hasSection("Other"));
	}
}
