/*
 * Animated icon built from a fixed image array. A Swing timer advances the shared index and
 * repaints the owner component, and paintIcon draws the image at that index centred in a box as
 * large as the biggest image.
 */
package tv.tz.client.view;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Icon that shows its images one after another, going round, one every delay milliseconds while
 * started. Each step repaints the component that shows it. Its size is that of the largest image.
 */
public class CircularAnimatedIcon implements Icon {

	private final JComponent component;
	private final ImageIcon[] images;
	private final Timer timer;
	private int current;
	private int width;
	private int height;

	public CircularAnimatedIcon(JComponent component, int delay, ImageIcon[] images) {
		this.component = component;
		this.images = images;
		for (ImageIcon image : images) {
			// With no images, width and height stay 0 and nothing is painted.
			width = Math.max(width, image.getIconWidth());
			height = Math.max(height, image.getIconHeight());
		}
		// Swing timers repeat by default and fire on the event dispatch thread, so current changes
		// on the same thread that paints it.
		timer = new Timer(delay, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (CircularAnimatedIcon.this.images.length > 0) {
					// Wraps round: with three images the index goes 0, 1, 2, 0.
					current = (current + 1) % CircularAnimatedIcon.this.images.length;
					CircularAnimatedIcon.this.component.repaint();
				}
			}
		});
	}

	public void start() {
		timer.start();
	}

	public void stop() {
		timer.stop();
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (images.length == 0) {
			return;
		}
		ImageIcon image = images[current];
		// Centres smaller images: in a box 32 wide, an image 24 wide is drawn at x + 4.
		image.paintIcon(c, g, x + (width - image.getIconWidth()) / 2, y + (height - image.getIconHeight()) / 2);
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}
}
