/*
 * Puts the wait panel and the wrapped component in the same GridBag cell, 0,0, so they overlap
 * exactly, and the layer decides which is painted on top. The constructor calls the overridable
 * createWaitPanel, so an override runs before the subclass's own fields are set. Callers show and
 * hide the panel through getWaitPanel. The default panel paints from WaitPanel's mFadeCount,
 * mFadeLimit and mAngle, and hands its mouse events to a CBListener.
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
import javax.swing.JLayeredPane;

/**
 * Layered holder: the wrapped component lies on the default layer and the wait panel, hidden at
 * first, covers it from the layer above. Showing the wait panel shows the spinner and blocks the
 * mouse for the content beneath.
 */
public class WaitComponentWrapper extends JLayeredPane {

	private static final long serialVersionUID = -1570216745402632431L;

	/**
	 * Protected so subclasses that build their own panel can reach it.
	 */
	protected WaitPanel waitPanel;

	public WaitComponentWrapper() {
		setLayout(new GridBagLayout());
		waitPanel = createWaitPanel();
		waitPanel.setOpaque(false);
		waitPanel.setVisible(false);
		// The layer is set before add because JLayeredPane reads it when the component is added;
		// otherwise the panel would land on the default layer with the content.
		setLayer(waitPanel, PALETTE_LAYER);
		add(waitPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Puts the component under the wait panel, filling the same cell.
	 */
	public void warpComponent(JComponent component) {
		// Same order as for the wait panel: set the layer, then add.
		setLayer(component, DEFAULT_LAYER);
		add(component, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	public WaitPanel getWaitPanel() {
		return waitPanel;
	}

	/**
	 * Called from the constructor. The default panel darkens the content and turns an arc at its
	 * centre while it is shown.
	 */
	protected WaitPanel createWaitPanel() {
		WaitPanel panel = new WaitPanel() {
			private static final long serialVersionUID = 6005364781447372617L;

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// A hidden panel paints nothing beyond the superclass.
				if (!isVisible()) {
					return;
				}
				int w = getWidth();
				int h = getHeight();
				// Works on a copy so the composite, stroke and hints do not leak into later
				// painting; the copy is disposed at the end.
				Graphics2D g2 = (Graphics2D) g.create();
				// fade must stay within 0..1, since AlphaComposite.getInstance rejects alpha
				// outside that range. With mFadeCount 5 and mFadeLimit 10, fade is 0.5: the dark
				// layer is drawn at 0.15 alpha and the arc at 0.5.
				float fade = (float) mFadeCount / (float) mFadeLimit;
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f * fade));
				g2.setColor(Color.black);
				g2.fillRect(0, 0, w, h);

				// The spinner is a quarter of the shorter side, at most 40 px. A 400x300 panel
				// gives 75, capped at 40, with a stroke of 40/6 = 6. A 100x60 panel gives 15, with
				// a stroke of max(2, 2) = 2.
				int s = Math.min(Math.min(w, h) / 4, 40);
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fade));
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setStroke(new BasicStroke(Math.max(s / 6, 2), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				g2.setColor(Color.white);
				// The arc covers 270 degrees. Java2D arc angles run counter-clockwise, so starting
				// at -mAngle turns the arc clockwise as mAngle grows.
				g2.drawArc(w / 2 - s / 2, h / 2 - s / 2, s, s, -mAngle, 270);
				g2.dispose();
			}
		};
		// With a 1x1 preferred size, the panel never enlarges the shared cell; the wrapped
		// component decides the wrapper's preferred size.
		panel.setPreferredSize(new Dimension(1, 1));
		// A component with mouse, motion and wheel listeners takes those events itself, so while
		// it is shown they do not reach the content beneath.
		CBListener listener = new CBListener(panel, this);
		panel.addMouseListener(listener);
		panel.addMouseMotionListener(listener);
		panel.addMouseWheelListener(listener);
		return panel;
	}
}
