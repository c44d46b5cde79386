/*
 * Extends the progress dialog with a second bar, ranging from 0 to 100, that is driven by
 * MoveCollectionUpdateEvent values from the event dispatcher. registerListeners adds the move
 * listener next to the inherited ones, and dispose removes it before the parent cleans up.
 * paintProgressBar lays out the question, both bars and the buttons, with the buttons disabled.
 * When the second bar reaches 100, the final text is shown, the buttons are enabled again and the
 * dialog's close step runs.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.MoveCollectionUpdateEvent;

/**
 * Window for showing progress of moving collection.
 * 
 */
public class MoveCollectionProgressDialog extends ProgressDialog {

	private static final long serialVersionUID = -7624694716606378097L;

	private JProgressBar secondProgressBar;
	private AppEventViewListener moveListener;

	public MoveCollectionProgressDialog(Window parent, int width, int height, String text, ClientTimer timer, TypeAnswerButton button1,
			TypeAnswerButton button2, TypeAnswerButton button3, DialogListener listener, EventDispatcher eventDispatcher) {

		super(parent, width, height, text, timer, button1, button2, button3, listener, eventDispatcher);

		this.secondProgressBar = new JProgressBar();
		secondProgressBar.setMinimum(0);
		secondProgressBar.setMaximum(100);
		secondProgressBar.setFont(PTSansFont.REGULAR.getFont(12));
		secondProgressBar.setStringPainted(true);
		// The bar is 40 pixels narrower than the dialog, so a 400-wide dialog gives a 360x24 bar.
		Dimension dimension = new Dimension(this.getWidth() - 40, 24);
		secondProgressBar.setPreferredSize(dimension);
		// This second font call replaces the one above, so the bar ends up at size 13.
		secondProgressBar.setFont(PTSansFont.REGULAR.getFont(13));

		// Lays out the panel again now that the second bar exists, so it gets its own row.
		paintProgressBar();
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		moveListener = new AppEventViewListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				// The listener is registered only for MoveCollectionUpdateEvent, so the cast
				// relies on the dispatcher passing events of that class.
				MoveCollectionUpdateEvent event = (MoveCollectionUpdateEvent) appEvent;
				int value = event.getValue();
				String text = event.getText();
				updateSecondProgressBar(value, text);
			}
		};
		eventDispatcher.addListener(MoveCollectionUpdateEvent.class, moveListener);
	}

	@Override
	public void dispose() {
		// The listener is removed before super.dispose, so dispatched updates no longer reach
		// updateSecondProgressBar on this dialog.
		eventDispatcher.removeListener(MoveCollectionUpdateEvent.class, moveListener);
		super.dispose();
	}

	/**
	 * Update collection moving progress values.
	 * 
	 * @param value Current progress value [0, 100]
	 * @param lastText Text for question label
	 */
	private void updateSecondProgressBar(int value, String lastText) {
		secondProgressBar.setValue(value);
		// Only the exact value 100 finishes the move. The first bar is hidden if it never left 0,
		// and every child of buttons must be a MyButton or the cast throws.
		if (value == 100) {
			if (progressBar.getValue() == 0) {
				progressBar.setVisible(false);
			}
			question.setText(lastText);
			int size = buttons.getComponentCount();
			for (int i = 0; i < size; i++) {
				((MyButton) buttons.getComponent(i)).setEnabled(true);
			}
			closeProgessDialog();
		}

		// Calls validate before repaint so the new bar value and label text are laid out and
		// shown.
		this.validate();
		this.repaint();
	}

	/**
	 * Create and show progress dialog panels.
	 */
	@Override
	protected void paintProgressBar() {
		// Removes the earlier panel before building a new one, so repeated calls replace the
		// layout rather than adding to it.
		removeRestPanel();
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// Wrapping the text in HTML lets the label break lines within its preferred size, which is
		// 30 pixels narrower and 150 shorter than the dialog.
		StringBuilder textQuestion = new StringBuilder("<html><body>");
		textQuestion.append(this.textAction);
		textQuestion.append("</body></html>");

		question.setText(textQuestion.toString());
		question.setPreferredSize(new Dimension(this.getWidth() - 30, this.getHeight() - 150));

		// The buttons stay disabled until updateSecondProgressBar receives 100.
		int size = buttons.getComponentCount();
		for (int i = 0; i < size; i++) {
			((MyButton) buttons.getComponent(i)).setEnabled(false);
		}

		// add all elements
		panel.add(question, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0,
				0));
		panel.add(progressBar, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 15, 0,
				15), 0, 0));
		// The field is null whenever this runs before the constructor has assigned it. That row is
		// then skipped, and the buttons still take row 3.
		if (secondProgressBar != null) {
			panel.add(secondProgressBar, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(
					10, 15, 0, 15), 0, 0));
		}
		panel.add(buttons, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(10, 15, 10, 5),
				0, 0));
		setRestPanel(panel);

		this.repaint();
	}
}
