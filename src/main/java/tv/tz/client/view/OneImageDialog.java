/*
 * Shows a single image in a dialog built by SimpleDialog, replacing its rest panel with a panel
 * that holds one top-centred label. The constructor sets the image as the label's icon, or a fixed
 * text when no image is given. setNewPicture later changes the title and swaps the icon.
 */
package tv.tz.client.view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OneImageDialog extends SimpleDialog{
	
	private JLabel bigViewerLabel = new JLabel();

	public OneImageDialog(Window parent, String title,
            int width, int height, String text, String textAction,
            BufferedImage bigImage,
            TypeAnswerButton button1, TypeAnswerButton button2, TypeAnswerButton button3, DialogListener listener) {
		super(parent, title, width, height, text, textAction, button1, button2, button3, listener);
		
		if (bigImage != null){
	        // getSubimage with the full width and height covers the whole image.
	        ImageIcon bigImageIcon =
	                new ImageIcon(bigImage.getSubimage(0, 0, 
	                		bigImage.getWidth(), bigImage.getHeight()));
	
	        bigViewerLabel.setIcon(bigImageIcon);		
		}
        JPanel panel = new JPanel();
        panel.setName("Panel.Gallery");
        bigViewerLabel.setVerticalAlignment(JLabel.TOP);
        bigViewerLabel.setHorizontalAlignment(JLabel.CENTER);
        panel.setLayout(new GridBagLayout());
        if (bigViewerLabel.getIcon() == null){
            bigViewerLabel.setText("\u041d\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u0444\u043e\u0440\u043c\u0430\u0442 \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u044f.");
        }
        // The label keeps its natural size (fill NONE) at the top of its cell, 10 px below the
        // panel's top edge.
        panel.add(bigViewerLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.2, GridBagConstraints.NORTH,  GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
        setRestPanel(panel);
	}

	public void setNewPicture(String title, BufferedImage bigImage){
        setTitleDialog(title);
		// A null image keeps the icon already shown.
		if (bigImage != null){
	        ImageIcon bigImageIcon =
	                new ImageIcon(bigImage.getSubimage(0, 0, 
	                		bigImage.getWidth(), bigImage.getHeight()));
	
	        bigViewerLabel.setIcon(bigImageIcon);		
		}
	}
}
