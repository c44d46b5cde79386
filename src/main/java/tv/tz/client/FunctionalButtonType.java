/*
 * Three kinds of window control button: close, expand and minimize.
 */
package tv.tz.client;

public enum FunctionalButtonType {
	CLOSE,
	EXPAND,
	MINIMIZE; 

}
