/*
 * Platform abstraction that provides the font used by abstract dialogs.
 */
package tv.tz.client;

import java.awt.Font;

public interface IAppPlatform {
	
	public Font getAbstractDialogFont();

}
