/*
 * Builds the status bar. A StatusBarParameters component fills the width on the left, and a 23x23
 * resize handle on the right forwards mouse presses, drags and releases to a ResizableComponent.
 * Because the fields are injected, init must be called after injection with that component. init
 * adds both parts and starts a task that refreshes the parameters on the Swing event thread every
 * 2 seconds.
 */
package tv.tz.client.view;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.client.ClientTimerTask;
import tv.tz.client.MainView;

/**
 * statusbar
 */
@Named
@Singleton
public class StatusBarPanel extends JPanel {
	private static final long serialVersionUID = -3875060533352136984L;

	@Inject
	private MainView mainFrame;
	private ResizableComponent resizableBorder;
	@Inject
	private StatusBarParameters parameters;
	@Inject
	private ClientTimer clientTimer;

	/**
	 * Only size and layout are set here, because injected fields are not yet assigned while the
	 * constructor runs.
	 */
	public StatusBarPanel() {
		this.setName("Panel.Statusbar");
		Dimension dimensionStatusBar = new Dimension(10, 23);
		this.setPreferredSize(dimensionStatusBar);
		this.setMinimumSize(dimensionStatusBar);
		this.setLayout(new GridBagLayout());
	}

	public void init(ResizableComponent borders) {
		this.resizableBorder = borders;
		if (parameters != null) {
			add(parameters, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 0), 0, 0));
		}
		// add resize handle panel
		JPanel panelCover = new JPanel() {
			private static final long serialVersionUID = -5730156290183030828L;

			@Override
			public void paint(Graphics arg0) {
				arg0.drawImage(FirstView.loadImage("cover.png"), 5, 5, null);
			}

		};
		panelCover.setOpaque(false);
		panelCover.setMinimumSize(new Dimension(23, 23));
		panelCover.setPreferredSize(new Dimension(23, 23));
		panelCover.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent e) {
				// This calls the status bar's own setCursor, and the handle inherits that cursor
				// because it sets none of its own.
				setCursor(java.awt.Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				setCursor(java.awt.Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

			@Override
			public void mousePressed(MouseEvent e) {
				resizableBorder.mousePressed(e);
				// Converts the press point on the handle into frame coordinates by treating the
				// handle as 25 pixels in from the frame's right and bottom edges. For example, an
				// 800x600 frame and a press at (10, 12) give (785, 587).
				resizableBorder.setDragDirection(mainFrame.getWidth() - 25 + e.getX(), mainFrame.getHeight() - 25
					+ e.getY());
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				resizableBorder.mouseReleased(e);
			}

		});
		panelCover.addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseDragged(MouseEvent arg0) {
				resizableBorder.mouseDragged(arg0);
			}

		});
		add(panelCover, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// Each init call adds the components again and schedules another repeating task, so init
		// is meant to run once.
		registerNoticeTask();
	}

	private void registerNoticeTask() {
		// The task runs at once and then 2000 ms after each run ends.
		clientTimer.scheduleWithFixedDelay(new ClientTimerTask() {

			@Override
			protected void execute() {
				// The update is handed to the Swing event thread with invokeLater, because Swing
				// components must be changed on that thread and the timer task may run elsewhere.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						if (parameters != null) {
							parameters.update();
						}
					}

				});
			}

		}, 0, 2000L);
	}

}
