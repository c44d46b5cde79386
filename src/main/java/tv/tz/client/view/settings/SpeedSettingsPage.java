/*
 * A settings page panel that prepares a 14-point regular PTSansFont and a grid-bag layout for its
 * content.
 */
package tv.tz.client.view.settings;

import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import tv.tz.client.view.PTSansFont;

public class SpeedSettingsPage extends JPanel {
	private Font textFont;

	public SpeedSettingsPage() {
		textFont = PTSansFont.REGULAR.getFont(14);
		setLayout(new GridBagLayout());
		init();
	}

	private void init() {
	}

}
