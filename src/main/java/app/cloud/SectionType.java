/*
 * Section kinds, stored as text by Section.sectionTypeToString and parseSectionType.
 */
package app.cloud;

public enum SectionType {
	None, Tlo,
	Principal, Prize,
	Browser, Messanger, ProcessToStopsIfSessionLocked
}
