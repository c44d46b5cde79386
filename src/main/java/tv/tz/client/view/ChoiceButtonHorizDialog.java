/*
 * A small undecorated pop-up that shows one toggle button per value and edits a list of selected
 * value names. The two constructors build the same layout through settings(), then an init
 * overload loads the values and the starting selection, places the window near the mouse event and
 * calls drawButtons. firstSelectedSet keeps a copy of the starting selection; losing focus, Escape
 * or Cancel restore it, while OK hides the window and calls the listener with the edits kept. The
 * filter-based form is non-modal and adds a switch button that flips isEnabledFilter.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.client.PlatformProvider;
import tv.tz.client.content.filter.preferred.PreferredInfoField;
import tv.tzf.anthology.data.Item;

public class ChoiceButtonHorizDialog extends JDialog {

	private static final long serialVersionUID = 2122996227139683077L;
	
	public List<String> getSelectedValuesList() {
		return selectedSet;
	}
	/**
	 * Turns the selected display names back into their Long keys by scanning
	 * filters.getStringValuesMap() and taking the first key whose value equals the name; a name
	 * with no match is left out. It needs filters, which only the PreferredInfoField init sets.
	 */
	public List<Long> getSelectedSet() {
		List<Long> set = new ArrayList<Long>();
		Map<Long, String> valuesMap = filters.getStringValuesMap();
		for (String selected : selectedSet) {
			for (Long key : valuesMap.keySet()) {
				if (valuesMap.get(key).equals(selected)) {
					set.add(key);
					break;
				}
			}
		}
		return set;
	}
	public AbstractInfoField getField() {
		return field;
	}
	/**
	 * Modal form for a plain info field, placed by calculateSizeForRightTop.
	 */
	public ChoiceButtonHorizDialog(Window parent, AbstractInfoField field, List<String> selectedValues, MouseEvent e, DialogListener listener) {
		this.field = field;
		setUndecorated(true);
		settings(parent);
		panel.setName("Panel.QualityDialogWithoutMarker");		
		setModal(true);
		init(field, selectedValues, e, listener);
	}
	/**
	 * Non-modal form for a preferred filter; the switch button must exist before init, because
	 * drawButtons adds it only when it is non-null.
	 */
	public ChoiceButtonHorizDialog(Window parent, PreferredInfoField filters, MouseEvent e, DialogListener listener) {
		setUndecorated(true);
		settings(parent);
		panel.setName("Panel.QualityDialog");
		setModal(false);
		
		changeStateButton = new JButton();
		changeStateButton.setName("Button.Switch");
		changeStateButton.setPreferredSize(new Dimension(41,  20));
		// Flips only the local flag and the button look; the value is read through
		// isEnabledFilter().
		changeStateButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				isEnabledFilter = !isEnabledFilter;
				changeStateButton.setSelected(isEnabledFilter);
				changeStateButton.setToolTipText(isEnabledFilter? "Отключить фильтр" : "Включить фильтр");
			}			
		});
		init(filters, e, listener);
	}
	
	/**
	 * Stays null for the field-based form, which drawButtons uses to skip the switch row.
	 */
	private JButton changeStateButton;
	
	/**
	 * Shared window setup: focus loss, Escape and Cancel all go through closeAction, so each of
	 * them drops the edits. It creates panel, so panel.setName in the constructors must come after
	 * it.
	 */
	private void settings(Window parent) {
		setResizable(false);
		
		SwingUtilities.getWindowAncestor(parent);
		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowLostFocus(WindowEvent arg0) {
				closeAction();				
			}
		});
		
		PlatformProvider.getCurrentPlatform().setPaneOpacity(this);
		PlatformProvider.getCurrentPlatform().setWindowOpacity(this);
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				closeAction();				
			}
		};
		getRootPane().registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		PlatformProvider.getCurrentPlatform().setDraggableProperty(getRootPane());
		
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		this.setContentPane(panel);

		okButton = new JButton();
		okButton.setName("Button.OK");
		Dimension buttonDimension = new Dimension(22, 22); 
		okButton.setPreferredSize(buttonDimension);
		okButton.setToolTipText("Сохранить настройки предпочтений");
		// OK hides the dialog without restoring firstSelectedSet, so selectedSet keeps the edits
		// for the listener to read. The listener field is read at click time and is set later by
		// init.
		okButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				listener.clickButton1();				
			}
		});
		
		cancelButton = new JButton();
		cancelButton.setName("Button.Cancel");
		cancelButton.setPreferredSize(buttonDimension);
		cancelButton.setToolTipText("Закрыть настройки предпочтений");
		cancelButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				closeAction();
			}
		});
		
	}
	/**
	 * Sizes the window from the values and centres it vertically on the click. Width is 9 px per
	 * character of the longest value, at least 105; height is 30 px per value plus 120. Example: 3
	 * values, longest 15 chars gives 135 x 210 with top at clickY - 105. It is then pushed left or
	 * up so it stays on screen, with 35 px kept free at the bottom.
	 */
	private void calculateSizeForRightTop(List<String> valueSet, MouseEvent e) { 
		
	    int height = 0;
	    int xOnScreen = 0;
	    int yOnScreen = 0;
	    int width = 0;
		
		int max = 0;
		for (String value : valueSet) {
			if (max < value.length()) {
				max = value.length();
			}
		}
		width = max * 9;
		if (width < 105) width = 105;
		
		height = valueSet.size() * 30;
		height += 120;
		xOnScreen = e.getXOnScreen();
		yOnScreen = e.getYOnScreen() - (height / 2);
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double widthScreen = screenSize.getWidth(); 
        double heightScreen = screenSize.getHeight() - 35;

		if (xOnScreen + width > widthScreen) xOnScreen = (int)(widthScreen - width - 1); 
		if (yOnScreen + height > heightScreen) yOnScreen = (int)(heightScreen - height); 
		
		setSize(width, height);
		setBounds(xOnScreen, yOnScreen, width, height);			
	}
	/**
	 * Same size rule as calculateSizeForRightTop, but the window opens below and just left of the
	 * click (x - 23, y + 10) before the same screen clamping.
	 */
	private void calculateSize(List<String> valueSet, MouseEvent e) { 
		
	    int height = 0;
	    int xOnScreen = 0;
	    int yOnScreen = 0;
	    int width = 0;
		
		int max = 0;
		for (String value : valueSet) {
			if (max < value.length()) {
				max = value.length();
			}
		}
		width = max * 9;
		if (width < 105) width = 105;
		
		height = valueSet.size() * 30;
		height += 120;
		xOnScreen = e.getXOnScreen() - 23;
		yOnScreen = e.getYOnScreen() + 10;
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double widthScreen = screenSize.getWidth(); 
        double heightScreen = screenSize.getHeight() - 35;

		if (xOnScreen + width > widthScreen) xOnScreen = (int)(widthScreen - width - 1); 
		if (yOnScreen + height > heightScreen) yOnScreen = (int)(heightScreen - height); 
		
		setSize(width, height);
		setBounds(xOnScreen, yOnScreen, width, height);			
	}
	private List<String> valueSet;
	/**
	 * Working selection, changed by the toggle buttons and read through the getters.
	 */
	private List<String> selectedSet = new LinkedList<String>();
	/**
	 * Copy of the selection taken in init; closeAction restores it.
	 */
	private List<String> firstSelectedSet = new LinkedList<String>();
	
	/**
	 * Rebuilds the whole content pane, so it can run again after init. The switch takes grid row 0
	 * when it is present, and then the value rows start at 1. The OK/Cancel panel goes in column 1
	 * of the row after the last value.
	 */
	private void drawButtons() {
		panel.removeAll();
		int x = 0;
		if(changeStateButton!=null) {
			// The switch state is reloaded from the filter on every rebuild, so an earlier toggle
			// that was not saved is lost.
			isEnabledFilter = filters.getIsEnabled();
			changeStateButton.setSelected(isEnabledFilter);
			changeStateButton.setToolTipText(isEnabledFilter? "Отключить фильтр" : "Включить фильтр");
			panel.add(changeStateButton, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(5, 10, 0, 10), 41, 20));
			
			x = 1;
		}
		ListIterator<String> i = valueSet.listIterator();
		while (i.hasNext()) {
			String next = i.next();
			String name = "";
			if (next instanceof String) {
				name = next;
			}
			final JToggleButton check = new JToggleButton(name);
			check.setName("Button.Check");
			check.setFont(HelvFont.MEDIUM.getFont(11));
			// Names longer than 6 characters get the wider 75 px button; shorter ones get 49 px.
			final int widthCheck = name.length() > 6 ? 75 : 49;
			Dimension preferredSize = new Dimension(widthCheck, 20);
			check.setPreferredSize(preferredSize);
			check.setSize(preferredSize);
			check.setMaximumSize(preferredSize);
			
			if (selectedSet.contains(next)) {
				check.getModel().setSelected(true);
			}
			panel.add(check, new GridBagConstraints(0, x, 2, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
					new Insets(5, 10, 0, 10), 0, 12));
			x++;

			check.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// Keeps selectedSet from becoming empty: unchecking the only selected value
					// checks it again and keeps it in the list.
					synchronized (ChoiceButtonHorizDialog.this) {
						
						final boolean selected = check.isSelected();
						final String name = check.getText();
						if (selected) {
							if (!selectedSet.contains(name)) {
								selectedSet.add(name);
							}
						} else {
							if (selectedSet.contains(name)) {
								if (selectedSet.size() == 1) {
									check.setSelected(true);
								}
								else {
									selectedSet.remove(name);
								}									
							}
						}
					}
				}
			});
		}	
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 10));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		Dimension preferredSize = new Dimension(80, 22);
		buttonPanel.setPreferredSize(preferredSize);
		buttonPanel.setSize(preferredSize);
		
		
		panel.add(buttonPanel, new GridBagConstraints(1, x, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 10, 0, 5), 80, 20));
	}
	private DialogListener listener;
	/**
	 * Cancels the edits: puts back the snapshot from init and hides the window, which ends a modal
	 * show.
	 */
	private void closeAction() {
		selectedSet.clear();
		selectedSet.addAll(firstSelectedSet);
		setVisible(false);
	}
	/**
	 * Copies the given names into both the working list and the snapshot, so Cancel returns to
	 * exactly this state.
	 */
	public void init(AbstractInfoField field, List<String> selectedValues, MouseEvent e, DialogListener listener) {
		this.listener = listener;
		valueSet = field.getValueSet();
		selectedSet.clear();
		selectedSet.addAll(selectedValues);
		firstSelectedSet.clear();
		firstSelectedSet.addAll(selectedValues);
		
		this.field = field;
		calculateSizeForRightTop(valueSet, e);
		drawButtons();
	}
	private PreferredInfoField filters;
	/**
	 * The filter stores the selection as Long keys; each key is turned into a display name through
	 * getValuesMap and getNamePropertyValue, because the toggle buttons match on text.
	 * this.filters is set before drawButtons, which reads it.
	 */
	public void init(PreferredInfoField filters, MouseEvent e, DialogListener listener) {
		this.listener = listener;
		valueSet = filters.getValueSet();
		List<String> selectedSet	= new LinkedList<String>();
		List<Long> selectedMap = filters.getSelectedValues();
		for (Long key : selectedMap) {
			Item item = filters.getValuesMap().get(key);
			String string = filters.getNamePropertyValue(item);
			selectedSet.add(string);
		}
		
		this.selectedSet.clear();
		this.selectedSet.addAll(selectedSet);
		
		this.firstSelectedSet.clear();
		this.firstSelectedSet.addAll(selectedSet);

		this.filters = filters;
		calculateSize(valueSet, e);
		drawButtons();
	}

	/**
	 * Shown by the switch button; drawButtons resets it from filters.getIsEnabled().
	 */
	private boolean isEnabledFilter;
	public boolean isEnabledFilter() {
		return isEnabledFilter;
	}

	private AbstractInfoField field;
	private JPanel panel;
	private JButton okButton;
	private JButton cancelButton;
	private boolean canPress;
}
