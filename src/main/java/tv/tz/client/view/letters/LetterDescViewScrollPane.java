/*
 * Provides a scroll pane for letter text whose content height follows the wrapped height of the
 * JEditorPane instances in labels. The scroll pane's paint recalculates the preferred size of
 * mainBoxPanel whenever the visible width changes. getView hands out the wait wrapper around the
 * scroll pane, so the wait panel can cover the content.
 */
package tv.tz.client.view.letters;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import tv.tz.client.view.WaitComponentWrapper;

public class LetterDescViewScrollPane extends LetterViewScrollPane {
	private static final long serialVersionUID = 8495009137496291876L;

	protected double staticHeight = 0.0;
	protected List<JEditorPane> labels;
	protected int widthScrollPane = 343;
	protected JPanel mainBoxPanel;
	protected  WaitComponentWrapper waitLayer=new WaitComponentWrapper();

	public LetterDescViewScrollPane() {
		mainBoxPanel = new JPanel();
		labels = new LinkedList<JEditorPane>();
		scrollPane = new JScrollPane(this,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {
			private static final long serialVersionUID = 2609705517289494593L;

			@Override
			public void paint(Graphics g) {
				// recompute the content height whenever the visible width changes
				int width = scrollPane.getWidth() - 30;
				if (widthScrollPane != width) {
					widthScrollPane = width;
					double heightTmp = 0.0;
					for (JEditorPane edit : labels) {
						heightTmp += getFixedWidth(edit, widthScrollPane);
					}

					// For example, a 400-wide scroll pane gives a width of 370. Labels of 100 and
					// 50 plus a staticHeight of 10 give 10 + 150 + 30 = 190.
					Dimension dimension = new Dimension(widthScrollPane,
							new Double(staticHeight + heightTmp + 30).intValue());
					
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
	public Component getView(){
		return waitLayer;
	}
	
	/**
	 * Clearing the preferred size and giving the component this width with an unbounded height
	 * makes Swing recompute the preferred height for text wrapped at that width. The component
	 * keeps that size afterward.
	 */
	public static int getFixedWidth(JComponent component, int width) {
		component.setPreferredSize(null);
		component.setSize(new Dimension(width, Short.MAX_VALUE));
		Dimension preferredSize = component.getPreferredSize();

		return preferredSize.height;
	}

}
