/*
 * Supplies the Mac versions of the main window buttons, the category font, browser opening and the
 * player choices. The other Platform methods come from AbstractPlatformMac.
 */
package tv.tz.client;

import java.awt.Desktop;
import java.awt.Font;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import javax.swing.filechooser.FileNameExtensionFilter;

import tv.tz.client.player.PlayerTypeEnum;
import tv.tz.client.view.ButtonType;
import tv.tz.client.view.HelvFont;
import tv.tz.client.view.MyButton;

public class PlatformMac extends AbstractPlatformMac implements Platform {
	@Override
	public MyButton getMainButton(FunctionalButtonType buttonType) {
		MyButton button = new MyButton(ButtonType.IMAGE_BUTTON);
		switch (buttonType) {
		case CLOSE:
			button.setName("Button.CloseMac");

			break;
		case EXPAND:
			button.setName("Button.ExpandMac");
			break;
		case MINIMIZE:
			button.setName("Button.MinimizeMac");
			break;
		// Any button type without its own case gets the close button's name.
		default:
			button.setName("Button.CloseMac");
			break;

		}

		return button;
	}

	@Override
	public Font getCategoryButtonFont() {
		return HelvFont.LIGHT.getFont(12);
	}

	@Override
	public void openBrowser(String url, String info, boolean isLite) {
		// Failures in either branch are logged and not thrown, so callers never see an exception
		// from here.
		if (isLite) {
			try {
				URI browserLocation = new URI(url);
				if (browserLocation != null) {
					Desktop.getDesktop().browse(browserLocation);
				}
			} catch (Exception e) {
				log.warn("Unable to open browser: ", e);
			}
		} else {
			try {
				URI browserLocation = new URI("http://www.youtube.com/embed/" + url + "?autoplay=1");
				if (browserLocation != null) {
					Desktop.getDesktop().browse(browserLocation);
				}
			} catch (Throwable e) {
				log.error("Unable to open browser: ", e);
			}
		}
	}

	@Override
	public List<PlayerTypeEnum> getPlayersTypes() {
		return Arrays.asList(PlayerTypeEnum.EMBEDDED, PlayerTypeEnum.OTHER);
	}

	@Override
	public FileNameExtensionFilter getPlayerFileFilter() {
		// Returns no player file filter on Mac.
		return null;
	}
}
