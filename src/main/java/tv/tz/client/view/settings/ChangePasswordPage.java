/*
 * Form for changing the account password, with old, new and repeated-new fields. Each key release
 * validates the edited field. Only if that passes does checkAll() recheck all three and enable
 * Save. Failures write their message to infoLabel and disable Save. Save fires
 * SendUserRecoverPasswordEvent with the old and new text. A GetChangePasswordEvent listener shows
 * the reply and resets the fields, but only while the page is visible.
 */
package tv.tz.client.view.settings;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.GetChangePasswordEvent;
import tv.tz.client.event.SendUserRecoverPasswordEvent;
import tv.tz.client.view.PTSansFont;

public class ChangePasswordPage extends JPanel {
	private Font textFont;
	private JPasswordField textNewPassword;
	private JPasswordField textOldPassword;
	private JPasswordField textRepeat;
	/**
	 * Single message line shared by all checks; each failing check overwrites it, so only the
	 * latest problem is shown.
	 */
	private JLabel infoLabel = new JLabel();
	private JButton saveButton;
	private EventDispatcher eventDispatcher;

	public ChangePasswordPage(EventDispatcher eventDispatcher) {
		this.eventDispatcher = eventDispatcher;
		textFont = PTSansFont.REGULAR.getFont(14);
		setLayout(new GridBagLayout());

		init();
	}

	private void init() {
		Dimension dimensionTextField = new Dimension(200, 24);

		JLabel labelOldPassword = new JLabel("Старый пароль");
		labelOldPassword.setFont(textFont);
		textOldPassword = new JPasswordField();
		textOldPassword.setPreferredSize(dimensionTextField);
		textOldPassword.setName("PasswordField.White");
		textOldPassword.setFont(textFont);
		textOldPassword.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				if (checkOldPassword()) {
					checkAll();
				} else {
					// A failing field disables Save at once without checking the others, and its
					// own check has already set the message.
					saveButton.getModel().setEnabled(false);
				}
			}
		});

		JLabel labelNewPassword = new JLabel("Новый пароль");
		labelNewPassword.setFont(textFont);
		textNewPassword = new JPasswordField();
		textNewPassword.setPreferredSize(dimensionTextField);
		textNewPassword.setName("PasswordField.White");
		textNewPassword.setFont(textFont);
		textNewPassword.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				if (checkNewPassword()) {
					checkAll();
				} else {
					saveButton.getModel().setEnabled(false);
				}
			}
		});

		JLabel labelRepeat = new JLabel("Введите новый пароль повторно");
		labelRepeat.setFont(textFont);
		textRepeat = new JPasswordField();
		textRepeat.setPreferredSize(dimensionTextField);
		textRepeat.setName("PasswordField.White");
		textRepeat.setFont(textFont);
		textRepeat.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				if (checkRepeat()) {
					checkAll();
				} else {
					saveButton.getModel().setEnabled(false);
				}
			}
		});

		saveButton = new JButton("Сохранить");
		saveButton.setName("Button.Green");
		saveButton.setFont(textFont);
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The repeated password is not sent; checkRepeat has already required it to equal
				// the new one.
				eventDispatcher.fireEvent(
						new SendUserRecoverPasswordEvent(this, textOldPassword.getText(), textNewPassword.getText()));
			}
		});

		infoLabel.setName("Label.RedText");
		infoLabel.setFont(textFont);
		Dimension dimensionInfoLabel = new Dimension(445, 20);
		infoLabel.setPreferredSize(dimensionInfoLabel);
		infoLabel.setMinimumSize(dimensionInfoLabel);
		infoLabel.setSize(dimensionInfoLabel);

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		add(panel, new GridBagConstraints(0, 0, 1, 1, 1, 0.2, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		add(saveButton, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.LAST_LINE_END,
				GridBagConstraints.NONE, new Insets(0, 0, 10, 10), 0, 0));

		panel.add(labelOldPassword, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		panel.add(textOldPassword, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));

		panel.add(labelNewPassword, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		panel.add(textNewPassword, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));

		panel.add(labelRepeat, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		panel.add(textRepeat, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));

		panel.add(infoLabel, new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));

		eventDispatcher.addListener(GetChangePasswordEvent.class, new AppEventViewListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				GetChangePasswordEvent event = (GetChangePasswordEvent) appEvent;

				// Only a visible page reacts. A hidden instance ignores the reply, so its fields
				// and message stay as they were.
				if (isVisible()) {
					textOldPassword.setText("");
					textNewPassword.setText("");
					textRepeat.setText("");

					// Clearing the fields with setText fires no key events, so the reply text
					// stays in infoLabel until the user types again and a check replaces it.
					saveButton.setEnabled(false);
					infoLabel.setText(event.getAnswer());

					repaint();
				}
			}
		});
		// With all fields empty, this first run disables Save and shows the old-password prompt.
		checkAll();
	}

	/**
	 * Resets the form when it is reopened; checkAll() then disables Save and shows the first
	 * prompt again.
	 */
	public void update() {
		textOldPassword.setText("");
		textNewPassword.setText("");
		textRepeat.setText("");

		checkAll();
	}

	protected void checkAll() {
		// The checks short-circuit in the order old, new, repeat, so the message always describes
		// the first failing field. For example, with all fields empty it asks for the old
		// password. The message is cleared only when all three pass.
		if (checkOldPassword() && checkNewPassword() && checkRepeat()) {
			saveButton.getModel().setEnabled(true);
			infoLabel.setText("");
		} else {
			saveButton.getModel().setEnabled(false);
		}
		repaint();
	}

	/**
	 * Unlike the other checks, this one does not trim. The raw text must equal the raw new
	 * password, so a new password of "abc " needs "abc " repeated exactly.
	 */
	private boolean checkRepeat() {
		String text = textRepeat.getText();
		if (text.equals("")) {
			infoLabel.setText("Введите новый пароль повторно");
			repaint();
			return false;
		}

		if (!text.equals(textNewPassword.getText())) {
			infoLabel.setText("Введенные новые пароли не совпадают");
			repaint();
			return false;
		}
		return true;
	}

	private boolean checkNewPassword() {
		String text = textNewPassword.getText().trim();
		if (text.equals("")) {
			infoLabel.setText("Введите новый пароль");
			repaint();
			return false;
		}

		// Length is measured after trimming: 255 characters pass and 256 fail.
		if (text.length() > 255) {
			infoLabel.setText("Пароль больше 255 смволов");
			repaint();
			return false;
		}

		return true;
	}

	private boolean checkOldPassword() {
		// Trimming means a field of only spaces counts as empty and is rejected.
		String text = textOldPassword.getText().trim();

		if (text.equals("")) {
			infoLabel.setText("Введите старый пароль");
			repaint();
			return false;
		}

		if (text.length() > 255) {
			infoLabel.setText("Пароль больше 255 смволов");
			repaint();
			return false;
		}

		return true;
	}

}
