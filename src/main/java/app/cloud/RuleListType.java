/*
 * List kinds, stored as text by RuleList.listTypeToString and parseListType.
 */
package app.cloud;

public enum RuleListType {
	None, ProgramWhite, ProgramBlack, UrlWhite, UrlBlack, UrlWithoutFilter, ProtectedFolder
}
