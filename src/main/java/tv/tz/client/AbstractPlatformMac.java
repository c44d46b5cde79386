/*
 * Mac version of the platform, built on AbstractPlatform. It overrides folder opening to use the
 * open command, with the Desktop route as a fallback. Players start from a fixed application path
 * unless a path is given. Updates are downloaded to a temporary .dmg file that is mounted with
 * hdiutil. Windows and panes are made fully transparent, buttons sit on the left, and two settings
 * buttons are hidden. Features with no Mac support here return null or do nothing.
 */
package tv.tz.client;

import java.awt.Color;
import java.awt.PopupMenu;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.filechooser.FileNameExtensionFilter;

import tv.tz.catalog.ads.AdvBrowserType;
import tv.tz.catalog.model.version.DtoUpdateDetails;
import tv.tz.client.model.WrittenContent;
import tv.tz.client.view.advertising.AdvFx;
import tv.tz.client.view.advertising.AdvPanel;
import tv.tz.client.view.settings.SettingsButtons;

public abstract class AbstractPlatformMac extends AbstractPlatform {


    /**
     * Returned by getPlatformName, which the base getOSName also uses when os.name is missing.
     */
    private static final String PLATFORM_NAME = "Mac";

    @Override
    public void openFolder(String parentFolder) throws IOException {
        // Desktop is tried first. Any Throwable, including the IOException for a missing Desktop,
        // falls back to the open command.
        try {
            super.openFolder(parentFolder);
        } catch (Throwable e) {
            // pass the path as a separate argument so paths with spaces stay intact
            Runtime.getRuntime().exec(new String[] {"/usr/bin/open", parentFolder});
        }

    }

    @Override
    public void openFolder(String parentFolder, String nameFolder) throws IOException {
        try {
            File file = new File(parentFolder, nameFolder);

            // With -R, open reveals the file in the Finder with it selected instead of opening the
            // file itself.
            ProcessBuilder builder = new ProcessBuilder("/usr/bin/open",
                    "-R",
                    file.getCanonicalPath());

            builder.start();
        } catch (Throwable e) {
            // If launching open fails, only the parent folder is opened, through the
            // single-argument method and its own fallback.
            super.openFolder(parentFolder);
        }

    }


	@Override
	public String getInfoTestExePath() {
		return null;
	}

	@Override
	public void startPlayer(String playerPath, String url) throws IOException {
        // A null playerPath means the fixed default application path is launched with the url.
        if (playerPath == null) {
            new ProcessBuilder("/Applications/VLC.app/Contents/MacOS/VLC", url).start();
        } else {
            new ProcessBuilder(playerPath, url).start();
        }
	}

    @Override
    public String getPCName() {
        // Comes only from the HOSTNAME environment variable, so it is null when that variable is
        // unset.
        String hostName = System.getenv("HOSTNAME");
        return hostName;
    }

    @Override
    public String getPlatformName() {
        return PLATFORM_NAME;
    }

    @Override
	public DirectionPlaceButton getDirection() {
		return DirectionPlaceButton.LEFT;
	}

	@Override
	public String getPlatformUpdateUrl(DtoUpdateDetails updateDetails) {
		// Picks the Mac-specific URL out of the update details.
		return updateDetails.getUpdateUrlMac();
	}

	@Override
	public void runUpdate(String absolutePath) throws IOException {
		// hdiutil attach with -autoopen mounts the disk image from createUpdateFile and opens its
		// volume.
		Runtime.getRuntime().exec(new StringBuilder().append("hdiutil attach -autoopen ").append(absolutePath).toString());
	}

	@Override
	public File createUpdateFile() throws IOException {
		// Creates an empty file in the default temp folder; the .dmg suffix matches what runUpdate
		// mounts.
		return File.createTempFile("futuron_update",".dmg");
	}

	@Override
	public String getResourceLookAndFeel() {
		return "/res_mac.xml";
	}

    @Override
    public void setDraggableProperty(JRootPane rootPane) {
        // FALSE turns off moving the window by dragging its background on Mac.
        rootPane.putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
    }

    @Override
	public void clickMinimize(JFrame frame, boolean tray) {
		// Minimising to the tray hides the window completely; otherwise it is iconified.
		if (tray)
		{frame.setVisible(false);}
		else {frame.setState(JFrame.ICONIFIED);}
	}

	@Override
	public boolean showButtonFiles() {
		return false;
	}

	@Override
	public boolean showShadowButton() {
		return false;
	}

	@Override
	public void startIptvPlayer(String url) throws IOException {
		// Launched with a 1000 ms network cache, its stream output kept open, and looping, for
		// continuous IPTV playback.
		new ProcessBuilder("/Applications/VLC.app/Contents/MacOS/VLC","--network-caching=1000","--sout-keep","--loop", url).start();
	}

	@Override
	public List<SettingsButtons> getUnvisibleSettingsButtons() {
		// A new list on each call, so callers may change it; these two settings buttons are hidden
		// on Mac.
		LinkedList<SettingsButtons> list = new LinkedList<SettingsButtons>();
		list.add(SettingsButtons.WRITE_TO_DISK);
		list.add(SettingsButtons.SUBSCRIPTIONS);
		return list;
	}

	@Override
	public void setWindowOpacity(Window window) {
		// Alpha 0 makes the window background fully transparent.
		window.setBackground(new Color(0, 0, 0, 0));
	}

	@Override
	public void setPaneOpacity(RootPaneContainer container) {
        // The root pane must be non-opaque, and both panes need transparent backgrounds, for the
        // window transparency to show through.
        container.getRootPane().setOpaque(false);
		container.getRootPane().setBackground(new Color(0,0,0,0));
		container.getContentPane().setBackground(new Color(0,0,0,0));
	}

	@Override
	public PopupMenu getTrayMenu() {
		return new PopupMenu();
	}

	@Override
	public int getWindowBorderArc() {
		return 10;
	}

	@Override
	public String[] getApplicationPath() {
		// A new array on each call. open -n starts a new instance even if one is running, and
		// --args passes whatever the caller appends on to the application.
		String[] toReturn = {"open", "-n", "/Applications/Futuron.app", "--args"};
		return toReturn;
	}

    @Override
    public AdvPanel getAdsBrowser(AdvBrowserType type) {
    	return new AdvFx();
    }

    @Override
    public String getAppFolder() {
        return "/Applications/";
    }

    /**
     * Writing to CD is not supported here and does nothing.
     */
    @Override
    public void writeFilesToCD(String diskLetter, String label, Collection<WrittenContent> files) throws Exception {
    }

    @Override
    public FileNameExtensionFilter getPlayerFileFilter() {
        return null;
    }

    /**
     * Does nothing on this platform.
     */
    @Override
	public void setURLSchema() {}
}
