/*
 * A read-only text field that works as a drop-down list. Pressing it while enabled opens a
 * SelectorDialog at the click point, and picking an entry writes it to the field text and to
 * chosenValue and then hides the dialog. The index and value setters update the same pair. The
 * list is the reference passed in, so later changes to it show up in the next popup.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import tv.tz.client.view.filter.Selectable;
import tv.tz.client.view.filter.SelectorDialog;

/**
 * This component is an implementation of ComboBox. It looks like our buttons look
 * and allows user to select some value from list.
 * 
 */
public class MyComboBox extends JTextField {

	private List<String> list;
	private Window parentWindow;
	private SelectorDialog<String> dialog;
	private String chosenValue;

	public MyComboBox(Window parent, String chosenValue, List<String> values) {
		this.parentWindow = parent;
		this.chosenValue = chosenValue;
		this.list = values;

		this.setText("");
		this.setName("TextField.WithArrow");
		this.setFont(PTSansFont.REGULAR.getFont(14));
		if (chosenValue != null) {
			this.setText(chosenValue);
		}
		this.setEditable(false);
		this.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				if (MyComboBox.this.isEnabled()) {
					MyComboBox.this.chooseValue(e.getXOnScreen(), e.getYOnScreen());
				}
			}

		});
	}

	/**
	 * Each call builds a new dialog and stores it in the field, so selectValue and the setters
	 * hide only the latest one.
	 */
	protected void chooseValue(int xOnScreen, int yOnScreen) {
		ArrayList<Selectable<String>> values = new ArrayList<>();
		for (final String item : list) {

			Selectable<String> tempSelectable = new Selectable<String>(item) {

				@Override
				public String getDisplayValue() {
					return item;
				}
			};
			values.add(tempSelectable);
		}

		dialog = new SelectorDialog<String>(parentWindow, values) {

			@Override
			protected void onValueSelect(String value) {
				MyComboBox.this.selectValue(value);
			}
		};

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		double widthScreen = screenSize.getWidth();
		double heightScreen = screenSize.getHeight() - 35;
		int width = 175;
		// The height fits at most 8 rows of 24 pixels plus 10, so 3 items give 82 and 20 items
		// give 202.
		int height = Math.min(values.size(), 8) * 24 + 10;
		// Shifts the popup left or up so it stays on screen, leaving 35 pixels free at the bottom.
		// On a 1920-wide screen, a click at x 1800 moves to 1744.
		if (xOnScreen + width > widthScreen) {
			xOnScreen = (int) (widthScreen - width - 1);
		}
		if (yOnScreen + height > heightScreen) {
			yOnScreen = (int) (heightScreen - height);
		}
		dialog.setBounds(xOnScreen, yOnScreen, width, height);

		dialog.setVisible(true);
	}

	protected void selectValue(String value) {
		this.setText(value);
		this.chosenValue = value;
		dialog.setVisible(false);

		this.repaint();
	}

	/**
	 * Returns the position of the first item equal to chosenValue. No match, or a null value,
	 * gives 0, the same as the first item.
	 */
	public int getSelectedIndex() {
		if (this.chosenValue != null) {
			int i = 0;
			for (String item : list) {
				if (item.equals(chosenValue)) {
					return i;
				}
				i++;
			}
			return 0;
		} else {
			return 0;
		}
	}

	/**
	 * indexOf must be within range for a non-empty list, or list.get throws. An empty list only
	 * sets chosenValue to an empty string and leaves the text unchanged.
	 */
	public void setSelectedIndex(int indexOf) {
		if (!list.isEmpty()) {
			String value = list.get(indexOf);
			this.setText(value);
			this.chosenValue = value;
			if (dialog != null) {
				dialog.setVisible(false);
			}
		} else {
			this.chosenValue = "";
		}
		this.repaint();
	}

	/**
	 * A value that is not in the list falls back to index 0.
	 */
	public void setSelectedValue(String value) {
		if (!list.contains(value)) {
			this.setSelectedIndex(0);
			return;
		}
		this.setText(value);
		this.chosenValue = value;
		if (dialog != null) {
			dialog.setVisible(false);
		}

		this.repaint();
	}
}
