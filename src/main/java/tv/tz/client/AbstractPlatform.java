/*
 * Base Platform implementation with desktop defaults that platform subclasses override. It builds
 * the OS name from system properties and uses the user's home folder as the data folder. Folders
 * and URLs are opened through java.awt.Desktop, and text fields get copy, paste and select-all
 * bindings on the platform shortcut key. Autostart, debug and CD-related features default to
 * no-ops or false, and login defaults to empty. A single ResourceManager is created with this
 * instance and shared through getResourceManager.
 */
package tv.tz.client;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.client.player.PlayerTypeEnum;
import tv.tz.client.resources.ResourceManager;

public abstract class AbstractPlatform implements Platform {

    /**
     * Built during field initialisation with this, before any subclass constructor body has run.
     */
    protected final ResourceManager resourceManager = new ResourceManager(this);
    protected final static Logger log = LoggerFactory.getLogger(AbstractPlatform.class);

    @Override
    public String getOSName() {
        // For os.name "X" and os.version "Y" the result is "X Y"; a missing version yields just
        // "X".
        String osName = System.getProperty("os.name");
        String version = System.getProperty("os.version");

        if (osName != null) {
            if (version != null) {
                return new StringBuilder(osName).append(" ").append(version).toString();
            }

            return osName;
        }

        // Falls back to the subclass's platform name only when os.name is absent.
        return getPlatformName();
    }

    @Override
    public File getUserDataFolder() {
        String property = System.getProperty("user.home");
        File file = new File(property);
        return file;
    }

    @Override
    public void openFolder(String parentFolder) throws IOException {
        // Reports a missing Desktop as an IOException, so it fits callers' existing IO handling.
        if (!Desktop.isDesktopSupported()) {
            throw new IOException("Desktop not supported");
        }
        File file = new File(parentFolder);
        // The canonical path resolves segments such as ".." before the folder is handed to the
        // desktop.
        Desktop.getDesktop().open(new File(file.getCanonicalPath()));
    }

    @Override
    public void openFolder(String parentFolder, String nameFolder) throws IOException {
        if (!Desktop.isDesktopSupported()) {
            throw new IOException("Desktop not supported");
        }

        File file = new File(parentFolder, nameFolder);

        Desktop.getDesktop().open(new File(file.getCanonicalPath()));
    }

    @Override
    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    @Override
    public String getDefaultLogin() {
        return "";
    }

    @Override
    public String getDefaultPassword() {
        return "";
    }

    @Override
    public void openUrl(String url) throws IOException, URISyntaxException {
        if (!Desktop.isDesktopSupported()) {
            // Unlike openFolder, a missing Desktop is signalled here with an unchecked
            // RuntimeException.
            throw new RuntimeException("Desktop not supported");
        }

        // A malformed url raises URISyntaxException before any browser is asked to open it.
        Desktop.getDesktop().browse(new URI(url));
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public void checkFocusYoutube() {
    }

    @Override
    public void setTextFieldProperty(final JTextComponent textField) {
            // The menu shortcut mask is the platform's shortcut modifier. Each key is bound to a
            // standard text-action name, and only while the field has focus.
            textField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "select-all");
            textField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "paste-from-clipboard");
            textField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "copy-to-clipboard");
    }

    @Override
    public void setAutostart(boolean enable) throws IOException {
    }

    @Override
    public boolean isAutostartEnabled() {
        return false;
    }

    @Override
    public List<PlayerTypeEnum> getPlayersTypes() {
        // Offers every PlayerTypeEnum constant in declaration order, in a fixed-size list.
        return Arrays.asList(PlayerTypeEnum.values());
    }
}
