/*
 * Base for the swappable advertising views hosted by AdvertisingBrowser. Subclasses load and clear
 * banner content, stop, and report clicks. returnFucus hands keyboard focus back to the main
 * window.
 */
package tv.tz.client.view.advertising;

import java.awt.KeyboardFocusManager;

import javax.swing.JFrame;
import javax.swing.JPanel;

import tv.tz.client.model.ClientAdsProvider;
import tv.tz.util.AplicationContextHolder;

public abstract class AdvPanel extends JPanel {

	private static final long serialVersionUID = 4221400642925088601L;
	

	abstract void openContent(ClientAdsProvider pAdsProvider);

	abstract void clearContent();
	
	public synchronized void returnFucus() {
		JFrame mainView = (JFrame) AplicationContextHolder
				.getBean("mainView");
		// Clearing the global focus owner first stops the ad view from keeping focus when the
		// frame requests it.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
		mainView.requestFocusInWindow();
	}
	
	abstract void stop();


	abstract void setListener(AdvBrowserListener listener);

}
