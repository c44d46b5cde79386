/*
 * Shows a small borderless popup for picking one character from a grid of capital letters, a row
 * of digits 0 to 9 and a button that swaps the letter set between Cyrillic and Latin. Every
 * character button passes its own label to onValueSelect and then hides the dialog. onValueSelect
 * is empty here, so a subclass overrides it to receive the value. The dialog also hides on Escape
 * and whenever its window loses focus, so a caller only has to position it, show it and handle
 * onValueSelect.
 */
package tv.tz.client.view.filter;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import tv.tz.client.PlatformProvider;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.PTSansFont;

public class CharSelectorDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public CharSelectorDialog() {
		setUndecorated(true);
		setResizable(false);
		setSize(175, 135);
		// A fully transparent background (alpha 0) and a non-opaque root pane leave painting to
		// the panels and to the platform window-opacity call below.
		getRootPane().setOpaque(false);
		getContentPane().setBackground(new Color(0, 0, 0, 0));

		PlatformProvider.getCurrentPlatform().setWindowOpacity(this);
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		ActionListener escapeListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		};
		PlatformProvider.getCurrentPlatform().setDraggableProperty(getRootPane());
		// WHEN_IN_FOCUSED_WINDOW lets Escape hide the dialog whichever button currently holds
		// focus.
		getRootPane().registerKeyboardAction(escapeListener, escape, JComponent.WHEN_IN_FOCUSED_WINDOW);

		final JPanel panel = new JPanel();
		panel.setName("Panel.PanelChoice");
		setContentPane(panel);
		panel.setLayout(new GridBagLayout());

		final JPanel alphabet = new JPanel();
		alphabet.setLayout(new GridBagLayout());
		// Letters start in the Cyrillic set, which matches the initial caption of the language
		// button below.
		fillRus(alphabet);

		final MyButton buttonLanguage = new MyButton("Английский ->");
		buttonLanguage.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The caption itself is the state: it names the set a click switches to, so
				// comparing the text decides which fill runs and what the new caption becomes.
				if (buttonLanguage.getText().equals("Английский ->")) {
					buttonLanguage.setText("Русский ->");
					fillEng(alphabet);
				} else {
					buttonLanguage.setText("Английский ->");
					fillRus(alphabet);
				}

			}
		});

		final JPanel numPanel = new JPanel();
		numPanel.setName("Panel.Alphabet");
		addNumbers(numPanel);
		// RELATIVE as gridy stacks the three parts in add order (letters, digits, then the
		// language button), and the weights give the letters most of the spare height.
		panel.add(alphabet, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.9, 0.9,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(3, 1, 0, 0), 0, 0));

		panel.add(numPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.5, 0.5,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(1, 1, 0, 0), 0, 0));

		panel.add(buttonLanguage, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.1, 0.1,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(3, 1, 0, 0), 0, 0));

		// Losing focus, for example through a click elsewhere, hides the dialog the same way
		// Escape does; it is hidden rather than disposed, so it can be shown again.
		addWindowFocusListener(new WindowAdapter() {
			public void windowLostFocus(WindowEvent e) {
				setVisible(false);
			}
		});
	}

	/**
	 * Кликнули на какой-то символ
	 * 
	 * @param val
	 *            - выбранное значение
	 */
	protected void onValueSelect(String val) {

	}

	/**
	 * Rebuilds the letter grid with A to Z. removeAll drops the previous set's buttons, and
	 * validate plus repaint are needed because the panel is already laid out.
	 */
	private void fillEng(JPanel alphabet) {
		alphabet.removeAll();

		int t = 0;
		int s = 0;

		for (char i = 'A'; i <= 'Z'; i++) {
			// t counts buttons in the current row and s is the row index; after 8 buttons a new
			// row starts, so 26 letters give rows 0 to 3 holding 8, 8, 8 and 2.
			if (t >= 8) {
				t = 0;
				s++;
			}
			final MyButton myButton = new MyButton(String.valueOf(i));
			myButton.setFont(PTSansFont.REGULAR.getFont(13));
			alphabet.add(myButton, new GridBagConstraints(GridBagConstraints.RELATIVE, s, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
			myButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onValueSelect(myButton.getText());
					setVisible(false);
				}
			});
			t++;

		}
		alphabet.validate();
		alphabet.repaint();
	}

	/**
	 * Uses the same grid as fillEng over the consecutive chars 'А' to 'Я', which gives 32 letters
	 * filling rows 0 to 3 with 8 each.
	 */
	private void fillRus(JPanel alphabet) {
		alphabet.removeAll();

		int t = 0;
		int s = 0;

		for (char i = 'А'; i <= 'Я'; i++) {
			if (t >= 8) {
				t = 0;
				s++;
			}
			final MyButton myButton = new MyButton(String.valueOf(i));
			myButton.setFont(PTSansFont.REGULAR.getFont(13));
			alphabet.add(myButton, new GridBagConstraints(GridBagConstraints.RELATIVE, s, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
			myButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onValueSelect(myButton.getText());
					setVisible(false);
				}
			});

			t++;

		}
		alphabet.validate();
		alphabet.repaint();
	}

	/**
	 * Fills the digit panel once under the same 8-per-row rule, so 0 to 7 land in row 0 and 8 and
	 * 9 in row 1; unlike the letters, this panel is never rebuilt.
	 */
	private void addNumbers(JPanel numbers) {
		int t = 0;
		int s = 0;
		for (int i = 0; i <= 9; i++) {
			if (t >= 8) {
				t = 0;
				s++;
			}
			final MyButton myButton = new MyButton(String.valueOf(i));
			myButton.setFont(PTSansFont.REGULAR.getFont(13));
			numbers.add(myButton, new GridBagConstraints(GridBagConstraints.RELATIVE, s, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
			myButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onValueSelect(myButton.getText());
					setVisible(false);
				}
			});
			t++;
		}
	}
}
