/*
 * Shows the chat's themes as a single column of buttons and turns a click into a theme selection.
 * update rebuilds everything on the Swing event thread. It sorts a copy of the model's themes,
 * makes one labelled button per theme, marks the current theme pressed and lays the column out.
 * Each button carries its chat room id, which actionPerformed sends out as a ThemeSelectEvent.
 */
package tv.tz.client.view.chat;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import tv.tz.client.event.ThemeSelectEvent;
import tv.tz.client.model.ChatModel;
import tv.tz.client.model.ChatRoomModel;
import tv.tz.client.view.ButtonType;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.PTSansFont;

@Named
@Singleton
public class ThemesList extends ChatViewScrollPane implements ActionListener{
	
	/**
	 * Buttons of the latest rebuild, in sorted theme order; each update replaces the list, and
	 * only addCategoryButton fills it.
	 */
	List<MyButton> list;
	
	public ThemesList(){
		Dimension d = new Dimension(250, 10);
		this.scrollPane.setPreferredSize(d);
		this.scrollPane.setMinimumSize(d);
		this.setLayout(new GridBagLayout());
	}
	
	public void init(ChatModel chatModel) {
		super.init(chatModel);
		update();
	}
	
	@Override
	public void update() {
		// Deferring to the event thread means Swing components are touched only there, whatever
		// thread calls update.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				ThemesList.this.removeAll();
				ThemesList.this.list = new LinkedList<>();
				if (ThemesList.this.chatModel != null) {
					// Sorting a copy leaves the model's collection unchanged; the order is
					// ChatRoomModel's natural order.
					List<ChatRoomModel> themes = new ArrayList<>(ThemesList.this.chatModel.getThemes());
					Collections.sort(themes);
					if (!themes.isEmpty()) {
						for (int i = 0; i < themes.size(); i++) {
							ChatRoomModel crm = themes.get(i);
							String chatRoomNameFull = crm.getChatRoomName();
							String chatRoomName = chatRoomNameFull;
							// Names over 25 characters keep their first 23 plus "...", so a
							// 30-character name becomes 26 characters before the user count, e.g.
							// " (4)", is appended; the tooltip keeps the full name.
							if (chatRoomName.length() > 25) {
								chatRoomName = chatRoomName.substring(0, 23) + "...";
							}
							chatRoomName += " (" + crm.getUserCount() + ")";
							MyButton button = new MyButton(ButtonType.THEME_BUTTON, null, null, null, chatRoomName);
							button.setFont(PTSansFont.REGULAR.getFont(14));
							// actionPerformed fires a selection only when this data is a Long.
							button.setData(crm.getChatRoomId());//ID
							button.setToolTipText(chatRoomNameFull);
							addCategoryButton(button);
						}
					}
				}
				int size = ThemesList.this.list.size();
				
				JPanel boxPanel = new JPanel();
				// One column, one row per button, 6 pixels between rows; with no themes the row
				// count is 0, which GridLayout treats as any number of rows.
				GridLayout boxLayout = new GridLayout(size,1,0,6);
				boxPanel.setLayout(boxLayout);
				
				// Only the button whose data equals the current theme id is shown pressed; with no
				// current theme none is.
				for (Component component : ThemesList.this.list) {
					if (component instanceof MyButton) {
						MyButton button = (MyButton)component;
						if (ThemesList.this.chatModel.getCurrentTheme() == null) {
							button.getModel().setPressed(false);
						} else if (ThemesList.this.chatModel.getCurrentThemeId().equals(button.getData())) {
							button.getModel().setPressed(true);
						} else {
							button.getModel().setPressed(false);
						}
					}
				}
				
				for (int i=0; i<size; i++) {
					ThemesList.this.list.get(i).setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
					ThemesList.this.list.get(i).setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
					ThemesList.this.list.get(i).setVerticalAlignment(javax.swing.SwingConstants.CENTER);
					boxPanel.add(ThemesList.this.list.get(i));
				}
				// Anchored north with a 6-pixel top inset, so the column stays at the top even
				// though it takes all the vertical weight.
				ThemesList.this.add(boxPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(6,0,0,0), 0, 0));
				ThemesList.this.validate();
				ThemesList.this.repaint();
			}
		});
	}
	
	private void addCategoryButton(MyButton button) {
		button.addActionListener(this);
		Dimension dimension = new Dimension(188, 30);
		button.setMinimumSize(dimension);
		button.setPreferredSize(dimension);
		button.setSize(dimension);
		list.add(button);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		MyButton button = (MyButton) e.getSource();
		Object data = button.getData();
		if (data instanceof Long) {
			eventDispatcher.fireEvent(new ThemeSelectEvent(this, data));
		}
	}
}
