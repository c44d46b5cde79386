/*
 * Lists the chat's users, one UserElement row per entry of the chat model's user map, stacked in a
 * single column at the top of the panel. update rebuilds the rows directly on the calling thread
 * and then hands over to the inherited update.
 */
package tv.tz.client.view.chat;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.JPanel;

import tv.tz.catalog.model.registration.DtoUser;
import tv.tz.client.model.ChatModel;

@Named
@Singleton
public class UsersList extends ChatViewScrollPane implements ActionListener{
	
	public UsersList(){
		this.setName("Panel.Users");
		Dimension d = new Dimension(200, 10);
		this.scrollPane.setPreferredSize(d);
		this.scrollPane.setMinimumSize(d);
		this.setLayout(new GridBagLayout());
	}
	
	/**
	 * update reads chatModel, so the inherited init is called first.
	 */
	public void init(final ChatModel chatModel) {
		super.init(chatModel);
		update();
	}
	
	@Override
	public void update() {
		// Old rows are dropped first, so a null or empty user map leaves the panel empty; both
		// cases return before the inherited update runs.
		removeAll();
		Map<Long, DtoUser> usersList = chatModel.getUsersList();
		if (usersList == null) return;
		JPanel boxPanel = new JPanel();
		GridLayout boxLayout = new GridLayout(usersList.size(),1);
		boxLayout.setVgap(10);
		boxPanel.setLayout(boxLayout);
		if (usersList.isEmpty()) return;
		// Rows follow the map's own key order.
		for (Long key : usersList.keySet()) {
			DtoUser curUserModel = usersList.get(key);
			UserElement curContentElement = new UserElement(curUserModel);
			boxPanel.add(curContentElement);
			curContentElement.setAlignmentX(UserElement.LEFT_ALIGNMENT);
		}
		this.add(boxPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0.2, 
    			GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 1, 10, 2), 0, 0));
    	super.update();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
    
	
}
