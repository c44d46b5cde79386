/*
 * Lets the mouse drag a window. A press records the pointer and window positions on screen, and
 * each drag or release moves the window by the pointer's offset from that press. mousePressed must
 * run first because it alone sets both start points.
 */
package tv.tz.client.view;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Support class for moving dialogs and frames.
 * 
 */
public class MovedFrame<T extends Window> implements MouseListener, MouseMotionListener {

	private T windowToMove;
	private volatile Point lastDragPosition;
	private volatile Point lastWindowLocation;

	public T getWindowToMove() {
		return windowToMove;
	}

	public MovedFrame(T windowToMove) {
		this.windowToMove = windowToMove;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		moveWindow(e.getLocationOnScreen());
	}

	@Override
	public void mousePressed(MouseEvent e) {
		lastDragPosition = e.getLocationOnScreen();
		lastWindowLocation = windowToMove.getLocation();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		moveWindow(e.getLocationOnScreen());
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Offsets are measured from the press, not from the previous drag event. For example, a press
	 * at (100,100) with the window at (50,50), dragged to (130,90), puts the window at (80,40).
	 */
	private void moveWindow(Point moveTo) {
		int deltaX = moveTo.x - lastDragPosition.x;
		int deltaY = moveTo.y - lastDragPosition.y;
		if (deltaX != 0 || deltaY != 0) {
			int x = lastWindowLocation.x + deltaX;
			int y = lastWindowLocation.y + deltaY;
			windowToMove.setLocation(x, y);
		}
	}
}
