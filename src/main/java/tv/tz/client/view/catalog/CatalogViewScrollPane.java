/*
 * Puts this panel inside a scroll pane that always shows a vertical bar and never a horizontal
 * one, scrolls 16 pixels per unit, and returns the scroll pane as the view.
 */
package tv.tz.client.view.catalog;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class CatalogViewScrollPane extends CatalogViewPanel {

	private static final long serialVersionUID = -563272251419159970L;

	/**
	 * Field initializers run before the constructor body, so the scroll pane already exists when
	 * the unit increment is set.
	 */
	protected JScrollPane scrollPane = new JScrollPane(this, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

	public CatalogViewScrollPane() {
		super();

		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
	}

	@Override
	public JComponent getView() {
		return scrollPane;
	}
}
