/*
 * Three-valued selection state: selected, deselected or indeterminate.
 */
package tv.tz.client.view;

enum Status {
	SELECTED, DESELECTED, INDETERMINATE
}
