/*
 * Collects gender, an age range and hobbies for a DtoUserProfile through radio buttons and check
 * boxes, either as a step of registration (when a RegistrationDialog is given) or as a standalone
 * survey. The DTO's params are first restored into the properties map and hobbiesList. Every
 * widget listener updates that state and calls checkProperties, which shows the next missing item
 * and enables the confirm button only when nothing is missing. On confirm or back,
 * prepareProperties writes the state back into the DTO before an event is fired or the
 * registration dialog resumes.
 */
package tv.tz.client.view;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.model.registration.DtoUserProfile;
import tv.tz.catalog.user.profile.UserProfileAge;
import tv.tz.catalog.user.profile.UserProfileGender;
import tv.tz.catalog.user.profile.UserProfileHobbies;
import tv.tz.catalog.user.profile.UserProfileParam;
import tv.tz.client.event.AddNewUserEvent;
import tv.tz.client.event.CancelUserProfileEvent;
import tv.tz.client.event.ChangeUserProfileEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.Model;
import tv.tz.util.AplicationContextHolder;

public class UserProfileDialog extends AbstractDialog {
	
	private static final long serialVersionUID = -1901678808737555354L;
	private static final Logger log = LoggerFactory.getLogger(UserProfileDialog.class);
	
	private Window parent;
	private Model model;
	/**
	 * Profile DTO read in the constructor to restore earlier choices and overwritten by
	 * prepareProperties; the same instance is handed to the fired events or back to the
	 * registration dialog.
	 */
	private DtoUserProfile dtoUser;
	private EventDispatcher eventDispatcher;
	
	private MyButton cancel = new MyButton("Назад");
	private MyButton registration = new MyButton("Регистрация");
	
	/**
	 * These enum constants drive the radio and check box lists; each widget's action command is
	 * its constant's ordinal as a decimal string, which is the form kept in properties,
	 * hobbiesList and the DTO.
	 */
	private UserProfileAge[] ages = UserProfileAge.values();
	private UserProfileHobbies[] hobbies = UserProfileHobbies.values();
	
	/**
	 * Ordinal strings of the checked hobbies; an empty list means none chosen, and once the
	 * no-hobbies option is chosen it is the only entry.
	 */
	private List<String> hobbiesList;
	/**
	 * Kept so switchHobbies can walk its check boxes; it is assigned from createHobbiesPanel
	 * before any hobby listener can run.
	 */
	private JPanel hobbiesPanel;
	
	/**
	 * Current GENDER and AGE selections as ordinal strings, null while not chosen.
	 */
	private HashMap<UserProfileParam, String> properties;
	private JLabel informationMessageLabel;
	private JLabel informationMessageLabelAdditonal;
	/**
	 * Null selects survey mode, in which the button labels, the title and the fired events differ;
	 * non-null means the dialog is a step of registration and returns to it.
	 */
	private RegistrationDialog registrationDialog;

