/*
 * Opens a genre tree chooser next to the mouse when the field is pressed and writes the picked
 * genres back into the field as a comma-separated list. The dialog is rebuilt on every press from
 * the field's current text and is dropped once the first button confirms a choice.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.view.catalog.tree.TreeElementGenres;
import tv.tz.util.Utils;

/**
 * Класс поля, для редактирования жанров
 * 
 */

public class TagEditorGenres extends TagEditor {

	private static final long serialVersionUID = 871487276915279700L;
	private ContentTypeEnum contentType;
	@SuppressWarnings("rawtypes")
	private TreeElementGenres dialog;

	public TagEditorGenres(AddNewContentDialog parent, ContentTypeEnum contentType, Rectangle bounds, int minNumber, int maxNumber, boolean clean) {
		super(parent, null, bounds, minNumber, maxNumber, clean);

		this.contentType = contentType;
	}

	protected void showChoiseDialog(int minNumber, int maxNumber) {

		// On confirmation the selection is stored, joined with ", " and shown in the field, and
		// the listener is told with a null event; the other two buttons do nothing.
		dialog = new TreeElementGenres(parent, contentType, tagValueTextBox.getText(), minNumber, maxNumber, new DialogListener() {
			@Override
			public void clickButton1(){
				valueSetChosen = dialog.getSelectedValues();
				String joinedValues = Utils.join(valueSetChosen, ", ");
				tagValueTextBox.setText(joinedValues);
				if(listener != null)
					listener.actionPerformed(null);
				dialog = null;
			}
			public void clickButton2() {}
			public void clickButton3() {}
		});
	}

	@Override
	protected void onMausePressed(int minNumber, int maxNumber, MouseEvent e) {

		// This call must come first, since it creates the dialog that the lines below position and
		// show.
		showChoiseDialog(minNumber, maxNumber);
		
		int width = 300;
		int hight = 300;
		
		int xOnScreen = e.getXOnScreen();
		int yOnScreen = e.getYOnScreen();
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double widthScreen = screenSize.getWidth();
        // The 300 by 300 box is kept on screen with 35 pixels spared at the bottom: on a 1920 by
        // 1080 screen, a press at (1800, 900) moves the box to x 1619 and y 745.
        double heightScreen = screenSize.getHeight()-35;
        if (xOnScreen + width > widthScreen)
            xOnScreen = (int) (widthScreen - width - 1);
        if (yOnScreen + hight > heightScreen)
            yOnScreen = (int) (heightScreen - hight);
        dialog.setBounds(xOnScreen, yOnScreen, width, hight);
        dialog.setVisible(true);   
	}
}
