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
public class SimpleDialog extends AbstractDialog {

	/**
	 * The dialog shows HTML text over a right-aligned row of up to three buttons. Only the first
	 * button switches it to the waiting view.
	 */
	private static final long serialVersionUID = 1L;

	protected JTextPane question;
	protected JPanel buttons;
	protected JLabel wait;
	protected String textAction;
	protected String pressedButton;
	private DialogListener listener;

	public String getPressedButton() {
		return pressedButton;
	}

	/**
	 * Simple dialog
	 * @param parent - window
	 * @param title - name window
	 * @param width - width
	 * @param height - height
	 * @param text - text dialog
	 * @param textAction - text when user clicks on the button
	 * @param button1 - button1
	 * @param button2 - button2
	 * @param button3 - button3
	 * @param pListener - listener
	 * @param withoutEsc - true if window will be close without esc
	 */
	public SimpleDialog(Window parent, String title, int width, int height, String text, String textAction,
			TypeAnswerButton button1, TypeAnswerButton button2, TypeAnswerButton button3, final DialogListener pListener, boolean withoutEsc) {
		super(parent, title, width, height, false, null, withoutEsc);
		this.textAction = textAction;
		listener = pListener;
		initSimpleDialog(text, textAction, button1, button2, button3);
	}

	/**
	 * Simple dialog
	 * @param parent - window
	 * @param title - name window
	 * @param width - width
	 * @param height - height
	 * @param text - text dialog
	 * @param textAction - text when user clicks on the button
	 * @param button1 - button1
	 * @param button2 - button2
	 * @param button3 - button3
	 * @param pListener - listener
	 */
	public SimpleDialog(Window parent, String title, int width, int height, String text, String textAction,
			TypeAnswerButton button1, TypeAnswerButton button2, TypeAnswerButton button3, final DialogListener pListener) {
		super(parent, title, width, height, false, null);
		this.textAction = textAction;
		listener = pListener;
		initSimpleDialog(text, textAction, button1, button2, button3);
		// Only this constructor keeps the dialog above other windows. The one taking withoutEsc
		// does not.
		setAlwaysOnTop(true);
	}

	/**
	 * Simple dialog
	 * @param text - text dialog
	 * @param textAction - text when user clicks on the button
	 * @param button1 - button1
	 * @param button2 - button2
	 * @param button3 - button3
	 */
	private void initSimpleDialog(String text, String textAction,
			TypeAnswerButton button1, TypeAnswerButton button2, TypeAnswerButton button3) {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		// The caller's text goes inside the html/body wrapper as given, so any markup in it is
		// rendered.
		StringBuilder textQuestion = new StringBuilder("<html><body>");
		textQuestion.append(text);
		textQuestion.append("</body></html>");
		question = new JTextPane();
		question.setName("TextPane.Dialog");
		question.setContentType("text/html");
		question.setFont(PTSansFont.REGULAR.getFont(15));
		question.setEditable(false);
		// This size comes from the dialog's size, so it must run after super has set width and
		// height. For example, a 400x200 dialog gives a 380x100 text pane.
		question.setPreferredSize(new Dimension(getWidth() - 20, getHeight() - 100));
		question.setText(textQuestion.toString());
		
		panel.add(question, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
		
		wait = new JLabel();
		wait.setName("Label.Wait");
		wait.setPreferredSize(new Dimension(34, 33));
		wait.setSize(new Dimension(34, 33));
		Font fontButtons = PTSansFont.REGULAR.getFont(14);
		buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		if (button1 != null) {
			final MyButton button = addButton(button1);
			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Only this button shows the wait view and then calls the listener on a new
					// thread. Buttons 2 and 3 call their listener directly on the event thread.
					if (button.isEnabled()) {
						sayWait();
						Thread newThread = new Thread(){

							@Override
							public void run() {
								// pressedButton is written on the new thread before the listener
								// runs.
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
		if (button2 != null) {
			final MyButton button = addButton(button2);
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
		if (button3 != null) {
			final MyButton button = addButton(button3);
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
		// The buttons sit in row 1 under the text. sayWait puts the wait label into this same row.
		panel.add(buttons, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_END,
				GridBagConstraints.HORIZONTAL, new Insets(5, 15, 10, 5), 0, 0));
		setRestPanel(panel);
	}

	/**
	 * add custom button
	 * @param typeButton - info of button
	 * @return the created button
	 */
	private MyButton addButton(TypeAnswerButton typeButton) {
		// The component name is set to the button's color value.
		MyButton button = new MyButton(typeButton.getName());
		button.setName(typeButton.getColor());
		// Every button gets a fixed 105x24 size, whatever its label length.
		Dimension dimension = new Dimension(105, 24);
		button.setMinimumSize(dimension);
		button.setPreferredSize(dimension);
		button.setSize(dimension);

		return button;
	}

	/**
	 * say user to wait
	 */
	protected void sayWait() {
		// Adding question and buttons to the new panel moves them out of the old one, because a
		// Swing component has only one parent.
		removeRestPanel();
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		StringBuilder textQuestion = new StringBuilder("<html><body>");
		textQuestion.append(textAction);
		textQuestion.append("</body></html>");
		question.setText(textQuestion.toString());
		// Every child of buttons is cast to MyButton, so nothing else may be added to that panel.
		int size = buttons.getComponentCount();
		for (int i = 0; i < size; i++) {
			((MyButton) buttons.getComponent(i)).setEnabled(false);
		}
		panel.add(question, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
		panel.add(buttons, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_END,
				GridBagConstraints.HORIZONTAL, new Insets(10, 15, 10, 5), 0, 0));
		// The wait label shares row 1 with the buttons. It is anchored at the left end while the
		// buttons stay on the right.
		panel.add(wait, new GridBagConstraints(0, 1, 1, 2, 1.0, 1.0, GridBagConstraints.LAST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 15, 10, 5), 0, 0));

		setRestPanel(panel);
		repaint();

	}

	/**
	 * set new text dialog
	 * @param text - text dialog
	 */
	public void setQuestion(String text) {
		// Unlike the constructor and sayWait, this does not wrap the text in html/body.
		question.setText(text);
		// The size is recalculated from the current dialog size, which may have changed since
		// construction.
		question.setPreferredSize(new Dimension(getWidth() - 20, getHeight() - 100));
		validate();
		repaint();
	}

	/**
	 * Update listener
	 * @param listener - new listener
	 */
	public void updateListener(DialogListener listener) {
		// The button handlers read this field at click time, so every later click of any button
		// goes to the new listener.
		this.listener = listener;
	}

}
