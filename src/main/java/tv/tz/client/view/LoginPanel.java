/*
 * Builds a compact sign-in strip: login and password fields, a login button, and buttons that open
 * the registration and password-recovery dialogs. The constructor only creates and wires the
 * components. Nothing is placed on the panel until updatePanel puts them at fixed pixel positions,
 * because the layout is null. The login button, or Enter in the password field, sends the
 * credentials as a LoginEvent through the shared EventDispatcher. updateButton disables the button
 * while the model reports a login in progress.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.client.PlatformProvider;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.LoginEvent;
import tv.tz.client.model.Model;
import tv.tz.client.view.letters.LetterButton;

public class LoginPanel extends JPanel {
	private JTextField fieldLogin = new JTextField("");
	private JPasswordField fieldPassword = new JPasswordField("");
	private MyButton loginButton;
	private LetterButton letterButton;
	private EventDispatcher eventDispatcher;
	/**
	 * Parent window bounds are taken once, at construction, and the registration dialog is
	 * centered on them, so later moves of the parent are not reflected.
	 */
	private Rectangle bounds;
	private Model model;
	private MyButton registerButton;
	private MyButton helpButton;

	public LoginPanel(final Window parent, final Model model, LetterButton letter,
			EventDispatcher pEventDispatcher) {
		this.model = model;
		letterButton = letter;
		bounds = parent.getBounds();
		eventDispatcher = pEventDispatcher;
		Dimension dimension = new Dimension(240, 58);
		setPreferredSize(dimension);
		setSize(dimension);
		setLayout(null);

		Font textFont = PTSansFont.REGULAR.getFont(12);
		loginButton = new MyButton("Войти");
		registerButton = new MyButton("Регистрация");
		helpButton = new MyButton("Забыли пароль?");

		fieldLogin.setName("TextField.Login");
		fieldLogin.setFont(textFont);
		fieldLogin.setMinimumSize(new Dimension(85, 22));
		fieldLogin.setText(PlatformProvider.getCurrentPlatform().getDefaultLogin());
		PlatformProvider.getCurrentPlatform().setTextFieldProperty(fieldLogin);

		// Shared by both fields: after each key release the login button is enabled only while
		// both texts are shorter than 255 characters, so a 255-character login disables it.
		KeyAdapter keyAdapter = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (fieldLogin.getText().length() < 255 && fieldPassword.getText().length() < 255) {
					loginButton.setEnabled(true);
				} else {
					loginButton.setEnabled(false);
				}
			}
		};

		fieldLogin.addKeyListener(keyAdapter);

		fieldPassword.setText(PlatformProvider.getCurrentPlatform().getDefaultPassword());

		fieldPassword.addKeyListener(keyAdapter);

		PlatformProvider.getCurrentPlatform().setTextFieldProperty(fieldPassword);

		registerButton.setHorizontalAlignment(SwingConstants.LEFT);
		helpButton.setHorizontalAlignment(SwingConstants.LEFT);

		registerButton.setFont(textFont);
		helpButton.setFont(textFont);

		loginButton.setName("Button.Enter");
		loginButton.setFont(textFont);
		loginButton.setFont(PTSansFont.REGULAR.getFont(12));

		helpButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				int width = 280;
				int height = 241;

				PasswordRecoveryDialog dialog = new PasswordRecoveryDialog(parent, width, height,
						eventDispatcher);

				// Centers the dialog on the screen; on a 1920x1080 screen the 280x241 dialog lands
				// at (820, 419), because the integer division drops the half pixel.
				dialog.setBounds((int) (screenSize.getWidth() - width) / 2,
						(int) (screenSize.getHeight() - height) / 2, width, height);
				dialog.setVisible(true);
			}
		});
		registerButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				int width = 270;
				int height = 385;
				// Centers the 270x385 dialog on the saved parent bounds, then pulls it back inside
				// the screen horizontally and above a 35-pixel bottom strip. For example, with the
				// parent at x=1800, width 400, on a 1920-wide screen, x is 1865, which overflows
				// and is reset to 1649. Vertically only the bottom edge is clamped.
				int xOnScreen = bounds.x + (bounds.width - width) / 2;
				int yOnScreen = bounds.y + (bounds.height - height) / 2;
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				double widthScreen = screenSize.getWidth();
				double heightScreen = screenSize.getHeight() - 35;

				if (xOnScreen + width > widthScreen) {
					xOnScreen = (int) (widthScreen - width - 1);
				} else if (xOnScreen < 0) {
					xOnScreen = 1;
				}

				if (yOnScreen + height > heightScreen) {
					yOnScreen = (int) (heightScreen - height);
				}
				RegistrationDialog newContentDialog = new RegistrationDialog(parent, width, height,
						eventDispatcher, model);
				newContentDialog.setBounds(xOnScreen, yOnScreen, width, height);

				newContentDialog.setVisible(true);

			}
		});

		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The login is trimmed, but the password is sent exactly as typed.
				DtoLogin dto = new DtoLogin();
				dto.setLogin(fieldLogin.getText().trim());
				dto.setPassword(fieldPassword.getText());
				eventDispatcher.fireEvent(new LoginEvent(this, dto));
			}
		};
		loginButton.addActionListener(actionListener);
		// Binds Enter in the password field to the same listener, so it submits just like the
		// login button.
		final KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		fieldPassword.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_FOCUSED);
	}

	/**
	 * Disables the login button while the model reports a login in progress, and enables it
	 * otherwise.
	 */
	public void updateButton() {
		loginButton.setEnabled(!model.isWaitingLogin());
	}

	public void updatePanel() {
		// Starts from an empty panel so repeated calls do not add components twice; each call also
		// resets both fields to the platform defaults, discarding anything typed.
		removeAll();
		fieldLogin.setBounds(9, 6, 85, 22);
		fieldLogin.setText(PlatformProvider.getCurrentPlatform().getDefaultLogin());
		add(fieldLogin);
		fieldPassword.setBounds(99, 6, 85, 22);
		fieldPassword.setText(PlatformProvider.getCurrentPlatform().getDefaultPassword());
		add(fieldPassword);
		letterButton.setBounds(9, 32, 85, 19);
		add(letterButton);
		registerButton.setBounds(99, 30, 85, 12);
		add(registerButton);
		helpButton.setBounds(99, 42, 85, 12);

		add(helpButton);
		loginButton.setBounds(186, 6, 44, 20);
		add(loginButton);

		// Revalidates and repaints so the re-added, absolutely positioned components become
		// visible.
		validate();
		repaint();
	}
}
