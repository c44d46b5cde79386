/*
 * Vertical menu of settings categories, with one button for each SettingsButtons value that is
 * allowed to show. init filters the values, builds a MyButton for each category with its enum as
 * data, and stacks the buttons in a one-column grid. A click goes through actionPerformed, which
 * reads the button's enum and passes it to onTypeSelect, a hook that does nothing here. update
 * marks one category's button as pressed and releases the rest, so callers set the highlight
 * separately from the click.
 */
package tv.tz.client.view.settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonModel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import tv.tz.client.PlatformProvider;
import tv.tz.client.view.ButtonType;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.MyButton;

public class MenuPanel extends JPanel implements ActionListener {

	/**
	 * One paint shared by every button, built from two translucent colours.
	 */
	private static final GradientPaint GRADIENT_PAINT = new GradientPaint(
			0, 0, new Color(202, 201, 189, 120),
			0, 0, new Color(249, 249, 244, 150));
	
	/**
	 * Buttons in the order they were added, which is also their top-to-bottom order.
	 */
	private List<MyButton> list; 
	
	public MenuPanel(List<SettingsButtons> unvisibleButtons) {
		setName("Panel.Black");
		Dimension dimension = new Dimension(200, 10);
		setPreferredSize(dimension);
		setMinimumSize(dimension);
		
		setLayout(new GridBagLayout());
		init(unvisibleButtons);
	}
	
	private void init(List<SettingsButtons> unvisibleButtons) {		
		list = new LinkedList<MyButton>();
		
		for (SettingsButtons settingsTypeEnum : SettingsButtons.values()) {
			// AUTO_START is skipped whenever the current platform reports autostart as
			// unavailable.
			if (SettingsButtons.AUTO_START == settingsTypeEnum && !PlatformProvider.getCurrentPlatform().isAutostartEnabled()) {
				continue;
			}
			// A null list hides no buttons.
			if (unvisibleButtons != null && unvisibleButtons.contains(settingsTypeEnum)) {
				continue;
			}
			MyButton myButton = new MyButton(
					ButtonType.CATEGORY_BUTTON,
					getImageByType(settingsTypeEnum), getPressedImageByType(settingsTypeEnum),
					GRADIENT_PAINT, settingsTypeEnum.getName());
			// actionPerformed and update both read back the enum stored here.
			myButton.setData(settingsTypeEnum);
			addCategoryButton(myButton);
		}
		
		int size = list.size();
		
		JPanel boxPanel = new JPanel();
		// One column with a row per button; if every value is filtered out, a row count of 0 lets
		// GridLayout size the rows from the empty contents instead of failing.
		GridLayout gridLayout = new GridLayout(size, 1, 0, 0);
		boxPanel.setLayout(gridLayout);
		
		for(int i = 0; i < size; i++) {
			list.get(i).setHorizontalAlignment(SwingConstants.LEFT);
			list.get(i).setHorizontalTextPosition(SwingConstants.RIGHT);
			list.get(i).setVerticalAlignment(SwingConstants.CENTER);
			boxPanel.add(list.get(i));
		}
		
		add(boxPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	public void update(SettingsButtons settingsType) {
		for (Component component : list) {
			if (component instanceof MyButton) {
				MyButton myButton = (MyButton) component;
				// Compares enums, so passing null releases every button.
				boolean equals = myButton.getData().equals(settingsType);
				ButtonModel model = myButton.getModel();
				model.setPressed(equals);
			}
		}
	}
	
	private void addCategoryButton(MyButton myButton) {
		myButton.addActionListener(this);
		// 188x30 is applied as the minimum, preferred and current size, which fits inside the
		// panel's 200-pixel width.
		Dimension dimension = new Dimension(188, 30);
		myButton.setMinimumSize(dimension);
		myButton.setPreferredSize(dimension);
		myButton.setSize(dimension);
		list.add(myButton);
	}
	
	private Image getImageByType(SettingsButtons settingsButtons) {
		// Every category gets the same icon; the argument is not read.
		return FirstView.loadImage("simple_menu_icon.png");
	}

	private Image getPressedImageByType(SettingsButtons settingsButtons) {
		return FirstView.loadImage("simple_menu_icon.png");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only buttons registered in addCategoryButton send events here, and each of them carries
		// a SettingsButtons value, so both casts hold.
		MyButton myButton = (MyButton) e.getSource();
		Object data = myButton.getData();
		SettingsButtons settingsTypeEnum = (SettingsButtons) data;
		onTypeSelect(settingsTypeEnum);
	}
	
	/**
	 * Does nothing here; a subclass overrides it to react to the chosen category.
	 */
	protected void onTypeSelect(SettingsButtons buttonEnum) {
	}
}
