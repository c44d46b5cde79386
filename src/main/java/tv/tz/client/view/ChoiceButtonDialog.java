/*
 * Shows a set of buttons as a popup placed at a mouse event's screen position. Its size comes from
 * the longest button label and the number of buttons, capped at ten rows, and it is shifted to
 * stay on screen. Pressing a button runs that button's own first mouse listener and then hides the
 * popup.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JButton;

@SuppressWarnings("serial")
public class ChoiceButtonDialog extends ChoiceCheckBox<JButton> {

	public ChoiceButtonDialog(Window parent, final List<JButton> valueSet, MouseEvent e, DialogListener pListener){
		super(parent, valueSet, new LinkedList<JButton>(), 0, 1, pListener);
		int width, hight, maxWidth = 0;
	
		for(JButton tagValue : valueSet)
			if(tagValue.getText().length() > maxWidth)
				maxWidth = tagValue.getText().length();
		
		// Width grows six pixels per character of the longest label plus 55, so a 10-character
		// label gives 115. Height is 18 pixels per button for at most ten buttons plus 25, so 3
		// buttons give 79 and 20 buttons give 205.
		width = maxWidth*6 + 55;
		hight = Integer.min(valueSet.size(), 10)*18 + 25;
		
		int xOnScreen = e.getXOnScreen();
		int yOnScreen = e.getYOnScreen();
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		double widthScreen = screenSize.getWidth();
		// The bottom 35 pixels of the screen are kept clear of the popup.
		double heightScreen = screenSize.getHeight() - 35;
		
		// A popup that would run past the right edge is moved left so that it ends one pixel
		// inside the screen width.
		if(xOnScreen + width > widthScreen)
			xOnScreen = (int) (widthScreen - width - 1);
		
		if(yOnScreen + hight > heightScreen)
			yOnScreen = (int) (heightScreen - hight);
		
		setBounds(xOnScreen, yOnScreen, width, hight);
	}
	
	@Override
	protected void fillCheckBoxes(List<JButton> valueSet, List<JButton> setChosen) {
		for(ListIterator<JButton> i = valueSet.listIterator(); i.hasNext();){
			final JButton check = i.next();
		
			check.getText();
			
			check.setFont(HelvFont.LIGHT.getFont(14));
			
			emptyPanel.add(check);
			
			MouseListener[] mouseListeners = check.getMouseListeners();
			
			// Forward the press to the button's first listener, then close the dialog
			check.addMouseListener(new MouseAdapter(){
				@Override
				public void mousePressed(MouseEvent e) {
					mouseListeners[0].mousePressed(e);
					ChoiceButtonDialog.this.setVisible(false);
				}});
		}
	}

}
