package app.cloud;

/**
 * The two stores the app works on.
 */
public class DayData {
	/**
	 * The app's own settings file; ConfigManager.loadConfig sets its path.
	 */
	public static final ConfigStore localConfig = new ConfigStore();
	/**
	 * The computer's data: Get fills it and Send uploads it.
	 */
	public static final ConfigStore cloudData = new ConfigStore();
}
