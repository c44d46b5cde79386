/*
 * A Swing button that carries a ButtonType, background and icon images, a gradient highlight, an
 * arbitrary data object and a level, for other code to read. Every constructor chains down to the
 * ButtonType one, which sets the component name from the type's default style name, so the later
 * constructors can then override the name, font or text.
 */
package tv.tz.client.view;

import java.awt.GradientPaint;
import java.awt.Image;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * The extended button for client application with unique state and additional architecture properties. 
 * It also indicates which type of button with which properties we have.
 * 
 */

public class MyButton extends JButton {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the constructor; there is no setter, so the type is fixed for the button's life.
	 */
	private ButtonType buttonType;

	private Image backgroundImage;
	private Image iconImage;
	
	private GradientPaint highlight;
	private Object data;
	
	/**
	 * Stays null until setLevel is called.
	 */
	private Integer level;
	
	public Image getIconImage() {
		return iconImage;
	}

	public void setIconImage(Image iconImage) {
		this.iconImage = iconImage;
	}

	public void setBackgroundImage(Image backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Category and theme buttons get font size 14; other types keep the default font unless a
	 * later constructor sets one.
	 */
	public MyButton(ButtonType buttonType) {
		this.setName(buttonType.getDefaultStyleName());

		this.buttonType = buttonType;
		this.setVerticalAlignment(SwingConstants.CENTER);

		if (buttonType == ButtonType.CATEGORY_BUTTON || buttonType == ButtonType.THEME_BUTTON) {
			this.setFont(PTSansFont.REGULAR.getFont(14));
		}
	}

	/**
	 * Text buttons use TEXT_BUTTON and size 13, which replaces any font chosen by the type
	 * constructor.
	 */
	public MyButton(String text) {
		this(ButtonType.TEXT_BUTTON);
		this.setFont(PTSansFont.REGULAR.getFont(13));
		this.setText(text);
		this.setVerticalAlignment(SwingConstants.CENTER);
	}

	/**
	 * styleName replaces the default style name that the TEXT_BUTTON chain set earlier.
	 */
	public MyButton(String text, String styleName) {
		this(text);
		this.setName(styleName);
	}

	public MyButton(ButtonType buttonType, Image backgroundImage, GradientPaint highlight, String text) {
		this(buttonType);
		this.backgroundImage = backgroundImage;
		this.highlight = highlight;
		// A null text leaves the button's text as it was.
		if (text != null) {
			this.setText(text);
		}
	}

	public MyButton(ButtonType buttonType, Image backgroundImage, Image iconImage, GradientPaint highlight, String text) {
		this(buttonType, backgroundImage, highlight, text);
		this.iconImage = iconImage;

	}

	public ButtonType getButtonType() {
		return buttonType;
	}

	public Image getBackgroundImage() {
		return backgroundImage;
	}

	public GradientPaint getHighlight() {
		return highlight;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

}
