/*
 * Builds a MainFileChooser over a torrent hashed from three temporary files of 100, 200 and 50
 * bytes, then drives it with synthetic mouse presses on tree rows. The size label and the OK
 * button are passed into the chooser, which updates them. assertSelection checks together the
 * selected set for SHARE, the byte total, the label text and the button state. The second test
 * marks one file as downloaded and shows it stays selected whatever is clicked.
 */
package tv.tz.client.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.TorrentFactory;
import tv.tz.util.ViewBites;

/**
 * The file chooser of the download dialog over a torrent hashed from local files: which files
 * start selected, how clicks on files and folders change the selection, and how the size label
 * and the OK button follow it. Mouse handling of JTree needs a display (Xvfb).
 */
class MainFileChooserTest {

	private static final long SHARE = 7L;
	/**
	 * Selected files are named by paths that start with the torrent's root folder, not by absolute
	 * paths in the temporary directory.
	 */
	private static final File E1 = new File("Сериал/s1/e1.avi");
	private static final File E2 = new File("Сериал/s1/e2.avi");
	private static final File INFO = new File("Сериал/info.txt");

	@TempDir
	Path dir;
	private Map<Long, ITorrent> torrents;
	private final JLabel size = new JLabel();
	private final JButton ok = new JButton();

	@BeforeEach
	void createTorrent() throws Exception {
		// The test is skipped without a display, before any file is written.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		Path root = Files.createDirectories(dir.resolve("Сериал"));
		Files.createDirectories(root.resolve("s1"));
		Files.write(root.resolve("s1/e1.avi"), new byte[100]);
		Files.write(root.resolve("s1/e2.avi"), new byte[200]);
		Files.write(root.resolve("info.txt"), new byte[50]);
		ITorrent torrent = new TorrentFactory().create(root.toFile(), Arrays.asList(root.resolve("s1/e1.avi").toFile(),
				root.resolve("s1/e2.avi").toFile(), root.resolve("info.txt").toFile()), new URI("http://127.0.0.1:1/announce"),
				"test", null);
		// The chooser's selection is keyed by SHARE, and selected() reads it under that key.
		torrents = Map.of(SHARE, torrent);
	}

	private static JTree tree(MainFileChooser chooser) {
		// The tree is reached as the view of the scroll pane that is the chooser's first child, so
		// moving it in the layout breaks every test here.
		return (JTree) ((javax.swing.JScrollPane) chooser.getComponent(0)).getViewport().getView();
	}

	/** Rows: 0 Раздача, 1 Сериал, 2 info.txt, 3 s1, 4 e1.avi, 5 e2.avi. */
	private static void click(MainFileChooser chooser, int row) {
		JTree tree = tree(chooser);
		// The tree is not in a window, so it is given a size by hand before its row bounds are
		// asked for.
		tree.setSize(400, 400);
		Rectangle bounds = tree.getRowBounds(row);
		// The press lands 3 pixels in from the row's left edge and halfway down the row; the
		// chooser is expected to act on the press alone, with no release or click following.
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, bounds.x + 3, bounds.y + bounds.height / 2, 1, false, MouseEvent.BUTTON1));
	}

	private static Set<File> selected(MainFileChooser chooser) {
		return new HashSet<File>(chooser.getSelectedFiles().values(SHARE));
	}

	private void assertSelection(MainFileChooser chooser, long bytes, File... files) {
		assertEquals(new HashSet<File>(Arrays.asList(files)), selected(chooser));
		assertEquals(bytes, chooser.getSizeOfSelectedFiles());
		assertEquals("Размер выбранного: " + ViewBites.changeViewBites(bytes), size.getText());
		assertEquals(files.length > 0, ok.isEnabled());
	}

	@Test
	void newDownloadStartsWithEverythingAndFollowsClicks() throws Exception {
		MainFileChooser chooser = new MainFileChooser(torrents, null, size, ok, false);
		assertEquals("Раздача", tree(chooser).getModel().getRoot().toString().split(" ")[0]);
		// A new download starts with every file: 100 + 200 + 50 = 350 bytes.
		assertSelection(chooser, 350, E1, E2, INFO);

		chooser.chooseNothing();
		assertSelection(chooser, 0);

		click(chooser, 3); // folder s1: all its files
		assertSelection(chooser, 300, E1, E2);
		click(chooser, 4); // one file off; s1 is now partly selected
		// Turning e1 off leaves 300 - 100 = 200 bytes.
		assertSelection(chooser, 200, E2);
		click(chooser, 3); // a partly selected folder becomes fully selected
		assertSelection(chooser, 300, E1, E2);
		click(chooser, 3);
		assertSelection(chooser, 0);
		click(chooser, 2);
		// With s1 off, selecting info.txt alone gives its 50 bytes.
		assertSelection(chooser, 50, INFO);

		chooser.chooseAll();
		assertSelection(chooser, 350, E1, E2, INFO);
	}

	@Test
	void resumedDownloadKeepsDownloadedFilesLocked() throws Exception {
		MultiValueHashMap<Long, File> downloaded = new MultiValueHashMap<Long, File>();
		downloaded.put(SHARE, E1);
		// With true and E1 in the downloaded map, only E1 starts selected, at 100 bytes.
		MainFileChooser chooser = new MainFileChooser(torrents, downloaded, size, ok, true);
		assertSelection(chooser, 100, E1);

		chooser.chooseNothing();
		// chooseNothing leaves the downloaded file selected, and clicking it does nothing either.
		assertSelection(chooser, 100, E1);
		click(chooser, 4);
		assertSelection(chooser, 100, E1);
		click(chooser, 5);
		assertSelection(chooser, 300, E1, E2);
		click(chooser, 3); // s1 fully selected: only the unlocked file goes
		assertSelection(chooser, 100, E1);
		// OK stays enabled because the locked file keeps the selection non-empty.
		assertTrue(ok.isEnabled());
	}
}
