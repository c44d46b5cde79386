/*
 * Gives dialogs a red title bar by painting header_red.png cropped to the dialog width, with white
 * 14-point title text. AbstractDialog's constructors call initDialog, which calls the overridden
 * getMainPanel and getTitlePanel, and only then does setParameters restyle the title label.
 */
package tv.tz.client.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import tv.tz.client.Platform;

/**
 * Диалоги с красным заголовком
 * 
 */
public class AbstractRedDialog extends AbstractDialog {

	/**
	 * Конструктор
	 * @param title
	 * @param width
	 * @param height
	 * @param closeButton
	 * @param platform
	 */
	public AbstractRedDialog(String title, int width, int height, boolean closeButton, Platform platform) {
		super(title, width, height, closeButton, platform);
		// Runs after the super constructor, so this font replaces whatever setDialogFont applied
		// inside initDialog.
		setParameters();
	}

	/**
	 * Конструктор
	 * @param parent
	 * @param title
	 * @param width
	 * @param height
	 * @param closeButton
	 * @param platform
	 * @param withoutEsc
	 */
	public AbstractRedDialog(Window parent, String title, int width, int height,
			boolean closeButton, Platform platform, boolean withoutEsc) {
		super(parent, title, width, height, closeButton, platform, withoutEsc);
		setParameters();
	}

	/**
	 * Конструктор
	 * @param parent
	 * @param title
	 * @param width
	 * @param height
	 * @param closeButton
	 * @param platform
	 */
	public AbstractRedDialog(Window parent, String title, int width, int height,
			boolean closeButton, Platform platform) {
		super(parent, title, width, height, closeButton, platform);
		setParameters();
	}

	private void setParameters() {
		nameDialog.setFont(HelvFont.MEDIUM.getFont(14));
		nameDialog.setForeground(Color.WHITE);
	}
	
	@Override
	protected JPanel getTitlePanel() {
		// Built during the super constructor, after setSize, so getWidth() below already returns
		// the requested dialog width.
		JPanel panel = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				// The image is loaded again on every repaint.
				BufferedImage picture = (BufferedImage) FirstView.loadImage("header_red.png");

				int widthPicture = picture.getWidth();
				int widthDialog = AbstractRedDialog.this.getWidth();
				// Paints only when the image is at least as wide as the dialog, since getSubimage
				// throws for a region wider than the image. Example: a 500-pixel image in a
				// 400-pixel dialog draws columns 0–399; in a 600-pixel dialog nothing is drawn.
				if (widthPicture >= widthDialog) {
					ImageIcon image = new ImageIcon(picture.getSubimage(0, 0, widthDialog, picture.getHeight()));
					int iconWidth = image.getIconWidth();
					g.drawImage(image.getImage(), 0, 0, iconWidth, image.getIconHeight(), this);
				}
			}
		};

		Dimension dimension = new Dimension(getWidth(), 27);
		panel.setMinimumSize(dimension);
		panel.setPreferredSize(dimension);
		panel.setSize(dimension);
		return panel;
	}

	
	@Override
	protected JPanel getMainPanel() {
		JPanel panel = new JPanel();
		panel.setName("Panel.DialogRed");
		return panel;
	}

}
