/*
 * File chooser accessory that keeps the last selected file and a cached thumbnail. Property
 * changes clear the cache, and painting reloads it when empty, scaling anything over 150 pixels on
 * a side down with its proportions kept.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Accessory of a file chooser showing the picture file that is selected, scaled down to fit.
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {

	private static final long serialVersionUID = 1854632262154011066L;

	private static final int SIZE = 150;

	private ImageIcon thumbnail;
	private File file;

	public ImagePreview(JFileChooser fileChooser) {
		// 10 pixels more than the thumbnail size, leaving a 5 pixel margin on each side.
		setPreferredSize(new Dimension(SIZE + 10, SIZE + 10));
	}

	private void loadImage() {
		thumbnail = null;
		if (file == null || !file.isFile()) {
			return;
		}
		ImageIcon icon = new ImageIcon(file.getPath());
		// A size of zero or less means the file did not load as an image, so no thumbnail is
		// shown.
		if (icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
			return;
		}
		if (icon.getIconWidth() > SIZE || icon.getIconHeight() > SIZE) {
			if (icon.getIconWidth() >= icon.getIconHeight()) {
				// A size of -1 keeps the proportions: a 300 by 200 image becomes 150 by 100, and a
				// 200 by 300 image below becomes 100 by 150.
				icon = new ImageIcon(icon.getImage().getScaledInstance(SIZE, -1, Image.SCALE_SMOOTH));
			} else {
				icon = new ImageIcon(icon.getImage().getScaledInstance(-1, SIZE, Image.SCALE_SMOOTH));
			}
		}
		thumbnail = icon;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		String property = e.getPropertyName();
		boolean update = false;
		if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(property)) {
			file = null;
			update = true;
		} else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(property)) {
			file = (File) e.getNewValue();
			update = true;
		}
		if (update) {
			thumbnail = null;
			// While hidden, loading waits for the next paint, which finds the thumbnail empty.
			if (isShowing()) {
				loadImage();
				repaint();
			}
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (thumbnail == null) {
			loadImage();
		}
		if (thumbnail != null) {
			// Centred, but x never goes below 5 and y never below 0, so a thumbnail wider than the
			// component starts at the margin.
			int x = Math.max(getWidth() / 2 - thumbnail.getIconWidth() / 2, 5);
			int y = Math.max(getHeight() / 2 - thumbnail.getIconHeight() / 2, 0);
			thumbnail.paintIcon(this, g, x, y);
		}
	}
}
