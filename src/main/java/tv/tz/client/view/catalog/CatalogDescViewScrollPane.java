/*
 * Builds a vertically scrolling pane of text blocks whose preferred height is recomputed from the
 * current width. On each paint, the scroll pane checks whether its width minus 35 has changed. If
 * so, it sums the wrapped height of every editor pane in labels plus 7 each, adds staticHeight,
 * and applies that size to both mainBoxPanel and the scroll pane. The result is shown through a
 * wait wrapper.
 */
package tv.tz.client.view.catalog;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import tv.tz.client.view.WaitComponentWrapper;

public class CatalogDescViewScrollPane extends CatalogViewScrollPane {

	private static final long serialVersionUID = 8495009137496291876L;

	protected double staticHeight = 0;

	protected List<JEditorPane> labels;

	/**
	 * Starts at 343, so a first paint with a scroll-pane width of 378 (378 − 35 = 343) skips the
	 * size computation.
	 */
	protected int widthScrollPane = 343;

	protected JPanel mainBoxPanel;

	protected WaitComponentWrapper waitLayer = new WaitComponentWrapper();

	public CatalogDescViewScrollPane() {
		mainBoxPanel = new JPanel();

		labels = new LinkedList<JEditorPane>();

		// This replaces the scroll pane the superclass field initializer already built around this
		// component.
		scrollPane = new JScrollPane(CatalogDescViewScrollPane.this, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {

			private static final long serialVersionUID = 2609705517289494593L;

			@Override
			public void paint(Graphics g) {
				int width = scrollPane.getWidth() - 35;
				if (widthScrollPane != width) {
					widthScrollPane = width;

					// Worked example: at width 343, labels 40 and 60 high give 40 + 7 + 60 + 7 =
					// 114, plus staticHeight.
					double height = 0;
					for (JEditorPane edit : labels) {
						height += getFixedWidth(edit, widthScrollPane) + 7;
					}

					Dimension dimension = new Dimension(widthScrollPane, (new Double(staticHeight + height)).intValue());

					mainBoxPanel.setPreferredSize(dimension);
					scrollPane.setPreferredSize(dimension);
				}
				super.paint(g);
			}
		};

		scrollPane.getVerticalScrollBar().setUnitIncrement(16);

		waitLayer.warpComponent(scrollPane);
	}

	@Override
	public JComponent getView() {
		return waitLayer;
	}


	/**
	 * Returns the height a component prefers when laid out at the given width. The preferred size
	 * is cleared first so an earlier fixed size is not returned. The component is then sized to
	 * that width with a very tall height before its preferred height is read.
	 */
	public static int getFixedWidth(JComponent component, int width) {
		component.setPreferredSize(null);
		Dimension prefsize;
		component.setSize(new Dimension(width, Short.MAX_VALUE));
		prefsize = component.getPreferredSize();
		return (int) prefsize.getHeight();
	}
}
