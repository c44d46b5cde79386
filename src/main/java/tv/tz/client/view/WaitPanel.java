/*
 * Drives a busy-indicator animation: a Swing Timer ticks this panel, which advances a rotation
 * angle, counts fade-in steps up to mFadeLimit, fires a "tick" property change and repaints.
 * setVisible starts the timer on the event thread, and the timer stops itself on the first tick
 * after the panel is hidden.
 */
package tv.tz.client.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class WaitPanel extends JPanel implements ActionListener {
	
	private static final long serialVersionUID = -5014839352558736617L;

	protected boolean mIsRunning;
	protected boolean mIsFadingOut;
	
	protected Timer mTimer;
	
	protected int mAngle;
	protected int mFadeCount;
	protected int mFadeLimit = 15;
	
	public void actionPerformed(ActionEvent e) {
		if (mIsRunning) {
			firePropertyChange("tick", 0, 1);
			// At 7 degrees per tick the angle resets to 0 instead of passing 360, so 357 becomes
			// 0, not 4.
			mAngle += 7;
			if (mAngle >= 360) {
				mAngle = 0;
			}

			if (!isVisible()) {
				mFadeCount = 0;
				mIsRunning = false;
				mTimer.stop();
			} else if (mFadeCount < mFadeLimit) {
				mFadeCount++;
			}
			validate();
			repaint();
		}
	}
	
	private void  start() {
		if (mIsRunning) {
			return;
		}
		mIsRunning = true;
		mIsFadingOut = false;
		mFadeCount = 0;
		int fps = 24;
		int tick = 1200 / fps;
		mTimer = new Timer(tick, this);
		mTimer.start();
	}
	
	private void stop() {
		mIsFadingOut = true;
	}
	
	@Override
	public void setVisible(final boolean aFlag) {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				if (aFlag) {
					start();				
				} else {
					stop();					
				}
			}
		});
		super.setVisible(aFlag);
	}
}
