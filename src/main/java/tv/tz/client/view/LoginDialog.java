/*
 * Login form laid out with absolute bounds and prefilled with the current platform's default login
 * and password. The Ok button and Enter in the password field share one listener that fires a
 * LoginEvent with a DtoLogin carrying the trimmed login and the password as typed. Cancel and the
 * dialog's close button hide it, as does any ModelChangeEvent after which the model holds a login.
 * The forgot-password link opens a PasswordRecoveryDialog centred on screen.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.client.Platform;
import tv.tz.client.PlatformProvider;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.LoginEvent;
import tv.tz.client.event.ModelChangeEvent;
import tv.tz.client.model.Model;

public class LoginDialog extends AbstractDialog {

	private static final long serialVersionUID = -8020963855873964971L;

	private JTextField fieldLogin = new JTextField("");
	private JPasswordField fieldPassword = new JPasswordField("");

	/**
	 * Kept as a field because the key listener toggles its enabled state.
	 */
	private MyButton loginButton;

	private EventDispatcher eventDispatcher;

	public LoginDialog(final Window parent, int width, int height,
					   EventDispatcher pEventDispatcher, final Platform platform,
					   final Model model) {
		super(parent, "Авторизация", width, height, true, platform);
		this.eventDispatcher = pEventDispatcher;

		JPanel rootPanel = new JPanel();

		Dimension dimension = new Dimension(260, 185);
		rootPanel.setPreferredSize(dimension);
		rootPanel.setSize(dimension);
		// Null layout: every child is positioned by its own setBounds call inside the fixed 260 by
		// 185 area.
		rootPanel.setLayout(null);

		Font textFont = PTSansFont.REGULAR.getFont(14);
		Font linkFont = PTSansFont.REGULAR.getFont(12);

		JLabel login = new JLabel("Логин");
		login.setName("Label.TagEditor");
		login.setFont(textFont);
		login.setBounds(20, 14, 50, 24);

		fieldLogin.setName("TextField.White");
		fieldLogin.setFont(textFont);
		// Defaults come from PlatformProvider's current platform, not from the platform argument.
		fieldLogin.setText(PlatformProvider.getCurrentPlatform()
				.getDefaultLogin());
		fieldLogin.setBounds(20, 33, 220, 24);

		JLabel password = new JLabel("Пароль");
		password.setName("Label.TagEditor");
		password.setFont(textFont);
		password.setBounds(20, 66, 50, 24);

		fieldPassword.setName("PasswordField.White");
		fieldPassword.setFont(textFont);
		fieldPassword.setText(PlatformProvider.getCurrentPlatform()
				.getDefaultPassword());
		fieldPassword.setBounds(20, 85, 220, 24);

		MyLink forgot = new MyLink(null, "Забыли пароль?");
		forgot.setFont(linkFont);
		forgot.setBounds(20, 111, 100, 20);
		forgot.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Dimension screenSize = Toolkit.getDefaultToolkit()
						.getScreenSize();
				int width = 280;
				int height = 241;
				PasswordRecoveryDialog dialog = new PasswordRecoveryDialog(
						parent, width, height, eventDispatcher);
				// Centres the dialog on screen: on 1920 by 1080, x = (1920 - 280) / 2 = 820 and y
				// = (1080 - 241) / 2 = 419 after integer division.
				dialog.setBounds((int) (screenSize.getWidth() - width) / 2,
						(int) (screenSize.getHeight() - height) / 2, width,
						height);
				dialog.setVisible(true);
			}
		});

		MyButton cancelButton = new MyButton("Отмена");
		cancelButton.setName("Button.Black");
		cancelButton.setFont(textFont);
		cancelButton.setBounds(20, 141, 105, 24);

		loginButton = new MyButton("Ок");
		loginButton.setName("Button.Green");
		loginButton.setFont(textFont);
		loginButton.setBounds(135, 141, 105, 24);

		rootPanel.add(login);
		rootPanel.add(fieldLogin);
		rootPanel.add(password);
		rootPanel.add(fieldPassword);
		rootPanel.add(forgot);
		rootPanel.add(cancelButton);
		rootPanel.add(loginButton);

		forgot.addMouseListener(new MouseAdapter() {
							 @Override
							 public void mouseClicked(MouseEvent e) {

							 }
						 }
		);

		KeyAdapter keyAdapter = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Ok is enabled only while both fields are under 255 characters; this is rechecked
				// on key release only, so a 255-character login keeps it disabled until a key is
				// released with shorter text.
				if (fieldLogin.getText().length() < 255 && fieldPassword.getText()
						.length() < 255) {
					loginButton.setEnabled(true);
				} else {
					loginButton.setEnabled(false);
				}
			}
		};
		fieldLogin.addKeyListener(keyAdapter);
		fieldPassword.addKeyListener(keyAdapter);


		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {

				DtoLogin dto = new DtoLogin();
				// Only the login is trimmed; the password goes out exactly as entered.
				dto.setLogin(fieldLogin.getText().trim());
				dto.setPassword(fieldPassword.getText());
				eventDispatcher.fireEvent(new LoginEvent(this, dto));
			}
		};
		loginButton.addActionListener(actionListener);
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		// Enter triggers the same listener as Ok, but only while the password field has focus.
		fieldPassword.registerKeyboardAction(actionListener, stroke,
				JComponent.WHEN_FOCUSED);

		ActionListener closeListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				setVisible(false);
			}
		};
		getCloseButton().addActionListener(closeListener);
		cancelButton.addActionListener(closeListener);

		setRestPanel(rootPanel);

		// Hides the dialog once a model change leaves a non-null login in the model.
		eventDispatcher.addListener(ModelChangeEvent.class,
				new AppEventViewListener() {
					@Override
					public void handleAppEvent(AppEvent appEvent) {
						if (model.getLogin() != null) {
							setVisible(false);
						}
					}
				});
	}
}
