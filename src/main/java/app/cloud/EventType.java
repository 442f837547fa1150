package app.cloud;

/**
 * Event kinds of the computer's event log, written by name in a log line's type field.
 */
public enum EventType {
	Unknown, Start, Stop, PowerOn, PowerOff, ProgramStart, ProgramStop, Prize, Warning, Service,
	Terminate, ProgramTerminate, URL, URLStop, ContentStop, Error;

	/**
	 * Unknown for a name that is not listed.
	 */
	public static EventType parse(String name) {
		for (EventType type : values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return Unknown;
	}
}
