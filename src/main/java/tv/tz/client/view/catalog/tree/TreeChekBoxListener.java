/*
 * Callback that a check-box tree uses to report a boolean state.
 */
package tv.tz.client.view.catalog.tree;

public interface TreeChekBoxListener {
	void fireEvent(boolean isSelected);

}
