/*
 * Shows an HTML question above a right-aligned row of up to three buttons, each labelled with
 * plain text. Pressing a button records its text in pressedButton and calls clickButton1,
 * clickButton2 or clickButton3 on the DialogListener given to the constructor. Only the first
 * button also switches the dialog to a waiting layout through sayWait, which replaces the question
 * with textAction, disables every button and shows the wait label. After that, the first button
 * calls its listener on a new thread, while the other two call theirs directly from the Swing
 * event thread. setQuestion can later replace the text and resize the pane to the dialog's current
 * size.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * Simple dialog text and buttons
 */
public class SimpleOptionDialog extends AbstractDialog {

	private static final long serialVersionUID = 5362904557488977552L;

	protected JTextPane questionTextPane;
	protected JPanel buttons;
	protected JLabel wait;
	protected String textAction;
	/**
	 * Text of the last pressed button. For the first button it is assigned on the worker thread,
	 * so it is filled in only after that thread starts running.
	 */
	protected String pressedButton;

	/**
	 * Simple dialog
	 * @param parent - window
	 * @param title - name window
	 * @param question - text dialog
	 * @param width - width
	 * @param height - height
	 * @param textAction - text when user clicks on the button
	 * @param option1 - text of button1
	 * @param option2 - text of button2
	 * @param option3 - text of button3
	 * @param listener - listener
	 */
	public SimpleOptionDialog(Window parent, String title, String question,
            int width, int height, String textAction,
            String option1, String option2, String option3, DialogListener listener) {
		super(parent, title, width, height, false, null);
		this.textAction = textAction;

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		// The question is wrapped in html and body tags because the pane uses the text/html
		// content type. The same pane is reused later by sayWait and setQuestion.
		StringBuilder textQuestion = new StringBuilder("<html><body>");
		textQuestion.append(question);
		textQuestion.append("</body></html>");
		this.questionTextPane = new JTextPane();
		questionTextPane.setName("TextPane.Dialog");
		questionTextPane.setContentType("text/html");
		questionTextPane.setFont(PTSansFont.REGULAR.getFont(15));
		questionTextPane.setEditable(false);
		// The pane is sized from the dialog's size, so the superclass call must already have
		// applied width and height. For example, a 400x200 dialog gives a 380x100 pane.
		questionTextPane.setPreferredSize(new Dimension(getWidth() - 20, getHeight() - 100));
		questionTextPane.setText(textQuestion.toString());
		
		panel.add(this.questionTextPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
		
		wait = new JLabel();
		wait.setName("Label.Wait");
		wait.setPreferredSize(new Dimension(34, 33));
		wait.setSize(new Dimension(34, 33));
		Font fontButtons = PTSansFont.REGULAR.getFont(14);
		buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		// A null option leaves that button out. Each listener method stays tied to its option
		// position, so a dialog with only option2 still calls clickButton2.
		if (option1 != null) {
			final MyButton button = addButton(option1);
			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Presses on a button that sayWait has already disabled are ignored here.
					// Without this check, a second press on the first button could start a second
					// thread.
					if (button.isEnabled()) {
						// sayWait runs on the event thread before the worker thread starts, so the
						// waiting layout is in place before clickButton1 does any work.
						sayWait();
						Thread newThread = new Thread(){

							@Override
							public void run() {
								pressedButton = button.getText();
								listener.clickButton1();
							}
							
						};
						newThread.start();
					}
				}

			});
			button.setFont(fontButtons);
			buttons.add(button);
		}
		if (option2 != null) {
			final MyButton button = addButton(option2);
			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if (button.isEnabled()) {
						pressedButton = button.getText();
						listener.clickButton2();
					}
				}

			});
			button.setFont(fontButtons);
			buttons.add(button);
		}
		if (option3 != null) {
			final MyButton button = addButton(option3);
			// The third button replaces the Button.Green name that addButton sets, so it is named
			// differently from the first two.
			button.setName("Button.Black");
			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if (button.isEnabled()) {
						pressedButton = button.getText();
						listener.clickButton3();
					}
				}

			});
			button.setFont(fontButtons);
			buttons.add(button);
		}
		panel.add(buttons, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_END,
				GridBagConstraints.HORIZONTAL, new Insets(5, 15, 10, 5), 0, 0));
		setRestPanel(panel);
	}

	/**
	 * add custom button
	 * @param textButton - info of button
	 * @return the created button
	 */
	private MyButton addButton(String textButton) {
		MyButton button = new MyButton(textButton);
		button.setName("Button.Green");
		// Texts shorter than 16 characters get a 24-pixel-high button, and longer ones get 42
		// pixels. For example, "Cancel" (6 characters) gives 105x24, while a 16-character label
		// gives 105x42.
		Dimension dimension = new Dimension(105, (textButton.length()<16 ? 24 : 42));
		button.setMinimumSize(dimension);
		button.setPreferredSize(dimension);
		button.setSize(dimension);

		return button;
	}

	/**
	 * say user to wait
	 */
	protected void sayWait() {
		// A new panel is built around the same pane, button row and wait label after the old rest
		// panel is removed, because a Swing component can have only one parent.
		removeRestPanel();
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		StringBuilder textQuestion = new StringBuilder("<html><body>");
		textQuestion.append(textAction);
		textQuestion.append("</body></html>");
		questionTextPane.setText(textQuestion.toString());
		// Each child is cast to MyButton. This holds because only buttons built by addButton are
		// added to this panel.
		int size = buttons.getComponentCount();
		for (int i = 0; i < size; i++) {
			((MyButton) buttons.getComponent(i)).setEnabled(false);
		}
		panel.add(questionTextPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
		panel.add(buttons, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_END,
				GridBagConstraints.HORIZONTAL, new Insets(10, 15, 10, 5), 0, 0));
		// The wait label shares row 1 with the button row but is anchored at the line start, so it
		// sits to the left of the right-aligned buttons.
		panel.add(wait, new GridBagConstraints(0, 1, 1, 2, 1.0, 1.0, GridBagConstraints.LAST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 15, 10, 5), 0, 0));

		// repaint follows the panel swap so that the disabled buttons and the wait label are
		// shown.
		setRestPanel(panel);
		repaint();

	}

	/**
	 * set new text dialog
	 * @param text - text dialog
	 */
	public void setQuestion(String text) {
		// Unlike the constructor, this sets the text as given, without html and body wrapping. It
		// then resizes the pane to the dialog's current size before validate lays it out again.
		questionTextPane.setText(text);
		questionTextPane.setPreferredSize(new Dimension(getWidth() - 20, getHeight() - 100));
		validate();
		repaint();
	}

}
