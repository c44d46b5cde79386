/*
 * Swing settings page for parental control, built once by init and kept in sync with the
 * ParentalControlModel taken from Model. The page keeps its own isParentControlEnabled flag.
 * fillCurrentSettigs copies model values into the buttons, combos and email field. saveSettings
 * writes the flag, age and unknown-rating choice back to the model and fires
 * ParentControlUpdateEvent. When no PIN exists, enabling or saving first opens the PIN creation
 * dialog. Disabling and saving with an existing PIN go through ParentPinCodeDialog, and PIN change
 * and restore are sent out as ParentControlRestorePincodeEvent.
 */
package tv.tz.client.view.settings;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.lang3.StringUtils;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.ParentControlRestorePincodeEvent;
import tv.tz.client.event.ParentControlUpdateEvent;
import tv.tz.client.model.Model;
import tv.tz.client.model.ParentalControlModel;
import tv.tz.client.persistance.parentalcontrol.model.ContentTypeRatings;
import tv.tz.client.view.ChangePinParentControlDialog;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.MainMenuItem;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.MyComboBox;
import tv.tz.client.view.PTSansFont;
import tv.tz.client.view.ParentPinCodeDialog;
import tv.tz.client.view.newspage.AgeLinksDialog;

/**
 * All widgets are created in init, and their listeners share the fields below.
 */
public class ParentsControlPage extends JPanel {

	private static final long serialVersionUID = 5452911669098668683L;

	private Font textFont;
	private MyButton parentControlEnanledButton;
	private JButton restoreButton;
	private JButton changePinButton;
	private JTextField userEmailField;
	private JEditorPane description;
	private MyComboBox comboBoxShowUnknown, comboBoxAge;
	private MyButton saveButton;
	private Model model;
	private ParentalControlModel parContModel;
	private final EventDispatcher eventDispatcher;
	/**
	 * Local copy of the enabled state. It can differ from the model until saveSettings writes it,
	 * and fillCurrentSettigs reads it to set the toggle label and whether the combos are enabled.
	 */
	private boolean isParentControlEnabled;

	private Window mainWindow;
	/**
	 * Kept in a field so the anonymous listener can read the typed code from the same dialog
	 * instance.
	 */
	private ParentPinCodeDialog codeDialog;
	/**
	 * Holds "2" through "17". A combo index maps straight onto this list in saveSettings.
	 */
	private List<String> ageList;
	/**
	 * Set when a PIN dialog opens and cleared by its button 1 and button 2 callbacks.
	 */
	private ChangePinParentControlDialog changeDialog;

	/**
	 * The fields must be assigned before init, because init reads model, eventDispatcher and
	 * textFont.
	 */
	public ParentsControlPage(Window parent, Model model, EventDispatcher eventDispatcher) {
		/**
		 * Инициализация переданных элементов
		 */
		mainWindow = parent;
		this.model = model;
		this.eventDispatcher = eventDispatcher;
		textFont = PTSansFont.REGULAR.getFont(14);

		setLayout(new GridBagLayout());

		init();
	}

