/*
 * Resizes the frame by tracking one drag at a time: mousePressed records the press point on
 * screen, the frame bounds and the edge under the pointer; each mouseDragged builds new bounds
 * from the total movement since that press; mouseReleased ends the drag. mouseMoved only sets the
 * cursor, using the same edge test as the press. setDragDirection changes the edge the current
 * drag moves, without touching the stored start point or bounds.
 */
package tv.tz.client.view;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Transparent layer over the whole view of an undecorated frame. It gets the mouse only where the
 * other components leave the frame's edges free, and a drag there resizes the frame from that edge
 * or corner. The status bar grip hands its presses and drags over, with setDragDirection giving the
 * point in frame coordinates.
 */
public class ResizableComponent extends JComponent implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 7371339325653052946L;

	/**
	 * Distance from an edge, in pixels, inside which a point belongs to that edge. It is as large as
	 * the status bar grip, so every point of the grip is in the bottom-right corner.
	 */
	private static final int BORDER = 25;

	private final JFrame frame;
	/** One of the Cursor.*_RESIZE_CURSOR types, or Cursor.DEFAULT_CURSOR when no drag is on. */
	private int dragDirection = Cursor.DEFAULT_CURSOR;
	/**
	 * Screen position of the press. It is null before the first press and after a release, and
	 * that makes mouseDragged do nothing.
	 */
	private Point dragStart;
	/**
	 * Frame bounds at the press. Every drag step starts again from these rather than from the
	 * current bounds, so small steps do not add up errors.
	 */
	private Rectangle startBounds;

	public ResizableComponent(JFrame frame) {
		this.frame = frame;
		setOpaque(false);
	}

	/**
	 * Sets which edge or corner the current drag moves, from a point in frame coordinates.
	 */
	public void setDragDirection(int x, int y) {
		dragDirection = getDirection(x, y);
	}

	/**
	 * Corners are tested before single edges. In an 800x600 frame, (790, 590) is right and bottom,
	 * so SE; (400, 10) is top only, so N. In a frame narrower than 50 px a point can be both left
	 * and right, and left wins: NW, SW or W.
	 */
	private int getDirection(int x, int y) {
		boolean left = x < BORDER;
		boolean right = x >= frame.getWidth() - BORDER;
		boolean top = y < BORDER;
		boolean bottom = y >= frame.getHeight() - BORDER;
		if (top && left) {
			return Cursor.NW_RESIZE_CURSOR;
		}
		if (top && right) {
			return Cursor.NE_RESIZE_CURSOR;
		}
		if (bottom && left) {
			return Cursor.SW_RESIZE_CURSOR;
		}
		if (bottom && right) {
			return Cursor.SE_RESIZE_CURSOR;
		}
		if (top) {
			return Cursor.N_RESIZE_CURSOR;
		}
		if (bottom) {
			return Cursor.S_RESIZE_CURSOR;
		}
		if (left) {
			return Cursor.W_RESIZE_CURSOR;
		}
		if (right) {
			return Cursor.E_RESIZE_CURSOR;
		}
		return Cursor.DEFAULT_CURSOR;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Screen coordinates are used because a left or top drag moves the frame, and so this
		// component, under the pointer, which would shift component-relative points.
		dragStart = e.getLocationOnScreen();
		startBounds = frame.getBounds();
		dragDirection = getDirection(e.getX(), e.getY());
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Presses away from every edge, or drags after a release, change nothing.
		if (dragStart == null || dragDirection == Cursor.DEFAULT_CURSOR) {
			return;
		}
		Point now = e.getLocationOnScreen();
		int dx = now.x - dragStart.x;
		int dy = now.y - dragStart.y;
		Dimension min = frame.getMinimumSize();
		int x = startBounds.x;
		int y = startBounds.y;
		int width = startBounds.width;
		int height = startBounds.height;

		switch (dragDirection) {
		case Cursor.NW_RESIZE_CURSOR:
		case Cursor.W_RESIZE_CURSOR:
		case Cursor.SW_RESIZE_CURSOR:
			// The right edge stays fixed. With x=100, width=500 and dx=+50, width becomes 450 and
			// x becomes 150. If the minimum width is 480, width stays at 480 and x becomes 120, so
			// the right edge is still at 600.
			width = Math.max(startBounds.width - dx, min.width);
			x = startBounds.x + startBounds.width - width;
			break;
		case Cursor.NE_RESIZE_CURSOR:
		case Cursor.E_RESIZE_CURSOR:
		case Cursor.SE_RESIZE_CURSOR:
			width = Math.max(startBounds.width + dx, min.width);
			break;
		default:
			break;
		}
		// The second switch is separate so a corner changes both axes, while W and E fall to its
		// default and N and S fell to the first one's.
		switch (dragDirection) {
		case Cursor.NW_RESIZE_CURSOR:
		case Cursor.N_RESIZE_CURSOR:
		case Cursor.NE_RESIZE_CURSOR:
			height = Math.max(startBounds.height - dy, min.height);
			y = startBounds.y + startBounds.height - height;
			break;
		case Cursor.SW_RESIZE_CURSOR:
		case Cursor.S_RESIZE_CURSOR:
		case Cursor.SE_RESIZE_CURSOR:
			height = Math.max(startBounds.height + dy, min.height);
			break;
		default:
			break;
		}
		frame.setBounds(x, y, width, height);
		// validate lays the content out at the new size at once, not on a later pass.
		frame.validate();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		dragStart = null;
		dragDirection = Cursor.DEFAULT_CURSOR;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// The cursor shows the edge under the pointer, or the default cursor away from the edges.
		setCursor(Cursor.getPredefinedCursor(getDirection(e.getX(), e.getY())));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// During a drag the pointer can leave the component, and the resize cursor is kept until
		// the release.
		if (dragStart == null) {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}
}
