/*
 * Implements the AbstractPlatform hooks for Linux desktops by starting external commands: xdg-open
 * for links, folders and update packages, vlc or a chosen player for streams, and xdg-mime for the
 * URL scheme. Autostart and the ftrn: handler both come from one .desktop text that desktopEntry
 * builds from getApplicationPath and that is written under the user data folder. Each command is
 * started and left running; its exit status is never read, so only a command that cannot be
 * started surfaces, as an IOException.
 */
package tv.tz.client;

import java.awt.Font;
import java.awt.PopupMenu;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FileUtils;

import tv.tz.catalog.ads.AdvBrowserType;
import tv.tz.catalog.model.version.DtoUpdateDetails;
import tv.tz.client.model.WrittenContent;
import tv.tz.client.player.PlayerTypeEnum;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.view.ButtonType;
import tv.tz.client.view.HelvFont;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.advertising.AdvFx;
import tv.tz.client.view.advertising.AdvPanel;
import tv.tz.client.view.settings.SettingsButtons;

/**
 * Linux desktop: folders, links and players through xdg-open and the PATH, autostart and the ftrn:
 * URL scheme through freedesktop .desktop entries. Created by reflection in PlatformProvider.
 */
public class PlatformLinux extends AbstractPlatform {
	private static final String PLATFORM_NAME = "Linux";
	private static final String DESKTOP_ENTRY = "tzclient.desktop";

	static {
		// JavaFX runs on GTK 3 only; set before AWT first loads GTK (the system look and feel would take GTK 2).
		if (System.getProperty("jdk.gtk.version") == null) {
			System.setProperty("jdk.gtk.version", "3");
		}
	}

