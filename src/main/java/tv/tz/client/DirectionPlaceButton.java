/*
 * Two values, LEFT and RIGHT, for placing a button on one side.
 */
package tv.tz.client;

public enum DirectionPlaceButton {
	
	LEFT, RIGHT;

}
