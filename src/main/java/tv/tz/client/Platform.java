/*
 * Gathers everything that differs between operating systems behind one interface: window chrome
 * and opacity, fonts, browser and folder opening, updates, autostart, tray menu, external players
 * and ad panels. PlatformProvider loads one implementation by reflection, naming it "Platform"
 * plus the current platform name, and the rest of the client calls it through
 * PlatformProvider.getCurrentPlatform. PlatformMac is one implementation and inherits most of
 * these methods from AbstractPlatformMac.
 */
package tv.tz.client;

import java.awt.Font;
import java.awt.PopupMenu;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.JTextComponent;

import tv.tz.catalog.ads.AdvBrowserType;
import tv.tz.catalog.model.version.DtoUpdateDetails;
import tv.tz.client.model.WrittenContent;
import tv.tz.client.player.PlayerTypeEnum;
import tv.tz.client.resources.ResourceManager;
import tv.tz.client.view.advertising.AdvPanel;
import tv.tz.client.view.settings.SettingsButtons;

public interface Platform {
	void writeFilesToCD(String title, String applicationDataPath, Collection<WrittenContent> files) throws Exception;

	public String getAppFolder();

	/**
	 * May return null, as the Mac implementation does.
	 */
	FileNameExtensionFilter getPlayerFileFilter();

	Font getCategoryButtonFont();

	/**
	 * isLite decides how url is read. On Mac a true value opens url as given, while false treats
	 * it as a video id and builds an embed page address that autoplays.
	 */
	void openBrowser(String url, String info, boolean isLite);

	/**
	 * Implementations may return a subtype; on Mac it is a MyButton whose name selects the
	 * button's look.
	 */
	JButton getMainButton(FunctionalButtonType type);

	void openFolder(String filePath) throws IOException;

	void openFolder(String folder, String select) throws IOException;

	String getInfoTestExePath();

	String getPCName();

	String getOSName();

	String getPlatformName();

	File getUserDataFolder();

	DirectionPlaceButton getDirection();

	ResourceManager getResourceManager();

	String getPlatformUpdateUrl(DtoUpdateDetails details);

	void runUpdate(String path) throws IOException;

	File createUpdateFile() throws IOException;

	String getDefaultLogin();

	String getDefaultPassword();

	void openUrl(String url) throws IOException, URISyntaxException;

	boolean isDebug();

	void checkFocusYoutube();

	String getResourceLookAndFeel();

	void setDraggableProperty(JRootPane rootPane);

	// sets window opacity where the platform supports it
	void setWindowOpacity(Window tray);

	void setPaneOpacity(RootPaneContainer pane);

	void clickMinimize(JFrame main, boolean viewTray);

	boolean showButtonFiles();

	boolean showShadowButton();

	void setTextFieldProperty(JTextComponent jtf);

	List<SettingsButtons> getUnvisibleSettingsButtons();

	void startIptvPlayer(String dataUrl) throws IOException;

	PopupMenu getTrayMenu();

	int getWindowBorderArc();

	String[] getApplicationPath();

	void setAutostart(boolean autostartEnabled) throws IOException;

	boolean isAutostartEnabled();

	void startPlayer(String playerPath, String dataUrl) throws IOException;

	/**
	 * The Mac implementation offers the embedded player and an external "other" player.
	 */
	List<PlayerTypeEnum> getPlayersTypes();

	AdvPanel getAdsBrowser(AdvBrowserType advType);

	void setURLSchema() throws IOException;
}
