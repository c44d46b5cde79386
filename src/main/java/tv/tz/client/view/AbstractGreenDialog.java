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
 * Диалоги с зеленым заголовком
 * 
 */
public class AbstractGreenDialog extends AbstractDialog {

	/**
	 * Конструктор
	 * @param title
	 * @param width
	 * @param height
	 * @param closeButton
	 * @param platform
	 */
	public AbstractGreenDialog(String title, int width, int height, boolean closeButton, Platform platform) {
		super(title, width, height, closeButton, platform);
		// Runs after the base constructor, so it replaces the font set by setDialogFont with 14pt
		// white text.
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
	public AbstractGreenDialog(Window parent, String title, int width, int height, boolean closeButton,
			Platform platform, boolean withoutEsc) {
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
	public AbstractGreenDialog(Window parent, String title, int width, int height, boolean closeButton, Platform platform) {
		super(parent, title, width, height, closeButton, platform);
		setParameters();
	}

	/**
	 * Меняем шрифт и цвет заголовка
	 */
	private void setParameters() {
		nameDialog.setFont(HelvFont.MEDIUM.getFont(14));
		nameDialog.setForeground(Color.WHITE);
	}

	/**
	 * Устанавливает зеленый фон для заголовка
	 */
	@Override
	protected JPanel getTitlePanel() {
		JPanel panel = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				// Loaded on every repaint. loadImage must return a BufferedImage, or the cast
				// fails.
				BufferedImage picture = (BufferedImage) FirstView.loadImage("header_green.png");

				int widthPicture = picture.getWidth();
				int widthDialog = AbstractGreenDialog.this.getWidth();
				// The image is drawn only if it is at least as wide as the dialog. It is cropped
				// from the left, so a 600 px image in a 400 px dialog shows its left 400 columns.
				// A narrower image leaves the background undrawn.
				if (widthPicture >= widthDialog) {
					ImageIcon image = new ImageIcon(picture.getSubimage(0, 0, widthDialog, picture.getHeight()));
					int iconWidth = image.getIconWidth();
					g.drawImage(image.getImage(), 0, 0, iconWidth, image.getIconHeight(), this);
				}
			}
		};

		// Called from initDialog during the base constructor, after setSize, so getWidth() already
		// holds the dialog width.
		Dimension dimension = new Dimension(getWidth(), 27);
		panel.setMinimumSize(dimension);
		panel.setPreferredSize(dimension);
		panel.setSize(dimension);
		return panel;
	}

	/**
	 * Возвращает главную панель диалогового окна
	 */
	@Override
	protected JPanel getMainPanel() {
		JPanel panel = new JPanel();
		panel.setName("Panel.DialogGreen");
		return panel;
	}
}
