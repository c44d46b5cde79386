/*
 * A toggle button holding a ButtonType, a normal and a disabled image, a gradient highlight, a
 * data object, a counter and a waiting flag. Each of these is a plain field with a getter and
 * setter, for other code to read and change. The image constructors chain to the ButtonType one,
 * which sets the component name from the type's default style name.
 */
package tv.tz.client.view;

import java.awt.GradientPaint;
import java.awt.Image;

import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * This is extended version of toggle button with unique state and additional architecture properties 
 * like background image, disabled image etc. It also indicates which type of button
 * with which properties we have.
 * 
 */

public class MyToggleButton extends JToggleButton {

	private static final long serialVersionUID = 6691448084665873207L;

	private ButtonType buttonType;
	private Image backgroundImage;
	private Image disabledImage;

	private GradientPaint highlight;

	private Object data;

	/**
	 * Starts at 0, and waiting starts false, until their setters are called.
	 */
	private long counter;

	private boolean waiting;

	/**
	 * This constructor passes the text to the superclass and leaves buttonType null and the style
	 * name unset, so getButtonType can return null.
	 */
	public MyToggleButton(String name) {
		super(name);
		this.setVerticalAlignment(SwingConstants.CENTER);
	}

	public MyToggleButton(ButtonType buttonType) {
		this.setName(buttonType.getDefaultStyleName());
		this.buttonType = buttonType;
		this.setVerticalAlignment(SwingConstants.CENTER);
	}

	public MyToggleButton(ButtonType buttonType, Image backgroundImage, GradientPaint highlight, String text) {
		this(buttonType);
		this.backgroundImage = backgroundImage;
		this.highlight = highlight;
		// A null text leaves the text unchanged.
		if (text != null) {
			this.setText(text);
		}
	}

	/**
	 * The disabled image is assigned after the chained constructors have set the type, background,
	 * highlight and text.
	 */
	public MyToggleButton(ButtonType buttonType, Image backgroundImage, Image disabledImage, GradientPaint highlight, String text) {
		this(buttonType, backgroundImage, highlight, text);
		this.disabledImage = disabledImage;
	}

	public ButtonType getButtonType() {
		return buttonType;
	}

	public void setButtonType(ButtonType buttonType) {
		this.buttonType = buttonType;
	}

	public Image getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(Image backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public Image getDisabledImage() {
		return disabledImage;
	}

	public void setDisabledImage(Image disabledImage) {
		this.disabledImage = disabledImage;
	}

	public GradientPaint getHighlight() {
		return highlight;
	}

	public void setHighlight(GradientPaint highlight) {
		this.highlight = highlight;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean isWaiting() {
		return waiting;
	}

	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}

	public long getCounter() {
		return counter;
	}

	public void setCounter(long counter) {
		this.counter = counter;
	}

}