	private void init() {
		parContModel = model.getParentalControlModel();
		// Snapshot of the model's enabled state, taken once here and changed afterwards only by
		// this page's listeners.
		isParentControlEnabled = parContModel.isEnabled();
		
		parentControlEnanledButton = new MyButton("Включить контроль");

		parentControlEnanledButton.setFont(textFont);
		parentControlEnanledButton.setHorizontalAlignment(SwingConstants.LEFT);

		parentControlEnanledButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String pinCode = parContModel.getPinCode();
				// Disabling, or any toggle while no PIN exists, goes through a dialog. Enabling
				// while a PIN exists switches on directly, with no PIN prompt.
				if (isParentControlEnabled || StringUtils.isBlank(pinCode)) {
					showNeedPinCodeForContent(false, true);
				} else {
					isParentControlEnabled = true;
					saveSettings(false);
				}
				// Refreshes labels and enabled states from the flag as it stands when the call
				// above returns.
				fillCurrentSettigs();
			}
		});

		changePinButton = new JButton("Изменить пин-код");

		changePinButton.setName("Button.Green");
		changePinButton.setFont(textFont);
		changePinButton.setHorizontalAlignment(SwingConstants.LEFT);

		changePinButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				showChangePinCode(true);
			}
		});

		restoreButton = new JButton("Восстановить пин-код");

		restoreButton.setName("Button.Green");
		restoreButton.setFont(textFont);
		restoreButton.setHorizontalAlignment(SwingConstants.LEFT);

		restoreButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String pinCode = parContModel.getPinCode();
				// Restore is allowed only for an existing PIN. The event carries a null new PIN
				// and false, unlike the change path, which sends the new PIN and true. Its source
				// is this anonymous listener, not the page.
				if(StringUtils.isNotBlank(pinCode)){
					eventDispatcher.fireEvent(new ParentControlRestorePincodeEvent(this, null, false));
				} else {
					FirstView.createMessageDialog(mainWindow, "Ошибка", "Вы еще не создали пин-код");
				}
			}
		});
		
		// Shared preferred sizes: the combos get 55x24, and text rows are 490 wide with heights
		// 24, 45 and 60 for one, two or three lines.
		Dimension fieldDimension = new Dimension(55, 24);
		Dimension string1Dimension = new Dimension(490, 24);
		Dimension string2Dimension = new Dimension(490, 45);
		Dimension string3Dimension = new Dimension(490, 60);

		JEditorPane chooseAgeLabel = new JEditorPane();
		chooseAgeLabel.setContentType("text/html");
		chooseAgeLabel.setEditable(false);
		chooseAgeLabel.setText("Блокировать раздачи, не предназначенные для лиц младше указанного возраста:");
		
		chooseAgeLabel.setFont(textFont);
		chooseAgeLabel.setPreferredSize(string2Dimension);

		ContentTypeRatings ratings = model.getParentalControlModel().getModel().get(ContentTypeEnum.MOVIES);

		ageList = new LinkedList<String>();

		// Adds ages 2 to 17 inclusive, so the default first entry is "2".
		for (int i = 2; i < 18; i++) {
			ageList.add(String.valueOf(i));
		}

		comboBoxAge = new MyComboBox(mainWindow, ageList.get(0), ageList) {
			@Override
			protected void selectValue(String value) {
				super.selectValue(value);

				StringBuilder text = new StringBuilder("Программа будет блокировать доступ к содержимому, не рекомендованному к просмотру детям");

				// Strips any '+' before parsing. With the digits-only entries of ageList, for
				// example "12", the check passes and the sentence ends with the age 12.
				String string = value.replace('+', ' ').trim();
				if(Integer.valueOf(string) > 0){
					text.append(", не достигшим возраста ").append(string).append(" лет.");
				}

				text.append(" <a href=\"know_more\" target=\"_blank\">Узнать больше...</a>");

				// The description pane is created further down, so this override must not run
				// before then. The selections in fillCurrentSettigs happen after it exists.
				description.setText(text.toString());
				repaint();
			}
		};

		comboBoxAge.setFont(textFont);
		comboBoxAge.setPreferredSize(fieldDimension);

		description = new JEditorPane();
		description.setContentType("text/html");
		description.setEditable(false);
		description.setName("EditorPane.GreyText");
		description.setFont(textFont);
		// Initial text without an age, replaced by the first selectValue.
		description.setText("Программа будет блокировать доступ к содержимому, не рекомендованному к просмотру детям. <a href=\"know_more\" target=\"_blank\">Узнать больше...</a>");
		description.setPreferredSize(string3Dimension);
		
		description.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent hyperlinkEvent) {
				HyperlinkEvent.EventType type = hyperlinkEvent.getEventType();

				// Reacts only to clicks, not to the ENTERED/EXITED hover events. getDescription
				// returns the raw href "know_more", because it is not a resolvable URL.
				if (HyperlinkEvent.EventType.ACTIVATED == type) {
					String ref = hyperlinkEvent.getDescription();

					if ("know_more".equals(ref)) {
						openAgeLinksDiaslog();
					}
				}
			}
		});

		JEditorPane showUnknownLabel = new JEditorPane();
		showUnknownLabel.setContentType("text/html");
		showUnknownLabel.setEditable(false);
		showUnknownLabel.setText("Показывать раздачи с неопределенной возрастной категорией:");
		showUnknownLabel.setFont(textFont);
		showUnknownLabel.setPreferredSize(string1Dimension);
		
		// Index 0 ("Да") becomes showUnknownRates true in saveSettings.
		List<String> showUnknownList = Arrays.asList(new String[] { "Да", "Нет" });

		comboBoxShowUnknown = new MyComboBox(mainWindow, "Да", showUnknownList);

		comboBoxShowUnknown.setFont(textFont);
		comboBoxShowUnknown.setPreferredSize(fieldDimension);

		JLabel warningLabel = new JLabel("E-mail для восстановления пин-кода родительского контроля:");
		warningLabel.setFont(textFont);
		warningLabel.setPreferredSize(string1Dimension);

		userEmailField = new JTextField();

		userEmailField.setHorizontalAlignment(SwingConstants.LEFT);
		userEmailField.setName("TextField.White");

		userEmailField.setFont(textFont);
		userEmailField.setPreferredSize(new Dimension(250, 24));
		// Read-only here. The email reaches the model only through the PIN creation dialog.
		userEmailField.setEditable(false);

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		JPanel mainButtonsPanel = new JPanel();
		mainButtonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));

		mainButtonsPanel.add(parentControlEnanledButton);
		mainButtonsPanel.add(changePinButton);
		mainButtonsPanel.add(restoreButton);

		// One column with rows 0 to 7 stacked top to bottom. Only the description row has weighty
		// 1.0, so it takes any extra height.
		panel.add(mainButtonsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		panel.add(chooseAgeLabel, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

		panel.add(comboBoxAge, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

		panel.add(description, new GridBagConstraints(0, 3, 1, 1, 1.0D, 1.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));

		panel.add(showUnknownLabel, new GridBagConstraints(0, 4, 1, 1, 1.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

		panel.add(comboBoxShowUnknown, new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

		panel.add(warningLabel, new GridBagConstraints(0, 6, 1, 1, 1.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

		panel.add(userEmailField, new GridBagConstraints(0, 7, 1, 1, 0.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

		saveButton = new MyButton("Сохранить");
		saveButton.setName("Button.Green");
		saveButton.setFont(textFont);
		saveButton.setHorizontalAlignment(SwingConstants.LEFT);

		saveButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The only check is that a PIN exists; otherwise an error dialog is shown and
				// nothing is saved.
				boolean anyEmpty = !validateForm();
				if (anyEmpty) {
					return;
				}

				// Saving requires the current PIN. Passing true shows the "saved" notice, and
				// onButton false leaves the enabled flag unchanged.
				showNeedPinCodeForContent(true, false);
			}
		});

		// Runs after every widget it touches has been created.
		fillCurrentSettigs();
		
		// The form sits top-left and the save button bottom-right of the page.
		add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.2D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		add(saveButton, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));
	}


	protected void openAgeLinksDiaslog() {
		AgeLinksDialog ageLinksDialog = new AgeLinksDialog(mainWindow);
		ageLinksDialog.setVisible(true);		
	}


	private void fillCurrentSettigs() {
		if (isParentControlEnabled) {
			parentControlEnanledButton.setText("Выключить контроль");
			parentControlEnanledButton.setName("Button.Black");
		} else {
			parentControlEnanledButton.setText("Включить контроль");
			parentControlEnanledButton.setName("Button.Green");
		}

		changeVisible();

		String email;
		if (StringUtils.isNotBlank(parContModel.getEmail())) {
			email = parContModel.getEmail();
		} else {
			email = "";
		}

		// A missing age falls back to the first entry, "2".
		if (parContModel.getSelectedAge() == null) {
			comboBoxAge.setSelectedIndex(0);
		} else {
			// The text must match an ageList entry, for example 12 selects "12".
			comboBoxAge.setSelectedValue(String.valueOf(parContModel.getSelectedAge()));
		}

		comboBoxShowUnknown.setSelectedValue((parContModel.isShowUnknownRates()) ? "Да" : "Нет");

		
		userEmailField.setText(email);
		if (StringUtils.isNotBlank(parContModel.getEmail())) {
			userEmailField.setText(parContModel.getEmail());
		}
		
	}

	/**
	 * The combos can be edited only while control is on, and change and restore need a PIN. A
	 * whitespace-only PIN counts as existing here, unlike the isBlank checks elsewhere.
	 */
	private void changeVisible() {
		comboBoxAge.setEnabled(isParentControlEnabled);
		comboBoxShowUnknown.setEnabled(isParentControlEnabled);

		String pinCodeModel = parContModel.getPinCode();
		boolean pinExists = (pinCodeModel != null && !"".equals(pinCodeModel));

		changePinButton.setEnabled(pinExists);
		restoreButton.setEnabled(pinExists);
	}

	private boolean validateForm() {
		if (StringUtils.isBlank(parContModel.getPinCode())) {
			FirstView.createMessageDialog(mainWindow, "Ошибка", "Нажмите кнопку \"Включить\", чтобы создать пин-код");
			return false;
		}

		return true;
	}

	/**
	 * saveSettings chooses whether the "saved" notice appears, and onButton makes a correct PIN
	 * also flip the enabled flag. With no PIN, the creation dialog opens instead.
	 */
	protected void showNeedPinCodeForContent(final boolean saveSettings, final boolean onButton) {
		if(StringUtils.isBlank(parContModel.getPinCode())) {
			showChangePinCode(false);
		} else {

			codeDialog = new ParentPinCodeDialog(mainWindow, null, MainMenuItem.DOWNLOADS, new DialogListener() {

				@Override
				public void clickButton3() {

				}

				@Override
				public void clickButton2() {

				}

				@Override
				public void clickButton1() {
					String textCode = codeDialog.getTextCode();
					String pinCode = model.getParentalControlModel().getPinCode();

					// A null stored PIN accepts any input. A mismatch shows an error and returns
					// before anything changes.
					if (pinCode == null || pinCode.equals(textCode)) {
					} else {
						FirstView.createMessageDialog(mainWindow, "Ошибка", "Пинкод введен неверно");
						return;
					}

					if(onButton){
						// Flips the flag only for the toggle button, so a correct PIN on an
						// enabled page turns control off.
						isParentControlEnabled = !isParentControlEnabled;
					}

					saveSettings(saveSettings);
				}
			});

			codeDialog.setVisible(true);
		} 
	}

	/**
	 * With change true, the new PIN goes out in an event and the model is not touched here. With
	 * change false, the new PIN and email are stored in the model, control is enabled and the
	 * settings are saved.
	 */
	protected void showChangePinCode(final boolean change) {
		if (change) {
			changeDialog = new ChangePinParentControlDialog(mainWindow, model, parContModel, eventDispatcher, change, new DialogListener() {
				
				@Override
				public void clickButton3() {
					
				}
				
				@Override
				public void clickButton2() {
					changeDialog = null;
				}
				
				@Override
				public void clickButton1() {
					// Here this is the anonymous DialogListener, which becomes the event source.
					eventDispatcher.fireEvent(new ParentControlRestorePincodeEvent(this, changeDialog.getNewPinCode(), change));
					changeDialog = null;
					repaint();
				}
			});
			
			changeDialog.setVisible(true);
		} else {
			changeDialog  = new ChangePinParentControlDialog(mainWindow, parContModel, eventDispatcher, new DialogListener() {

				@Override
				public void clickButton3() {

				}

				@Override
				public void clickButton2() {
					changeDialog = null;
				}

				@Override
				public void clickButton1() {
					// Creating a PIN also turns control on, so the saveSettings below stores the
					// current combo choices.
					isParentControlEnabled = true;

					parContModel.setEmail(changeDialog.getUserEmail());
					parContModel.setPinCode(changeDialog.getNewPinCode());

					saveSettings(false);
					changeDialog = null;
					repaint();
				}
			});
			
			changeDialog.setVisible(true);
		}
	}

	/**
	 * The argument only controls whether the "Настройки сохранены" notice is shown after saving.
	 */
	private void saveSettings(boolean settings) {
		if (isParentControlEnabled) {
			parContModel.setEnabled(true);

			// Maps the combo index onto ageList, for example index 10 gives "12", stored as 12.
			String age = ageList.get(comboBoxAge.getSelectedIndex());

			parContModel.setSelectedAge(Integer.valueOf(age.replace('+', ' ').trim()));
			int selectedIndex = comboBoxShowUnknown.getSelectedIndex();
			// Index 0 ("Да") means unknown ratings are shown.
			parContModel.setShowUnknownRates(selectedIndex == 0);
		} else {
			// When disabling, the stored age and unknown-rating choice are left as they were.
			parContModel.setEnabled(false);
		}

		repaint();

		// Listeners are notified only after the model fields above are updated.
		eventDispatcher.fireEvent(new ParentControlUpdateEvent(this));
		
		if (settings) {
			FirstView.createMessageDialog(mainWindow, "Уведомление", "Настройки сохранены");
		}
		
	}
	
	/**
	 * Public entry point that re-syncs the widgets from the model.
	 */
	public void updateParameters() {
		fillCurrentSettigs();
	}
}
