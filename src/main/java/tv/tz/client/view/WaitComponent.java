/*
 * Wraps a component with a wait overlay that, while shown, paints a rotating spinner of twelve
 * white spokes over it. wrap places the given component on layer 0, filling its grid cell.
 * showIndicator and isIndicatorVisible toggle and query the overlay panel built by
 * createWaitPanel, which takes mouse, motion and wheel events through a CBListener.
 */
package tv.tz.client.view;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class WaitComponent extends WaitComponentWrapper {

	private static final long serialVersionUID = 2462810538971003964L;

	public static WaitComponent wrap(JComponent component) {
		WaitComponent waitComponent = new WaitComponent();
		waitComponent.setLayer(component, 0);
		waitComponent.add(component, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		return waitComponent;
	}
	public void showIndicator(boolean value) {
		waitPanel.setVisible(value);
	}

	public boolean isIndicatorVisible() {
		return waitPanel.isVisible();
	}
	
	@Override
	protected WaitPanel createWaitPanel() {
		WaitPanel panel = new WaitPanel() {
			private static final long serialVersionUID = -3165184607418246689L;

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				if (!isVisible()) {
					return;
				}
				int w = getWidth();
				int h = getHeight();

				// Painting uses a copy of the Graphics so the rotations and alpha composites stay
				// off the caller's context; the copy is disposed at the end.
				Graphics2D g2 = (Graphics2D) g.create();

				// a fifth of the width or height (smallest one)
				int s = Math.min(w, h) / 5;

				// center x
				int cx = w / 2;

				// center y
				int cy = h / 2;

				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// The stroke is half the inner radius; a 200x100 panel gives s = 20, so spokes run
				// from 20 to 40 px out from the centre and are 10 px thick.
				g2.setStroke(new BasicStroke(s / 2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				g2.setPaint(Color.white);
				// mAngle is in degrees and is converted to radians to turn the whole spinner.
				g2.rotate(Math.PI * mAngle / 180, cx, cy);
				float fade = (float) mFadeCount / (float) mFadeLimit;
				// Each pass draws one spoke, turns 30 degrees back (12 x 30 = 360) and sets alpha
				// to (12 - i) / 12 of fade for the next spoke. The first spoke therefore keeps the
				// incoming composite and the later ones fade out; the third spoke gets 11/12 of
				// fade.
				for (int i = 0; i < 12; i++) {
					float scale = (12.0f - (float) i) / 12.0f;
					g2.drawLine(cx + s, cy, cx + s * 2, cy);
					g2.rotate(-Math.PI / 6, cx, cy);
					g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, scale * fade));
				}
				g2.dispose();
			}
		};
		panel.setLayout(new GridBagLayout());
		// A 1x1 preferred size keeps the overlay's own size request minimal.
		panel.setPreferredSize(new Dimension(1, 1));
		CBListener listener = new CBListener(panel, this);
		panel.addMouseListener(listener);
		panel.addMouseMotionListener(listener);
		panel.addMouseWheelListener(listener);
		return panel;
	}
}
