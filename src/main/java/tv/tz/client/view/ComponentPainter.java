/*
 * Draws the backgrounds of the application's custom toggle and plain buttons for the Synth
 * look-and-feel, picking images by button type and by the button model's enabled, selected,
 * pressed and rollover state. The toggle path paints on a copy of the Graphics and disposes it at
 * the end, while the plain-button path draws straight onto the Graphics it receives. Most state
 * images are loaded by file name through FirstView.loadImage on each paint call, and per-button
 * images come from the button itself.
 */
package tv.tz.client.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;

import tv.tz.client.PlatformProvider;

/**
 * Класс сделнный для того чтобы рисовать компоненты кнопок.
 * 
 */
public class ComponentPainter extends SynthPainter {
	
	/**
	 * Only MENU_BUTTON is painted; enabled buttons get a state background first and the button's
	 * own image drawn over it at its natural size, and disabled buttons get only their disabled
	 * image.
	 */
	@Override
	public void paintToggleButtonBackground(SynthContext context, Graphics g,
			int x, int y, int w, int h) {
		// Works on a copy so that state changes made here do not leak into the caller's Graphics;
		// the copy is disposed once painting ends.
		Graphics2D g2 = (Graphics2D)g.create();  
        
 
        // The component must be a MyToggleButton, otherwise this cast throws ClassCastException.
        final MyToggleButton myButtonComponent = (MyToggleButton)context.getComponent();
        final ButtonType buttonType = myButtonComponent.getButtonType();
        
        switch (buttonType) {
		case MENU_BUTTON: 
			if (myButtonComponent.getModel().isEnabled()) {
				if (myButtonComponent.getModel().isSelected()) {
					// The main-page item uses the rollover image, drawn two pixels shorter, as its
					// selected look instead of the pressed image.
					if(MainMenuItem.MAIN_PAGE == myButtonComponent.getData()){
						g2.drawImage(FirstView.loadImage("overMain.png"), x, y, w, h - 2, null);
					}else{
					g2.drawImage(FirstView.loadImage("mainPressed.png"), x, y, w, h, null);
					}
					// Drawn after the state background so the button's own image sits on top of
					// the highlight.
					Image imageMenu = myButtonComponent.getBackgroundImage();
					if(imageMenu!=null){
						g2.drawImage(imageMenu, x, y, imageMenu.getWidth(null), imageMenu.getHeight(null),null);
					}
				} else {
					if (myButtonComponent.getModel().isRollover()) {
						g2.drawImage(FirstView.loadImage("overMain.png"), x, y, w, h - 2, null);
						Image imageMenu = myButtonComponent.getBackgroundImage();
						if(imageMenu!=null){
							g2.drawImage(imageMenu, x, y, imageMenu.getWidth(null), imageMenu.getHeight(null),null);
						}
					}else{
						// When idle, the main-page item gets no normal background, only its own
						// image.
						if(MainMenuItem.MAIN_PAGE != myButtonComponent.getData()){
							Image backgroundImage = FirstView.loadImage("normalMainButton.png");
							if( backgroundImage!= null){
								g2.drawImage( backgroundImage, x, y,  backgroundImage.getWidth(null),  backgroundImage.getHeight(null) ,null);
							}
						}
						Image imageMenu = myButtonComponent.getBackgroundImage();
						if(imageMenu!=null){
							g2.drawImage(imageMenu, x, y, imageMenu.getWidth(null), imageMenu.getHeight(null),null);
						}
					}
				}
				
				// Badge rule: a counter above 99 shows "99+", zero shows no badge, any other value
				// shows its digits; for "7" the text starts at width − iconWidth + 4 + (3 − 1) ×
				// 3, i.e. 10 px into the badge, and for "99+" 4 px in, with the baseline at y =
				// 11.
				if (MainMenuItem.SUBSCRIPTION_CATALOG == myButtonComponent.getData()) {
					String counterTxt = null;					
					long counter = myButtonComponent.getCounter();
					if (counter > 99)						
						counterTxt = "99+";
					else if (counter != 0)
						counterTxt = String.valueOf(counter);
					if (counterTxt != null) {
						// The badge is drawn on the original Graphics, anchored to the component's
						// right edge at the top rather than to x and y.
						ImageIcon image = new ImageIcon(FirstView.loadImage("counter.png"));						
						int iconWidth = image.getIconWidth();
						g.drawImage(image.getImage(),
									myButtonComponent.getWidth() - iconWidth,
									0, null);						
						g.drawString(counterTxt, 
												myButtonComponent.getWidth() - iconWidth + 4 + (3 - counterTxt.length()) * 3, 
												11);						
					} 
				}
			}else{
				Image imageMenu = myButtonComponent.getDisabledImage();
				if(imageMenu!=null){
					g2.drawImage(imageMenu, x, y, imageMenu.getWidth(null), imageMenu.getHeight(null),null);
				}
			}	
			break;
		// Other toggle types get no background from this painter.
		default:
			break;
		}
		g2.setPaint(null);
		g2.dispose();
	}

