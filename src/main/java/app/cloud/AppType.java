/*
 * Kinds of application a time limit can apply to, each tagged with a power-of-two number.
 */
package app.cloud;

public enum AppType {
	None       (0),
	Main       (1),
	Browser    (2),
	Messanger  (4),
	Program    (8),
	Url        (16);
	
	AppType(int value){
	}

}
