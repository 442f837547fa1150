/*
 * Holds the warning options of a time-limited section (the warning count, whether warnings are on,
 * the message, sound file and volume, notification flag and type) and stores them under the
 * section's name.
 */
package app.cloud;

public class WarningSettings {
	public boolean enabled;
	public int warningCount = 5;
	public int warningType;
	public int warningFlag = NotificationType.Message.value;
	public String newMessage  ="";     
	public String soundFileName="";
	/**
	 * The constructor runs reset, which sets the volume to 100.
	 */
	public int soundVolume = 50;
	
	public TimeLimitedSection context = null; 
	
	
	public WarningSettings(TimeLimitedSection context) {
		this.context = context;
		this.reset();		
	}
	
	/**
	 * warningType is not touched here and keeps its previous value.
	 */
	public void reset() {
		enabled  = true;
		warningCount = 5;
		warningFlag = NotificationType.Message.value;
		newMessage = DayUtils.defaultMessage;
		soundFileName="";
		soundVolume=100;
	}
	
	/**
	 * Load and save use the section context.name for all seven keys.
	 */
	public void load(ConfigStore current) {
		reset();
		this.warningCount=current.readInt(this.context.name,"Warning.Count",this.warningCount);
		this.enabled=current.readBoolean(this.context.name,"Warning.Enable",this.enabled);
		this.newMessage=current.readString(this.context.name,"Warning.MessageNew",newMessage);
		this.soundFileName=current.readString(this.context.name,"Warning.SoundFileName",soundFileName);
		this.soundVolume=current.readInt(this.context.name,"Warning.SoundVolume",soundVolume);
		this.warningFlag=current.readInt(this.context.name,"Warning.Flag",warningFlag);
		this.warningType=current.readInt(this.context.name,"Warning.Type",warningType);
	}
	
	/**
	 * The keys carry no application-kind prefix, unlike the keys TimeLimit writes.
	 */
	public void save(ConfigStore current) {
		current.writeInt(this.context.name,"Warning.Count", this.warningCount);
		current.writeBoolean(this.context.name,"Warning.Enable", this.enabled);
		current.writeString(this.context.name,"Warning.MessageNew", this.newMessage);
		current.writeString(this.context.name,"Warning.SoundFileName", this.soundFileName);
		current.writeInt(this.context.name,"Warning.SoundVolume", this.soundVolume);
		current.writeInt(this.context.name,"Warning.Flag", this.warningFlag);
		current.writeInt(this.context.name,"Warning.Type", this.warningType);
	}
	
	
}
