/*
 * Puts the panel inside its own scroll pane, with the vertical bar always shown, no horizontal bar
 * and a unit step of 16, and returns that pane from getView.
 */
package tv.tz.client.view.letters;

import java.awt.Component;

import javax.swing.JScrollPane;

public class LetterViewScrollPane extends LettersViewPanel
{

	private static final long serialVersionUID = -563272251419159970L;

	protected JScrollPane scrollPane;

	public LetterViewScrollPane()
	{
		scrollPane = new JScrollPane(this, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
	}

	@Override
	public Component getView()
	{
		return scrollPane;
	}

}