	public UserProfileDialog(Window parent, RegistrationDialog registrationDialog, int width, int height, DtoUserProfile dto) {
		super(parent, "Регистрация", width, height, false, null, true);
		this.parent = parent;
		this.eventDispatcher = AplicationContextHolder.getBean(EventDispatcher.class);
		this.model = AplicationContextHolder.getBean(Model.class);
		this.dtoUser = dto;
		this.registrationDialog = registrationDialog;
		
		// Must run before the panels are built, because the create methods read hobbiesList and
		// the restored params to preselect widgets.
		initProperties();
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.add(createGreetingsPanel(), 
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(15, 30, 0, 0), 0, 0));
		panel.add(createGenderPanel(), 
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(15, 30, 0, 0), 0, 0));
		panel.add(createAgePanel(), 
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 30, 0, 0), 0, 0));
		hobbiesPanel = createHobbiesPanel();
		panel.add(hobbiesPanel, 
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 30, 0, 0), 0, 0));
		setRestPanel(panel);
		
		// Both message labels must exist before checkProperties, which writes into them; that call
		// then sets the first prompt and the button state from the restored choices.
		informationMessageLabel = new JLabel();
		informationMessageLabel.setName("Label.Red.Small.User.Profile");
		informationMessageLabelAdditonal = new JLabel();
		informationMessageLabelAdditonal.setName("Label.Red.Small.User.Profile");
		
		checkProperties();
		
		panel.add(informationMessageLabel, 
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		panel.add(informationMessageLabelAdditonal, 
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 0, 5, 0), 0, 0));
		
		Dimension dimensionButton = new Dimension(98, 24);
		cancel.setName("Button.Black");
		cancel.setPreferredSize(dimensionButton);
		cancel.setMinimumSize(dimensionButton);
		cancel.setSize(dimensionButton);
		cancel.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mousePressed(MouseEvent e) {
				backToRegistration();
			}
		});
		registration.setName("Button.Green");
		registration.setPreferredSize(dimensionButton);
		registration.setMinimumSize(dimensionButton);
		registration.setSize(dimensionButton);
		registration.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mousePressed(MouseEvent e) {
				// The confirm action is a mouse listener rather than an action listener, so the
				// enabled state is checked here; while input is incomplete a press only refreshes
				// the prompt.
				if(registration.isEnabled()) {
					// The DTO is updated before the event is fired so its handlers receive the
					// current choices.
					prepareProperties();
					if(registrationDialog != null) {
						eventDispatcher.fireEvent(new AddNewUserEvent(this, dtoUser));
					}else {
						eventDispatcher.fireEvent(new ChangeUserProfileEvent(this, dtoUser));
					}
					setVisible(false);
				}else {
					checkProperties();
				}
			}
		});
		// Rows 0 to 5 are taken by the greetings, gender, age and hobbies panels and the two
		// message labels, all added with RELATIVE rows, so the buttons sit on row 6 in two
		// columns.
		panel.add(cancel, new GridBagConstraints(0, 6, 1, 1, 1, 1,
						GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 15, 15, 0), 0, 0));
		panel.add(registration, new GridBagConstraints(1, 6, 1, 1, 1, 1,
				GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 15, 15), 0, 0));
		// Survey mode: the same layout with different button labels and title.
		if(registrationDialog == null) {
			cancel.setText("Отмена");
			registration.setText("Готово");
			setTitleDialog("Опрос");
		}
		
	}
	
	/**
	 * Copies GENDER and AGE from the DTO (null if absent) and splits the stored HOBBIES value on
	 * commas, e.g. "2,5" gives ["2","5"]. The split is wrapped in an ArrayList because
	 * Arrays.asList is fixed-size and the listeners add, remove and clear entries.
	 */
	private void initProperties() {
		this.properties = new HashMap<UserProfileParam, String>(2);
		properties.put(UserProfileParam.GENDER, dtoUser.getParams().get(UserProfileParam.GENDER));
		properties.put(UserProfileParam.AGE, dtoUser.getParams().get(UserProfileParam.AGE));
		this.hobbiesList = new ArrayList<String>();
		String restoredHobbies = dtoUser.getParams().get(UserProfileParam.HOBBIES);
		if(restoredHobbies != null) {
			hobbiesList = new ArrayList<String>(Arrays.asList(restoredHobbies.split(",")));
		}
	}
	/**
	 * Replaces the three params in the DTO with the dialog state; hobbies go in through one
	 * addParam call per list entry, in selection order, and a null gender or age is passed to
	 * addParam as it is.
	 */
	private void prepareProperties() {
		dtoUser.removeParams(UserProfileParam.GENDER);
		dtoUser.removeParams(UserProfileParam.AGE);
		dtoUser.removeParams(UserProfileParam.HOBBIES);
		dtoUser.addParam(UserProfileParam.GENDER, properties.get(UserProfileParam.GENDER));
		dtoUser.addParam(UserProfileParam.AGE, properties.get(UserProfileParam.AGE));
		for(Iterator<String> iterator = hobbiesList.iterator(); iterator.hasNext();) {
			dtoUser.addParam(UserProfileParam.HOBBIES, iterator.next());
		}
	}
	/**
	 * Picks the first missing item in the order gender, age, hobbies; each later condition applies
	 * only when the earlier ones are filled, so at most one prompt results. Example: gender chosen
	 * and age missing gives the age prompt and disables the confirm button.
	 */
	private void checkProperties() {
		String message = "";
		if(properties.get(UserProfileParam.GENDER) == null) message = "Укажите пол";
		if(properties.get(UserProfileParam.AGE) == null && properties.get(UserProfileParam.GENDER) != null) message = "Укажите возраст";
		if(hobbiesList.size() < 1 && properties.get(UserProfileParam.AGE) != null && properties.get(UserProfileParam.GENDER) != null) message = "Укажите одно или несколько увлечений или выберите пункт \"У меня нет увлечений\"";
		// Messages longer than 20 characters are split at character 40 across the two labels; of
		// the three prompts only the hobbies one is that long, so the gender and age prompts go to
		// the first label and the second is cleared.
		if(message.length() > 20) {
			this.informationMessageLabel.setText(message.substring(0, 40));
			this.informationMessageLabelAdditonal.setText(message.substring(40, message.length()));
		}else {
			this.informationMessageLabel.setText(message);
			this.informationMessageLabelAdditonal.setText("");
		}
		// An empty message means every item is filled, the only state in which the confirm button
		// is enabled.
		if(message.length() == 0) {
			registration.setEnabled(true);
		}else {
			registration.setEnabled(false);
		}
	}
	
	private JPanel createGreetingsPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		JLabel l1 = new JLabel("Пожалуйста, заполните информацию о себе.");
		JLabel l2 = new JLabel("Это поможет давать Вам более точные рекомендации.");
		l1.setName("Label.Small.User.Profile");
		l2.setName("Label.Small.User.Profile");
		
		panel.add(l1, 
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(l2, 
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		return panel;
	}
	
	/**
	 * Two grouped radio buttons whose action commands are the gender ordinals; female is placed
	 * above male.
	 */
	private JPanel createGenderPanel() {
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		JLabel genderlabel = new JLabel("Пол:");
		genderlabel.setName("Label.Bold.User.Profile");
		
		ButtonGroup genderGroup = new ButtonGroup();
		JRadioButton m = new JRadioButton("Мужской");
		JRadioButton f = new JRadioButton("Женский");
		m.setName("Radio.User.Profile");
		m.setActionCommand(String.valueOf(UserProfileGender.MALE.ordinal()));
		f.setName("Radio.User.Profile");
		f.setActionCommand(String.valueOf(UserProfileGender.FEMALE.ordinal()));
		genderGroup.add(m);
		genderGroup.add(f);

		// A stored value equal to the male ordinal selects male; any other non-null value selects
		// female.
		String storedgender = dtoUser.getParams().get(UserProfileParam.GENDER);
		if(storedgender != null) {
			if(storedgender.equals(String.valueOf(UserProfileGender.MALE.ordinal()))) {
				m.setSelected(true);
			}else {
				f.setSelected(true);
			}
		}
		
		panel.add(genderlabel, 
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
		panel.add(f, 
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(m, 
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		// One listener serves both buttons; the action command tells which was clicked.
		ActionListener genderListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				properties.put(UserProfileParam.GENDER, e.getActionCommand());
				checkProperties();
			}
		};
		m.addActionListener(genderListener);
		f.addActionListener(genderListener);
		
		return panel;
	}
	
	/**
	 * One radio button per UserProfileAge constant in enum order, grouped so only one age can be
	 * selected at a time.
	 */
	private JPanel createAgePanel() {
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		JLabel ageLabel = new JLabel("Возраст:");
		ageLabel.setName("Label.Bold.User.Profile");
		panel.add(ageLabel, 
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
		ButtonGroup ageGroup = new ButtonGroup();
		
		ActionListener ageListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				properties.put(UserProfileParam.AGE, e.getActionCommand());
				checkProperties();
			}
		};
		
		for(int i=0;i<ages.length;i++) {
			JRadioButton range = new JRadioButton(ages[i].getName());
			range.setName("Radio.User.Profile");
			range.setActionCommand(String.valueOf(ages[i].ordinal()));
			// The restored age is compared with each button's ordinal string; ordinals are
			// distinct, so at most one button matches.
			String restoredAge = dtoUser.getParams().get(UserProfileParam.AGE);
			if(restoredAge != null) {
				if(range.getActionCommand().equals(restoredAge)) {
					range.setSelected(true);
				}
			}
			ageGroup.add(range);
			range.addActionListener(ageListener);
			
			panel.add(range, 
					new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
		}

		return panel;
	}
	
	/**
	 * The label is followed by one check box per UserProfileHobbies constant, each preselected
	 * when its ordinal string is already in hobbiesList.
	 */
	private JPanel createHobbiesPanel() {
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		JLabel hobbiesLabel = new JLabel("Увлечения:");
		hobbiesLabel.setName("Label.Bold.User.Profile");
		panel.add(hobbiesLabel, 
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
		ActionListener hobbiesListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Checking a box adds its ordinal, then checkNoHobbies keeps no-hobbies exclusive;
				// unchecking only removes it, so clearing the last box empties the list and
				// checkProperties asks for hobbies again.
				if(((JCheckBox)e.getSource()).isSelected()) {
					hobbiesList.add(e.getActionCommand());
					checkNoHobbies(e.getActionCommand());
				}else {
					hobbiesList.remove(e.getActionCommand());
				}
				checkProperties();
			}
		};
		for(int i=0;i<hobbies.length;i++) {
			JCheckBox hob = new JCheckBox(hobbies[i].getName());
			hob.setName("Check.User.Profile");
			hob.setActionCommand(String.valueOf(hobbies[i].ordinal()));
			if(hobbiesList.contains(hob.getActionCommand())) {
				hob.setSelected(true);
			}
			hob.addActionListener(hobbiesListener);
			panel.add(hob, 
					new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
		}

		return panel;
	}
	/**
	 * Runs only after a box was checked: choosing no-hobbies clears every other choice, and
	 * choosing anything else drops no-hobbies.
	 */
	private void checkNoHobbies(String e) {
		if(String.valueOf(UserProfileHobbies.NO_HOBBIES.ordinal()).equals(e)) {
			switchHobbies(true);
		}else {
			switchHobbies(false);
		}
	}
	/**
	 * Brings the check boxes in line after an exclusive change. setSelected does not fire action
	 * events, so unchecking boxes here does not re-enter the hobbies listener, which is why the
	 * list is edited directly. Example: with ordinals 1 and 3 checked, checking no-hobbies leaves
	 * only its ordinal in the list and unchecks boxes 1 and 3.
	 */
	private void switchHobbies(boolean clearHobbies) {
		if(clearHobbies) {
			hobbiesList.clear();
			hobbiesList.add(String.valueOf(UserProfileHobbies.NO_HOBBIES.ordinal()));
			Component[] buttons = hobbiesPanel.getComponents();
			for(int i=0;i<buttons.length;i++) {
				if(buttons[i] instanceof JCheckBox) {
					JCheckBox button = (JCheckBox) buttons[i];
					if(!String.valueOf(UserProfileHobbies.NO_HOBBIES.ordinal()).equals(button.getActionCommand())) button.setSelected(false);
				}
			}
		}else {
			// remove(Object) drops the no-hobbies entry if present and does nothing otherwise.
			hobbiesList.remove(String.valueOf(UserProfileHobbies.NO_HOBBIES.ordinal()));
			Component[] buttons = hobbiesPanel.getComponents();
			for(int i=0;i<buttons.length;i++) {
				if(buttons[i] instanceof JCheckBox) {
					JCheckBox button = (JCheckBox) buttons[i];
					if(String.valueOf(UserProfileHobbies.NO_HOBBIES.ordinal()).equals(button.getActionCommand())) button.setSelected(false);
				}
			}
		}
	}
	/**
	 * Choices are saved into the DTO even when going back, so the registration dialog receives
	 * them through backFromProfile; in survey mode a cancel event is fired instead.
	 */
	private void backToRegistration() {
		prepareProperties();
		setVisible(false);
		if(registrationDialog != null) {
			registrationDialog.backFromProfile(dtoUser);
		}else {
			eventDispatcher.fireEvent(new CancelUserProfileEvent(this));
		}
	}
}
