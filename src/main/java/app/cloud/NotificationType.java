/*
 * Ways to notify the user, each exposing a power-of-two number through the public value field.
 */
package app.cloud;

public enum NotificationType {
	None      (0),
	Message   (1),
	SoundFile (2),
	Beep      (4);
	
	public int value;
	NotificationType(int value){
		this.value = value;
	}
}