	@Override
	public MyButton getMainButton(FunctionalButtonType buttonType) {
		// Only the name differs per button; any type other than EXPAND and MINIMIZE gets the close
		// button name.
		MyButton button = new MyButton(ButtonType.IMAGE_BUTTON);
		switch (buttonType) {
		case EXPAND:
			button.setName("Button.Expand");
			break;
		case MINIMIZE:
			button.setName("Button.Minimize");
			break;
		default:
			button.setName("Button.Close");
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
		try {
			openUrl(isLite ? url : "http://www.youtube.com/embed/" + url + "?autoplay=1");
		} catch (Exception e) {
			log.warn("Unable to open browser: ", e);
		}
	}

	@Override
	public void openUrl(String url) throws IOException {
		new ProcessBuilder("xdg-open", url).start();
	}

	@Override
	public void openFolder(String parentFolder) throws IOException {
		// The path is made canonical first, so xdg-open gets an absolute path without . or ..
		// parts; getCanonicalPath can itself throw IOException.
		new ProcessBuilder("xdg-open", new File(parentFolder).getCanonicalPath()).start();
	}

	@Override
	public void openFolder(String parentFolder, String nameFolder) throws IOException {
		// The folder name is ignored: the parent folder opens, not the named folder inside it.
		openFolder(parentFolder);
	}

	@Override
	public String getInfoTestExePath() {
		return null;
	}

	@Override
	public void startPlayer(String playerPath, String url) throws IOException {
		// A null path falls back to vlc found on the PATH.
		new ProcessBuilder(playerPath == null ? "vlc" : playerPath, url).start();
	}

	@Override
	public void startIptvPlayer(String url) throws IOException {
		// Starts vlc with a 1000 ms network cache, the stream output kept open and looping on.
		new ProcessBuilder("vlc", "--network-caching=1000", "--sout-keep", "--loop", url).start();
	}

	@Override
	public String getPCName() {
		// Read from the HOSTNAME environment variable, so the result is null when the launching
		// shell did not export it.
		return System.getenv("HOSTNAME");
	}

	@Override
	public String getPlatformName() {
		return PLATFORM_NAME;
	}

	@Override
	public DirectionPlaceButton getDirection() {
		return DirectionPlaceButton.RIGHT;
	}

	/** The update details name Mac and Windows packages only. */
	@Override
	public String getPlatformUpdateUrl(DtoUpdateDetails updateDetails) {
		return null;
	}

	@Override
	public void runUpdate(String absolutePath) throws IOException {
		// Passes the downloaded package to the desktop's default handler for its file type instead
		// of installing it here.
		new ProcessBuilder("xdg-open", absolutePath).start();
	}

	@Override
	public File createUpdateFile() throws IOException {
		return File.createTempFile("client_update", ".zip");
	}

	@Override
	public String getResourceLookAndFeel() {
		return "/res_linux.xml";
	}

	@Override
	public void setDraggableProperty(JRootPane rootPane) {
	}

	@Override
	public void clickMinimize(JFrame frame, boolean tray) {
		// With tray set, the frame is hidden completely; otherwise it is only iconified.
		if (tray) {
			frame.setVisible(false);
		} else {
			frame.setState(JFrame.ICONIFIED);
		}
	}

	@Override
	public boolean showButtonFiles() {
		return true;
	}

	@Override
	public boolean showShadowButton() {
		return false;
	}

	@Override
	public List<SettingsButtons> getUnvisibleSettingsButtons() {
		LinkedList<SettingsButtons> list = new LinkedList<SettingsButtons>();
		list.add(SettingsButtons.WRITE_TO_DISK);
		list.add(SettingsButtons.SUBSCRIPTIONS);
		return list;
	}

	/**
	 * Windows stay opaque here: in a translucent window the X11 (XRender) pipeline draws opaque
	 * images such as the JPEG screenshots blank.
	 */
	@Override
	public void setWindowOpacity(Window window) {
	}

	@Override
	public void setPaneOpacity(RootPaneContainer container) {
	}

	@Override
	public PopupMenu getTrayMenu() {
		return new PopupMenu();
	}

	@Override
	public int getWindowBorderArc() {
		return 10;
	}

	/** The java command that started this client, to start it again. */
	@Override
	public String[] getApplicationPath() {
		// Rebuilt from the running JVM as its own java binary, class path and launcher class, e.g.
		// /opt/jdk/bin/java -cp client.jar tv.tz.boot.Launcher.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		return new String[] { java, "-cp", System.getProperty("java.class.path"), "tv.tz.boot.Launcher" };
	}

	@Override
	public AdvPanel getAdsBrowser(AdvBrowserType type) {
		return new AdvFx();
	}

	@Override
	public String getAppFolder() {
		return System.getProperty("user.dir");
	}

	/**
	 * Stands in for the burner, which Linux lacks here: the "disc" is the folder disc/<label> in the
	 * client's data folder, and each content's files to write are copied there with their sub-folders.
	 */
	@Override
	public void writeFilesToCD(String diskLetter, String label, Collection<WrittenContent> files) throws Exception {
		// The target is <app data>/disc/<label>. copyFile creates missing parent folders and
		// overwrites existing files, so parent /media/show with file s1/e1.mkv lands in
		// disc/<label>/s1/e1.mkv.
		File disc = new File(resourceManager.getFileResource(ResourceEnum.APP_DATA_FOLDER), "disc" + File.separator + label);
		for (WrittenContent content : files) {
			for (File file : content.getFilesToWrite()) {
				FileUtils.copyFile(new File(content.getParentFolder(), file.getPath()), new File(disc, file.getPath()));
			}
		}
	}

	@Override
	public FileNameExtensionFilter getPlayerFileFilter() {
		return null;
	}

	@Override
	public List<PlayerTypeEnum> getPlayersTypes() {
		return Arrays.asList(PlayerTypeEnum.EMBEDDED, PlayerTypeEnum.OTHER);
	}

	private File getAutostartFile() {
		// The freedesktop per-user autostart folder, resolved against getUserDataFolder.
		return new File(getUserDataFolder(), ".config/autostart/" + DESKTOP_ENTRY);
	}

	private String desktopEntry(String extra) {
		// Each argument is quoted and followed by a space, so paths with spaces survive, and %u
		// then receives the opened URL: parts java, -cp, a.jar give Exec="java" "-cp" "a.jar" %u.
		StringBuilder exec = new StringBuilder();
		for (String part : getApplicationPath()) {
			exec.append('"').append(part).append("\" ");
		}
		return "[Desktop Entry]\nType=Application\nName=Video catalog client\nExec=" + exec + "%u\n" + extra;
	}

	@Override
	public void setAutostart(boolean autostartEnabled) throws IOException {
		File file = getAutostartFile();
		if (autostartEnabled) {
			// Files.write does not create missing folders, so they are made first.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), desktopEntry("").getBytes(StandardCharsets.UTF_8));
		} else {
			// If the file is missing, delete returns false, and that result is ignored.
			file.delete();
		}
	}

	@Override
	public boolean isAutostartEnabled() {
		return true;
	}

	/** Registers this client as the handler of ftrn: links where the desktop offers xdg-mime. */
	@Override
	public void setURLSchema() throws IOException {
		// The user's applications folder, where xdg-mime looks the entry up by its file name.
		File file = new File(getUserDataFolder(), ".local/share/applications/" + DESKTOP_ENTRY);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), desktopEntry("MimeType=x-scheme-handler/ftrn;\nNoDisplay=true\n").getBytes(StandardCharsets.UTF_8));
		// Runs only after the entry has been written, so xdg-mime can find it; the command is
		// started but not waited for.
		new ProcessBuilder("xdg-mime", "default", DESKTOP_ENTRY, "x-scheme-handler/ftrn").start();
	}
}
