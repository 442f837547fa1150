/*
 * An ordered list of rules of one list type owned by a section, stored flat in ConfigStore where
 * each rule section names its owner in Parent and its list in TloListType. load matches stored
 * sections by both keys and reuses in-memory rules with the same section name; save deletes those
 * stored sections and their direct children, then writes every in-memory rule. Rules added here
 * take the list's owner, not the list, as parent.
 */
package app.cloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuleList {
	/**
	 * Правила, используемые в списке
	 */
	public List<Rule> rules = new ArrayList<Rule>(); 
	/**
	 * Parent
	 */
	TimeLimitedSection parent = null;
	/**
	 * ProgramBlack, ProgramWhite, UrlBlack, UrlWhite, UrlWithoutFilter or ProtectedFolder
	 */
	public RuleListType listType;
	/**
	 * Режим без ограничения времени
	 */
	public boolean withoutTimeLimitation = false;

	public RuleList(TimeLimitedSection parent, RuleListType listType, boolean withoutTL) {
		setParent(parent);
		this.listType = listType;
		this.withoutTimeLimitation = withoutTL;
		clear();
	}
	/**
	 * Matches Parent ignoring case, across all list types.
	 */
	static List<String> listChildNames(ConfigStore store, String targetName) {
		List<String> result = new ArrayList<String>();
		for (Map.Entry<String,HashMap<String,String>> record : store.data.entrySet()) {
			HashMap<String, String> section = record.getValue();
			if (section.containsKey("Parent") && section.get("Parent").equalsIgnoreCase(targetName)) {
				result.add(record.getKey());
			}
		}
		return result;
	}
	/**
	 * Every section carrying Parent is expected to carry TloListType too, as Rule.save writes
	 * both; both compare ignoring case.
	 */
	public static List<String> listNamesByParentAndType(ConfigStore store, String targetName, String typeStr) {
		List<String> result = new ArrayList<String>();
		for (Map.Entry<String,HashMap<String,String>> record : store.data.entrySet()) {
			HashMap<String, String> section = record.getValue();
			if (!section.containsKey("Parent")) {
				continue;
			}
			if (   section.get("Parent").equalsIgnoreCase(targetName) 
				&& section.get("TloListType").equalsIgnoreCase(typeStr) 
			) {
				result.add(record.getKey());
			}
		}
		return result;
	}
	public static RuleListType parseListType(String text) {
		if (text.equals("ProgramBlack")) {
			return RuleListType.ProgramBlack;
		}
		if (text.equals("ProgramWhite")) {
			return RuleListType.ProgramWhite;
		}
		if (text.equals("ProtectedFolder")) {
			return RuleListType.ProtectedFolder;
		}
		if (text.equals("UrlBlack")) {
			return RuleListType.UrlBlack;
		}
		if (text.equals("UrlWhite")) {
			return RuleListType.UrlWhite;
		}
		if (text.equals("UrlWithoutFilter")) {
			return RuleListType.UrlWithoutFilter;
		}
		return RuleListType.None;
	}

	public static String listTypeToString(RuleListType listType){
		switch (listType) {
			case ProgramBlack:
				return "ProgramBlack";
			case ProgramWhite:
				return "ProgramWhite";
			case ProtectedFolder:
				return "ProtectedFolder";
			case UrlBlack:
				return "UrlBlack";
			case UrlWhite:
				return "UrlWhite";
			case UrlWithoutFilter:
				return "UrlWithoutFilter";
			default:
				return "None";
		}
	}
	/**
	 * A null rule is skipped and returned as given.
	 */
	public Rule addRule(Rule rule) {
		if (rule != null) {
			rule.setParent(this.getParent());
			rules.add(rule);
		}
		return rule;
	}
	
	/**
	 * Lookup ignores case; a new rule inherits this list's type and time-limitation mode.
	 */
	public Rule getOrCreateRule(String ruleName) {
		Rule result = findRule(ruleName);
		if (result == null) {
			result = new Rule(getParent(), ruleName, listType, withoutTimeLimitation);
			addRule(result);
		}
		return result;
	}

	public void clear() {
		rules.clear();
	}

	/**
	 * Returns the first rule whose section name matches ignoring case, or null.
	 */
	public Rule findRule(String ruleName) {
		Rule result = null;
		for (Rule rule : rules) {
			if (rule.name.equalsIgnoreCase(ruleName)) {
				result = rule;
				break;
			}
		}
		return result;
	}
	/**
	 * Compares real names, not section names, ignoring case: "*allowed*" finds "*Allowed*".
	 */
	public Rule findRuleByRealName(String ruleName) {
		Rule result = null;
		for (Rule rule : rules) {
			if (rule.getRealName().equalsIgnoreCase(ruleName)) {
				result = rule;
				break;
			}
		}
		return result;
	}
	public TimeLimitedSection getParent() {
		return parent;
	}
	/**
	 * Список представлений ключей в store для ключа parent
	 * @return список
	 */
	List<String> listStoredNames(ConfigStore store) {
		return listNamesByParentAndType(store, getParent().name, listTypeToString(listType));
	}
	/**
	 * Nothing is removed, so rules in memory but absent from the store stay; Profile.load clears
	 * the lists beforehand through resetDefaults.
	 */
	public void load(ConfigStore store, boolean deep) {
		List<String> names = listStoredNames(store);
		for (String name : names) {
			Rule rule = getOrCreateRule(name);
			rule.load(store, deep);
		}
	}

	/**
	 * Deletion reaches the stored rules of this owner and type and the sections whose Parent names
	 * one of them, one level down; group rules then write their own children.
	 */
	public void save(ConfigStore store) {
		// Удалим старые записи
		List<String> names = listStoredNames(store);
		for (int i = names.size() - 1; i >= 0; i--) {
			String parentName = names.get(i);
			// Удалим и подчиненные записи
			List<String> childGroups = listChildNames(store, parentName);
			for (String childName : childGroups) {
				store.removeSection(childName);
			}
			store.removeSection(parentName);
		}
		// Добавим новые
		for (Rule rule : rules) {
			rule.save(store);
		}
	}

	/**
	 * Propagates the new parent to rules already in the list.
	 */
	public void setParent(TimeLimitedSection parent) {
		this.parent = parent;
		for (Rule rule : rules) {
			rule.setParent(this.parent);
		}
	}
}