	/**
	 * Draws directly on the given Graphics; each button type chooses its own images and placement.
	 */
	@Override
	public void paintButtonBackground(SynthContext context, Graphics g, int x,
			int y, int w, int h) {
		Graphics2D g2 = (Graphics2D)g;  
        
        
		final MyButton myButtonComponent = (MyButton)context.getComponent();
        final ButtonType buttonType = myButtonComponent.getButtonType();
        
        switch (buttonType) {
		case IMAGE_BUTTON: 
			Image image = myButtonComponent.getBackgroundImage();
			if (image != null) {				
				// Buttons with non-empty text get the image stretched to the full w × h area, and
				// empty-text buttons get it at natural size.
				if (!"".equals(myButtonComponent.getText()))
					g2.drawImage(image, x, y,w,h, null);
				else
					g2.drawImage(image, x, y, image.getWidth(null), image.getHeight(null), null);
			}
			break;
		case THEME_BUTTON:
			 // Theme buttons paint only their text, and only when the current platform asks for
			 // it, using one colour when pressed or rolled over and another otherwise, at offset
			 // (17, 21) in 14-point regular PT Sans.
			 if(PlatformProvider.getCurrentPlatform().showShadowButton()){
				 if(myButtonComponent.getModel().isPressed() || myButtonComponent.getModel().isRollover()){
					 g2.setColor(new Color(1118481));
					 g2.setFont(PTSansFont.REGULAR.getFont(14));
					 g2.drawString(myButtonComponent.getText(), x + 17, y + 21);
				 }else{
					 g2.setColor(new Color(10592673));
					 g2.setFont(PTSansFont.REGULAR.getFont(14));
					 g2.drawString(myButtonComponent.getText(), x + 17, y + 21);
				 }
			}
			break;
		case CATEGORY_BUTTON:			
			Image iconImage = myButtonComponent.getBackgroundImage();
			// Pressed or rollover draws the chosen-category strip across the full component width
			// and then the icon image at (12, 8); otherwise the background image is drawn at the
			// same spot.
			if(myButtonComponent.getModel().isPressed()||myButtonComponent.getModel().isRollover()){
					Image imageMenu = FirstView.loadImage("chosenCategory.png");
					if(imageMenu!=null){
						g2.drawImage(imageMenu, x, y, myButtonComponent.getWidth(), imageMenu.getHeight(null),null);
					}
				iconImage = myButtonComponent.getIconImage();
				if (iconImage != null) {
					g2.drawImage(iconImage, x + 12, y + 8, iconImage.getWidth(null), iconImage.getHeight(null), null);
				}
			}else{
				iconImage = myButtonComponent.getBackgroundImage();
				if (iconImage != null) {
					g2.drawImage(iconImage, x + 12, y + 8, iconImage.getWidth(null), iconImage.getHeight(null), null);
				}
			}
			break;
		case CATEGORY_LEFTFRAME_BUTTON:		
			Image iconImg = myButtonComponent.getBackgroundImage();
			// Indents the icon by 15 px per level; for level 2 the icon is drawn at x + 5 + 30 = x
			// + 35.
			Integer level = myButtonComponent.getLevel().intValue() * 15;	
			if(myButtonComponent.getModel().isPressed()||myButtonComponent.getModel().isRollover()){
				Image imageMenu = FirstView.loadImage("chosenCategory.png");
				if(imageMenu!=null){
					g2.drawImage(imageMenu, x, y, myButtonComponent.getWidth(), imageMenu.getHeight(null),null);
				}
				iconImg = myButtonComponent.getIconImage();
					if(iconImg!=null){
						g2.drawImage(iconImg, x+5+level, y + 8, iconImg.getWidth(null), iconImg.getHeight(null),null);
					}
			}else{
				// Unlike CATEGORY_BUTTON, the idle state also shows the icon image, just without
				// the highlight strip.
				iconImg = myButtonComponent.getIconImage();
				if(iconImg!=null){
					g2.drawImage(iconImg, x+5+level, y + 8, iconImg.getWidth(null), iconImg.getHeight(null), null);	
				}
			}
			break;			
		default:
			break;
		}
		
		// Clears the paint on the shared Graphics after drawing.
		g2.setPaint(null);
	}
	
}
