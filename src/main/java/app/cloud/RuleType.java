/*
 * Rule kinds, inferred by Rule.detectType or stored as text.
 */
package app.cloud;

public enum RuleType {
	None, Exe, Folder, Url, Group
}
