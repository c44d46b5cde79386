/*
 * Callback an ad panel invokes when its content is clicked.
 */
package tv.tz.client.view.advertising;

public interface AdvBrowserListener {

	void mouseClick();
	
}
