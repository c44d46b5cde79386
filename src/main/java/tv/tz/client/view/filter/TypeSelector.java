/*
 * Builds a row of toggle buttons, one per HelpButtons constant in declaration order, and reports
 * clicks through onTypeSelect, which subclasses override. A click does not change the stored
 * current button. Only update changes it, by selecting the button whose constant matches and
 * deselecting all the others.
 */
package tv.tz.client.view.filter;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

import tv.tz.client.view.HelpButtons;
import tv.tz.client.view.MyToggleButton;
import tv.tz.client.view.PTSansFont;

public class TypeSelector extends JPanel {
	private List<MyToggleButton> typeButtons = new LinkedList<>();
	private HelpButtons currentButton;

	public void init() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 5, 4));

		for (final HelpButtons helpButton : HelpButtons.values()) {
			createFilterButton(helpButton);
		}
	}

	private void createFilterButton(final HelpButtons helpButton) {
		final MyToggleButton myButton = new MyToggleButton(helpButton.getName());
		myButton.setName("Button.Down");
		myButton.setFont(PTSansFont.REGULAR.getFont(13));
		myButton.setData(helpButton);
		typeButtons.add(myButton);
		add(myButton);
		myButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The constant is read back from the data attached to the button when it was
				// created.
				HelpButtons typeEnum = (HelpButtons) myButton.getData();
				onTypeSelect(typeEnum);
			}
		});
	}

	/**
	 * Every child is cast to MyToggleButton, so this panel must hold only the buttons that init
	 * adds.
	 */
	public void update(HelpButtons type) {
		this.currentButton = type;
		for (Component component : getComponents()) {
			MyToggleButton myButton = (MyToggleButton) component;

			myButton.getModel().setSelected(myButton.getData() == type);
		}
	}

	protected void onTypeSelect(HelpButtons type) {
		// override this
	}

	public HelpButtons getCurrentButton() {
		return currentButton;
	}

}
