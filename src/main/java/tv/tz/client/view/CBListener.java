/*
 * Mouse, motion and wheel listener that sends every event it gets through one check, consuming the
 * event only while both the given panel and the wrapper are visible.
 */
package tv.tz.client.view;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;

/**
 * Mouse listener for a wait overlay. Being registered makes the overlay the target of the mouse
 * events over it, and while it is shown they are consumed, so the wrapped content does not get
 * them.
 */
public class CBListener implements MouseListener, MouseMotionListener, MouseWheelListener {

	private final JComponent panel;
	private final WaitComponentWrapper wrapper;

	/**
	 * Keeps both references but does not register itself; the caller adds it to the overlay.
	 */
	public CBListener(JComponent panel, WaitComponentWrapper wrapper) {
		this.panel = panel;
		this.wrapper = wrapper;
	}

	private void swallow(MouseEvent e) {
		// Both must be visible. Once either is hidden, the listener still receives events but
		// leaves them unconsumed.
		if (panel.isVisible() && wrapper.isVisible()) {
			e.consume();
		}
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		swallow(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		swallow(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		swallow(e);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		swallow(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		swallow(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		swallow(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		swallow(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		swallow(e);
	}
}
