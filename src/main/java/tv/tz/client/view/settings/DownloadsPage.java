/*
 * Settings page that shows download options loaded from the client property storage and sends the
 * user's choices back as a ChangeDownloadsParameters event. The constructor builds the widgets in
 * init. Before laying them out, init calls update to copy the stored values into them, and update
 * can be called again later to reload them. The limit checkbox drives checkEnabled, which turns
 * the amount field and the speed combo box on or off together. Pressing save reads the widgets,
 * fires the event through the dispatcher and then notifies the dialog listener.
 */
package tv.tz.client.view.settings;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import tv.tz.client.event.ChangeDownloadsParameters;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.MyComboBox;
import tv.tz.client.view.PTSansFont;
import tv.tz.client.view.TagEditorNumber;

public class DownloadsPage extends JPanel {

	private static final long serialVersionUID = 1L;

	private Font textFont;

	/**
	 * Passed to the speed combo box as its owner.
	 */
	private SettingsDialog mainWindow;
	private EventDispatcher eventDispatcher;
	private TagEditorNumber boxAmount;
	private MyComboBox comboBoxSpeed;
	private ClientPropertiesStorage propertiesStorage;
	private JCheckBox limitDownloads;
	private JCheckBox ipv6;
	private List<String> amountSimultaneous;
	/**
	 * Speed choices in KB/s; the save handler maps the combo box's selected index back to a value
	 * through this list.
	 */
	private List<String> listSpeed;
	private DialogListener listener;

	public DownloadsPage(SettingsDialog mainWindow, ClientPropertiesStorage propertiesStorage, EventDispatcher eventDispatcher, DialogListener listener) {
		this.mainWindow = mainWindow;
		this.propertiesStorage = propertiesStorage;
		this.eventDispatcher = eventDispatcher;
		this.listener = listener;
		// One 14-point font shared by every widget on the page.
		this.textFont = PTSansFont.REGULAR.getFont(14);
		setLayout(new GridBagLayout());
		// init runs last because it reads the font, the owner window and, through update, the
		// property storage.
		init();
	}

	private void init() {
		limitDownloads = new JCheckBox("Ограничить количество одновременных закачек");
		limitDownloads.setHorizontalAlignment(SwingConstants.LEFT);
		limitDownloads.setFont(textFont);
		// Toggling the limit enables or disables the dependent fields at once, without saving
		// anything.
		limitDownloads.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				checkEnabled();
			}
		});
		
		ipv6 = new JCheckBox("Использовать протокол IPv6");
		ipv6.setHorizontalAlignment(SwingConstants.LEFT);
		ipv6.setFont(textFont);
		
		Dimension fieldDimension = new Dimension(55, 24);
		JLabel labelSimultaneous = new JLabel("Одновременных закачек:");
		labelSimultaneous.setHorizontalAlignment(SwingConstants.LEFT);
		labelSimultaneous.setFont(textFont);
		boxAmount = new TagEditorNumber(2, true);
		boxAmount.setFont(textFont);
		boxAmount.setWidth(40);
		// Holds "03" only until update below replaces it with the stored amount.
		boxAmount.setValue(setBoxAmountDefaultValue());
		JEditorPane labelForSpeed = new JEditorPane();
		labelForSpeed.setContentType("text/html");
		labelForSpeed.setEditable(false);
		labelForSpeed.setText("Перемещать закачку в конец очереди, если скорость скачивания меньше");
		labelForSpeed.setFont(textFont);
		labelForSpeed.setPreferredSize(new Dimension(490, 25));
		listSpeed = Arrays.asList("50", "100", "150", "200", "250", "300");
		comboBoxSpeed = new MyComboBox(mainWindow, "100", listSpeed);
		comboBoxSpeed.setFont(textFont);
		comboBoxSpeed.setPreferredSize(fieldDimension);
		JLabel label = new JLabel("КБайт/с");
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setFont(textFont);
		
        JButton saveButton = new JButton("Сохранить");
        saveButton.setName("Button.Green");
        saveButton.setFont(textFont);
        saveButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean isSimultaneous = limitDownloads.isSelected();
				String maxSimultaneous = boxAmount.getValue();
				// Index 1 gives "100"; this lookup assumes the combo box lists its items in the
				// same order as listSpeed.
				String minSpeed = listSpeed.get(comboBoxSpeed.getSelectedIndex());
				// Here `this` is the anonymous listener, not the page, so the listener becomes the
				// event's source.
				eventDispatcher.fireEvent(new ChangeDownloadsParameters(this, isSimultaneous, maxSimultaneous, minSpeed, ipv6.isSelected()));
				// The dialog listener is told only after the event has been fired.
				listener.clickButton1();
			}
		});
		
		// Runs only after every widget above exists, since update writes into all of them.
		update();
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// Inner grid: the checkbox spans both columns of row 0, the label and amount field share
		// row 1, and IPv6 sits in row 2.
		panel.add(limitDownloads, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		panel.add(labelSimultaneous, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		panel.add(boxAmount, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
		panel.add(ipv6, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		
		// A weighty of 0.2 gives the options panel part of the spare height, while the save button
		// stays anchored at the bottom right.
		add(panel, new GridBagConstraints(0, 0, 1, 1, 1, 0.2, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(saveButton, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 10, 10), 0, 0));
	}

	public void update() {
		String limit = propertiesStorage.getProperty(ClientPropertyEnum.IS_DOWNLOADS_LIMITED);
		boolean selcted = false;
		// A missing or empty value counts as limited, so the box is cleared only by a stored value
		// other than "true", such as "false".
		if (limit == null || limit.isEmpty() || "true".equals(limit)) {
			selcted = true;
		}
		limitDownloads.setSelected(selcted);
		String amount = propertiesStorage.getProperty(ClientPropertyEnum.MAX_DOWNLOADS);
		if (amount == null) {
			// A missing amount falls back to "03"; an empty stored string is passed through
			// unchanged.
			boxAmount.setValue(setBoxAmountDefaultValue());
		} else {
			boxAmount.setValue(amount);
		}

		String speed = propertiesStorage.getProperty(ClientPropertyEnum.MIN_SPEED_FOR_END_QUEUE);
		if (speed == null) {
			comboBoxSpeed.setSelectedValue("100");
		} else {
			comboBoxSpeed.setSelectedValue(speed);
		}

		// Called after the checkbox is set, so the fields' enabled state matches the loaded value.
		checkEnabled();
		
		// IPv6 defaults to on when no value is stored.
		boolean selectedIPv6 = propertiesStorage.getBooleanProperty(ClientPropertyEnum.ENABLE_IPV6, true);
		ipv6.setSelected(selectedIPv6);
	}

	// Default amount as a two-digit, zero-padded string
	private String setBoxAmountDefaultValue() {
		// valueOf(3) gives "3", which is one character, so it becomes "03"; a two-digit number
		// would pass through unpadded.
		String res = String.valueOf(3);
		if (res.length() == 1) {
			res = "0" + res;
		}
		return res;
	}

	/**
	 * Only the enabled state changes, so the values are kept, and the save handler still reads
	 * them while they are disabled.
	 */
	public void checkEnabled() {
		boolean selected = limitDownloads.isSelected();
		boxAmount.setEnabled(selected);
		comboBoxSpeed.setEnabled(selected);
	}
}
