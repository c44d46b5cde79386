/*
 * Shows a modal-less registration form whose four text fields and licence checkbox are
 * re-validated on every key release, checkbox toggle or panel click, enabling the next-step button
 * only when all pass. Each check method writes its error into one shared info label and returns
 * true on failure; checkAll runs them in a fixed order and sets the button state. Pressing the
 * enabled button copies the fields into a profile DTO, fires a next-step event and hides the
 * dialog. A completion event then either re-shows it or closes it, and backFromProfile also
 * re-shows it with a returned profile.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.model.registration.DtoUserProfile;
import tv.tz.client.PlatformProvider;
import tv.tz.client.event.AddNewUserNextStepEvent;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.CompliteNewUserEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.Model;
import tv.tz.tools.RegexTools;

public class RegistrationDialog extends AbstractDialog implements
		AppEventViewListener {

	private static final long			serialVersionUID					= 3625058779058942582L;

	private static final Logger			log									= LoggerFactory
																					.getLogger(RegistrationDialog.class);

	private JCheckBox					license								= new JCheckBox(
																					"Я принимаю условия");

	private MyButton					cancel								= new MyButton(
																					"Отмена");
	private MyButton					registration						= new MyButton(
																					"Далее");

	private JTextField					textLogin;
	private JTextField					textEmail;
	private JPasswordField				textPassword;
	private JPasswordField				textRepeat;

	private DtoUserProfile				userDto;

	private List<Integer>				validation							= Arrays
																					.asList(
																							32,
																							33,
																							34,
																							35,
																							36,
																							37,
																							38,
																							39,
																							40,
																							41,
																							42,
																							43,
																							44,
																							45,
																							46,
																							47,
																							58,
																							59,
																							60,
																							61,
																							62,
																							63,
																							64,
																							91,
																							92,
																							93,
																							94,
																							95,
																							123,
																							125);
	/**
	 * True while any check fails or the licence box is unticked; checkAll is the only place after
	 * construction that recomputes it, and the button's enabled state mirrors its negation.
	 */
	private boolean						mistake;

	/**
	 * Used both to fire the next-step event and to register this dialog for completion events;
	 * closeDialog unregisters it.
	 */
	private EventDispatcher				eventDispatcher;

	private final JLabel				infoLabel							= new JLabel();

	/**
	 * Holds the currently shown help dialog; its first button hides it and clears this field, and
	 * each link press replaces it with a new instance.
	 */
	protected HelpDialog				helpdialog;

	private Window						parent;
	private Model						model;

	public RegistrationDialog(Window parent, int width, int height,
			EventDispatcher pEventDispatcher, Model model) {
		super(parent, "Регистрация", width, height, false, null);
		this.parent = parent;
		eventDispatcher = pEventDispatcher;
		this.model = model;

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		mistake = true;

		Dimension dimensionInfoLabel = new Dimension(110, 15);
		infoLabel.setPreferredSize(dimensionInfoLabel);
		infoLabel.setMinimumSize(dimensionInfoLabel);
		infoLabel.setSize(dimensionInfoLabel);
		infoLabel.setName("Label.RedText");
		infoLabel.setFont(PTSansFont.REGULAR.getFont(13));
		infoLabel.setVisible(true);

		Font fontText = PTSansFont.REGULAR.getFont(14);
		Font fontLabel = PTSansFont.REGULAR.getFont(13);

		// Создание компонетов
		JLabel labelLogin = new JLabel("Ваше имя(логин)");
		labelLogin.setName("Label.TagEditor");
		labelLogin.setFont(fontLabel);
		labelLogin.setHorizontalAlignment(SwingConstants.LEFT);

		textLogin = new JTextField();
		textLogin.setText("");
		textLogin.setColumns(10);
		textLogin.setName("TextField.White");
		textLogin.setFont(fontText);

		textLogin.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// A failing check here only disables the button and shows this field's message;
				// only when this field passes is the whole form rechecked, so another field's
				// error can then take over the label.
				if (checkLogin()) {
					registration.getModel().setEnabled(false);
				} else {
					checkAll();
				}
			}
		});

		JLabel labelEmail = new JLabel("Ваш email");
		labelEmail.setName("Label.TagEditor");
		labelEmail.setFont(fontLabel);

		textEmail = new JTextField();
		textEmail.setText("");
		textEmail.setColumns(10);
		textEmail.setName("TextField.White");
		textEmail.setFont(fontText);

		textEmail.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (checkEmail()) {
					registration.getModel().setEnabled(false);
				} else {
					checkAll();
				}
			}

			// Letters are lowercased as they are typed, before the field inserts them, so the
			// email shows lowercase as entered; pasted text is not affected here, which is why
			// submission lowercases again.
			@Override
			public void keyTyped(KeyEvent e) {
				char letter = e.getKeyChar();
				if (Character.isLetter(letter)) {
					e.setKeyChar(Character.toLowerCase(letter));
				}
				super.keyTyped(e);
			}
		});

		JLabel labelPassword = new JLabel("Ваш пароль");
		labelPassword.setName("Label.TagEditor");
		labelPassword.setFont(fontLabel);

		textPassword = new JPasswordField();
		textPassword.setName("PasswordField.White");
		textPassword.setText("");
		textPassword.setColumns(10);
		textPassword.setFont(fontText);

		textPassword.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (checkPassword()) {
					registration.getModel().setEnabled(false);
				} else {
					checkAll();
				}
			}
		});

		JLabel labelRepeat = new JLabel("Повторите пароль");
		labelRepeat.setName("Label.TagEditor");
		labelRepeat.setFont(fontLabel);

		textRepeat = new JPasswordField();
		textRepeat.setName("PasswordField.White");
		textRepeat.setText("");
		textRepeat.setColumns(10);
		textRepeat.setFont(fontText);

		textRepeat.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (checkRepeatPassword()) {
					registration.getModel().setEnabled(false);
				} else {
					checkAll();
				}
			}
		});

		JPanel panelForCheckBox = new JPanel();
		panelForCheckBox.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

		Font fontLink = PTSansFont.REGULAR.getFont(13);

		license.setFont(fontLink);
		panelForCheckBox.add(license);

		// Toggling the box reruns the full check, since licence acceptance is the last condition
		// checkAll tests after all four fields pass.
		license.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				checkAll();
			}
		});

		MyLink agreement = new MyLink(null, "Пользовательского соглашения");
		agreement.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				createHelpDialog(HelpButtons.AGREEMENT);
			}
		});
		agreement.setFont(fontLink);
		panelForCheckBox.add(agreement);
		JLabel jLabel = new JLabel("и");
		jLabel.setFont(fontLink);
		jLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		jLabel.setName("Label.TagEditor");
		panelForCheckBox.add(jLabel);

		MyLink rules = new MyLink(null, "Правил использования FUTURON");
		rules.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				createHelpDialog(HelpButtons.RULES);
			}
		});
		rules.setFont(fontLink);
		panelForCheckBox.add(rules);

		panelForCheckBox.setPreferredSize(new Dimension(105, 50));

		Dimension dimensionButton = new Dimension(98, 24);

		Font font = fontText;

		cancel.setName("Button.Black");
		cancel.setFont(font);
		cancel.setPreferredSize(dimensionButton);
		cancel.setMinimumSize(dimensionButton);
		cancel.setSize(dimensionButton);

		registration.setName("Button.Green");
		registration.setFont(font);
		registration.setPreferredSize(dimensionButton);
		registration.setMinimumSize(dimensionButton);
		registration.setSize(dimensionButton);

		// Добавлние слушателей
		cancel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				closeDialog();
			}
		});

		registration.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The press handler checks the button model's enabled flag itself, so only a form
				// that last passed checkAll is submitted.
				if (registration.getModel().isEnabled()) {
					// A profile handed back through backFromProfile is reused and overwritten
					// here, so any other values it carries survive a second submission.
					if (userDto == null)
						userDto = new DtoUserProfile();
					userDto.setLogin(textLogin.getText().trim());
					userDto.setPassword(textPassword.getText());
					userDto.setEmail(textEmail.getText().trim().toLowerCase());
					// The first argument is the anonymous mouse adapter, not the dialog; the
					// dialog and its parent window are passed separately.
					eventDispatcher.fireEvent(new AddNewUserNextStepEvent(
							this, parent, RegistrationDialog.this, userDto));
					// The dialog is only hidden, not closed, so it stays registered for completion
					// events and can be shown again by handleAppEvent or backFromProfile.
					RegistrationDialog.this.setVisible(false);
				}
			}
		});

		panel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				checkAll();
			}
		});

		// Registered only for the completion event type, which the cast in handleAppEvent relies
		// on.
		eventDispatcher.addListener(CompliteNewUserEvent.class, this);

		// паковка компонентов
		panel.add(labelLogin, new GridBagConstraints(0, 1, 2, 1, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(5, 15, 0, 15), 0, 0));
		panel.add(textLogin, new GridBagConstraints(0, 2, 2, 1, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(1, 15, 0, 15), 0, 0));
		panel.add(labelEmail, new GridBagConstraints(0, 3, 2, 1, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(5, 15, 0, 15), 0, 0));
		panel.add(textEmail, new GridBagConstraints(0, 4, 2, 1, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(1, 15, 0, 15), 0, 0));
		panel.add(labelPassword, new GridBagConstraints(0, 5, 2, 1, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(5, 15, 0, 15), 0, 0));
		panel.add(textPassword, new GridBagConstraints(0, 6, 2, 1, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(1, 15, 0, 15), 0, 0));
		panel.add(labelRepeat, new GridBagConstraints(0, 7, 2, 1, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(5, 15, 0, 15), 0, 0));
		panel.add(textRepeat, new GridBagConstraints(0, 8, 2, 1, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(1, 15, 0, 15), 0, 0));
		panel.add(panelForCheckBox, new GridBagConstraints(0, 9, 2, 1, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				new Insets(5, 15, 5, 15), 0, 0));
		panel.add(infoLabel, new GridBagConstraints(0, 10, 2, 1, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(0, 15, 5, 15), 0, 0));
		panel.add(cancel, new GridBagConstraints(0, 11, 1, 1, 1, 1,
				GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE,
				new Insets(0, 15, 10, 0), 0, 0));
		panel.add(registration, new GridBagConstraints(1, 11, 1, 1, 1, 1,
				GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE,
				new Insets(0, 7, 10, 15), 0, 0));

		// Run once after layout so the initial state is set: with an empty login the label reads
		// the login prompt and the button starts disabled.
		checkAll();
		setRestPanel(panel);
	}

	/**
	 * Returns true when the repeat field is empty or differs from the password field, writing the
	 * matching message; an empty password with an empty repeat still fails on the empty check
	 * first.
	 */
	protected boolean checkRepeatPassword() {
		String text = textRepeat.getText();
		if (text.equals("")) {
			infoLabel.setText("Повторите пароль");
			repaint();
			return true;
		}
		if (!text.equals(textPassword.getText())) {
			infoLabel.setText("Пароли не совпадают");
			repaint();
			return true;

		}
		return false;
	}

	/**
	 * Returns true for an empty password or one longer than 255 characters, so lengths 1 to 255
	 * pass.
	 */
	protected boolean checkPassword() {
		String text = textPassword.getText();
		if (text.equals("")) {
			infoLabel.setText("Введите пароль");
			repaint();
			return true;
		}
		if (text.length() > 255) {
			infoLabel.setText("Пароль больше 255 смволов");
			repaint();
			return true;
		}
		return false;
	}

	/**
	 * Returns true for empty text, text over 255 characters, or text the regex helper rejects; the
	 * raw untrimmed text is checked, while trimming happens only at submission.
	 */
	protected boolean checkEmail() {
		String text = textEmail.getText();
		if (text.equals("")) {
			infoLabel.setText("Введите email");
			repaint();
			return true;
		}
		if (text.length() > 255) {
			infoLabel.setText("Введите правильный email");
			repaint();
			return true;
		}
		if (!RegexTools.isEmailCorrect(textEmail.getText())) {
			infoLabel.setText("Введите правильный email");
			repaint();
			return true;
		}
		return false;
	}

	protected boolean checkLogin() {
		String text = textLogin.getText();
		if (text.equals("")) {
			infoLabel.setText("Введите логин");
			repaint();
			return true;
		} else {
			int length = text.length();
			// Only lengths 1 to 254 pass, so a login of exactly 255 characters is rejected here
			// while the password and email checks accept 255.
			if (length < 255) {
				return false;
			}
			infoLabel.setText("Логин больше 255 символов");
			repaint();
			return true;
		}
	}

	/**
	 * The checks short-circuit in the order login, email, password, repeat, so only the first
	 * failure's message is shown; for example a valid login with an empty email shows the email
	 * prompt and never evaluates the passwords.
	 */
	protected void checkAll() {
		if (checkLogin() || checkEmail() || checkPassword()
				|| checkRepeatPassword()) {
			mistake = true;
		} else {
			// The licence message is set only when all four fields pass, so field errors always
			// take priority over it.
			if (!license.isSelected()) {
				mistake = true;
				infoLabel.setText("Ознакомьтесь с правилами");
			} else {
				mistake = false;
				infoLabel.setText("");
			}
		}
		// The button's model is updated on every call, also when nothing changed, keeping it in
		// step with mistake.
		registration.getModel().setEnabled(!mistake);
		repaint();
	}

	/**
	 * Builds a fixed 640 by 690 help dialog centred on the screen and opens it on the requested
	 * section; for a 1920 by 1080 screen it is placed at x = (1920 - 640) / 2 = 640 and y = (1080
	 * - 690) / 2 = 195.
	 */
	protected void createHelpDialog(HelpButtons type) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int widthHelp = 640;
		int heightHelp = 690;
		helpdialog = new HelpDialog(parent, widthHelp, heightHelp,
				eventDispatcher, PlatformProvider.getCurrentPlatform(),
				new DialogListener() {
					// The second and third buttons do nothing; only the first closes the help
					// dialog.
					@Override
					public void clickButton3() {
					}

					@Override
					public void clickButton2() {
					}

					@Override
					public void clickButton1() {
						helpdialog.setVisible(false);
						helpdialog = null;
					}
				}, model);
		helpdialog.setBounds((screenSize.width - widthHelp) / 2,
				(screenSize.height - heightHelp) / 2, widthHelp, heightHelp);
		helpdialog.selectType(type);
		helpdialog.setVisible(true);
	}

	/**
	 * Stores the returned profile so the next submission reuses it, and re-enables the button
	 * without rerunning checkAll, so the fields are not revalidated until the next key release,
	 * toggle or panel click.
	 */
	public void backFromProfile(DtoUserProfile dtoUser) {
		userDto = dtoUser;
		registration.setEnabled(true);
		setVisible(true);
	}

	@Override
	public void handleAppEvent(AppEvent appEvent) {
		CompliteNewUserEvent compliteNewUserEvent = (CompliteNewUserEvent) appEvent;
		String info = compliteNewUserEvent.getInfo();
		// A non-null info string re-shows the hidden form with the button enabled for another try;
		// a null one ends registration through closeDialog.
		if (info != null) {
			registration.setEnabled(true);
			setVisible(true);
		} else {
			closeDialog();
		}
	}

	/**
	 * Unregistering before hiding means later completion events no longer reach this dialog, so
	 * after this call neither handleAppEvent nor a completion can show it again.
	 */
	private void closeDialog() {
		eventDispatcher.removeListener(CompliteNewUserEvent.class, this);
		setVisible(false);
	}
}
