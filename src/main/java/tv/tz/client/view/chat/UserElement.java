/*
 * Builds one 30-pixel-high row of the users list: a status icon followed by the user's login.
 */
package tv.tz.client.view.chat;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import tv.tz.catalog.model.registration.DtoUser;
import tv.tz.client.view.AbstractViewPanel;
import tv.tz.client.view.FirstView;

public class UserElement extends AbstractViewPanel{
		private JLabel picture;
		private JLabel status;
		private JLabel name;
		
	    public UserElement(DtoUser model) {
	    	// A newly built panel still has width 0, so only the 30-pixel height really constrains
	    	// the row and the layout decides the width.
	    	Dimension dimensionPanel = new Dimension(this.getWidth(),30);
	    	setPreferredSize(dimensionPanel);
	    	setMinimumSize(dimensionPanel);
	    	setSize(dimensionPanel);
	    	setLayout(new GridBagLayout());
	    	
    		Dimension pictureDimension = new Dimension(24, 24);
    		
    		status = new JLabel();
			Dimension statusDimension = new Dimension(8, 8);
			status.setMinimumSize(statusDimension);
			ImageIcon statusIcon = new ImageIcon(FirstView.loadImage("status_green.png"));
			status.setIcon(statusIcon);
			
    		name = new JLabel(model.getLogin());
    		name.setPreferredSize(pictureDimension);
    		
    		// The status icon sits in column 0 with 11-pixel top and bottom insets; the name in
    		// column 1 takes all spare width through its horizontal weight of 1.
    		add(status, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 8, 11, 0), 0, 0));
    		add(name, new GridBagConstraints(1, 0, 0, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3,0,0), 0, 0));
	    }
}
