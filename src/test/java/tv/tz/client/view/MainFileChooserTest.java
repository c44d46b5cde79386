/*
 * Tests MainFileChooser against a real torrent hashed from three files in a temporary folder (e1
 * 100 bytes, e2 200, info 50). After each programmatic choice or synthetic mouse press on a tree
 * row, assertSelection checks four things together: the selected files, their total size, the size
 * label and the OK button. The SHARE id keys both the torrent map and every selection lookup. The
 * last test starts the full application context, loads the type model, drives AddNewContentDialog
 * on the event thread, and expects no NewContentEvent within two seconds. Every test is skipped
 * when no display is present.
 */
package tv.tz.client.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler.TransferSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.persistent.anthology.DBTypeModelLoader;
import tv.tz.client.MainStartTest;
import tv.tz.client.MainView;
import tv.tz.client.PlatformProvider;
import tv.tz.client.anthology.AnthologyTestContext;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.NewContentEvent;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.TorrentFactory;
import tv.tz.util.AplicationContextHolder;
import tv.tz.util.ViewBites;
import tv.tzf.anthology.model.TypeModel;

/**
 * The file chooser of the download dialog over a torrent hashed from local files: which files
 * start selected, how clicks on files and folders change the selection, and how the size label
 * and the OK button follow it; and the add-content dialog's OK. Mouse handling of JTree needs a
 * display (Xvfb).
 */
class MainFileChooserTest {

	/**
	 * Share id under which the single torrent is registered; getSelectedFiles is read back with
	 * the same key.
	 */
	private static final long SHARE = 7L;
	/**
	 * Expected entries are paths relative to the torrent's parent folder, starting with the root
	 * folder name, because the assertions compare them with the chooser's results.
	 */
	private static final File E1 = new File("Сериал/s1/e1.avi");
	private static final File E2 = new File("Сериал/s1/e2.avi");
	private static final File INFO = new File("Сериал/info.txt");

	@TempDir
	Path dir;
	/**
	 * Rebuilt before each test, so clicks in one test cannot leak selection into another.
	 */
	private Map<Long, ITorrent> torrents;
	/**
	 * The chooser writes into this label and button; assertSelection reads them back to check that
	 * the UI follows the selection.
	 */
	private final JLabel size = new JLabel();
	private final JButton ok = new JButton();

	@BeforeEach
	void createTorrent() throws Exception {
		// The assumption aborts the test before any file or torrent is created.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		Path root = Files.createDirectories(dir.resolve("Сериал"));
		Files.createDirectories(root.resolve("s1"));
		// These sizes are where the expected totals come from: 100 + 200 + 50 = 350 for
		// everything, 300 for folder s1.
		Files.write(root.resolve("s1/e1.avi"), new byte[100]);
		Files.write(root.resolve("s1/e2.avi"), new byte[200]);
		Files.write(root.resolve("info.txt"), new byte[50]);
		// The torrent is rooted at the Сериал folder, so its tree shows the root node, Сериал,
		// info.txt, s1 and the two episodes in the row order that click documents.
		ITorrent torrent = new TorrentFactory().create(root.toFile(), Arrays.asList(root.resolve("s1/e1.avi").toFile(),
				root.resolve("s1/e2.avi").toFile(), root.resolve("info.txt").toFile()), new URI("http://127.0.0.1:1/announce"),
				"test", null);
		torrents = Map.of(SHARE, torrent);
	}

	/**
	 * Relies on the chooser's first child being a JScrollPane whose viewport view is the JTree; if
	 * MainFileChooser's layout changes, this cast fails.
	 */
	private static JTree tree(MainFileChooser chooser) {
		return (JTree) ((javax.swing.JScrollPane) chooser.getComponent(0)).getViewport().getView();
	}

	/** Rows: 0 Раздача, 1 Сериал, 2 info.txt, 3 s1, 4 e1.avi, 5 e2.avi. */
	private static void click(MainFileChooser chooser, int row) {
		JTree tree = tree(chooser);
		// Gives the tree a size so its rows have bounds to aim at, even though the chooser is
		// never shown in a window.
		tree.setSize(400, 400);
		Rectangle bounds = tree.getRowBounds(row);
		// Only a press is sent, at 3 pixels inside the row's left edge and halfway down its
		// height. The expected selection changes therefore depend on the chooser reacting to
		// MOUSE_PRESSED.
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, bounds.x + 3, bounds.y + bounds.height / 2, 1, false, MouseEvent.BUTTON1));
	}

	private static Set<File> selected(MainFileChooser chooser) {
		// Copied into a set so the comparison ignores the order in which the chooser returns
		// files.
		return new HashSet<File>(chooser.getSelectedFiles().values(SHARE));
	}

	/**
	 * OK is expected to be enabled exactly when some file is expected. For example, E2 alone gives
	 * 200 bytes and the label "Размер выбранного: " followed by ViewBites' text for 200.
	 */
	private void assertSelection(MainFileChooser chooser, long bytes, File... files) {
		assertEquals(new HashSet<File>(Arrays.asList(files)), selected(chooser));
		assertEquals(bytes, chooser.getSizeOfSelectedFiles());
		assertEquals("Размер выбранного: " + ViewBites.changeViewBites(bytes), size.getText());
		assertEquals(files.length > 0, ok.isEnabled());
	}

	@Test
	void newDownloadStartsWithEverythingAndFollowsClicks() throws Exception {
		// No downloaded-files map and false: a new download, in which nothing is locked.
		MainFileChooser chooser = new MainFileChooser(torrents, null, size, ok, false);
		// Only the first word of the root label is compared, so anything after a space may vary.
		assertEquals("Раздача", tree(chooser).getModel().getRoot().toString().split(" ")[0]);
		// A new download starts with all three files: 100 + 200 + 50 = 350.
		assertSelection(chooser, 350, E1, E2, INFO);

		chooser.chooseNothing();
		assertSelection(chooser, 0);

		click(chooser, 3); // folder s1: all its files
		assertSelection(chooser, 300, E1, E2);
		click(chooser, 4); // one file off; s1 is now partly selected
		assertSelection(chooser, 200, E2);
		click(chooser, 3); // a partly selected folder becomes fully selected
		assertSelection(chooser, 300, E1, E2);
		// A click on a fully selected folder clears all of its files.
		click(chooser, 3);
		assertSelection(chooser, 0);
		// Row 2 is info.txt, which adds its 50 bytes.
		click(chooser, 2);
		assertSelection(chooser, 50, INFO);

		chooser.chooseAll();
		assertSelection(chooser, 350, E1, E2, INFO);
	}

	@Test
	void resumedDownloadKeepsDownloadedFilesLocked() throws Exception {
		// E1 is already downloaded for the share. With the true flag this makes it locked in the
		// chooser.
		MultiValueHashMap<Long, File> downloaded = new MultiValueHashMap<Long, File>();
		downloaded.put(SHARE, E1);
		MainFileChooser chooser = new MainFileChooser(torrents, downloaded, size, ok, true);
		// Only the downloaded file starts selected: 100 bytes.
		assertSelection(chooser, 100, E1);

		chooser.chooseNothing();
		// The locked file survives chooseNothing, so the total stays 100 and OK stays enabled.
		assertSelection(chooser, 100, E1);
		click(chooser, 4);
		// A click on the locked file itself changes nothing.
		assertSelection(chooser, 100, E1);
		click(chooser, 5);
		// E2 is free to toggle: 100 + 200 = 300.
		assertSelection(chooser, 300, E1, E2);
		click(chooser, 3); // s1 fully selected: only the unlocked file goes
		assertSelection(chooser, 100, E1);
		assertTrue(ok.isEnabled());
	}

	/**
	 * Job 11: the add-content dialog keeps a share whose episode list doesn't parse ("1-2-3"). Its
	 * other fields are made optional here, so the list is the only thing OK checks.
	 */
	@Test
	void anUnparsableEpisodeListIsNotSent() throws Exception {
		// An 800×450 PNG serves as the screenshot dropped into the dialog below.
		File screenshot = dir.resolve("shot.png").toFile();
		ImageIO.write(new BufferedImage(800, 450, BufferedImage.TYPE_INT_RGB), "png", screenshot);
		// Starts the whole application context with its home inside the temporary folder, so the
		// test writes nothing outside it.
		MainStartTest.startContext(dir.resolve("home"));
		try {
			// Clears the static type caches of the enums so they resolve against the TypeModel of
			// the context just started.
			AnthologyTestContext.forgetEnumTypes();
			// Controller.run loads the type model inside its transaction
			new TransactionTemplate(AplicationContextHolder.getBean(DataSourceTransactionManager.class)).executeWithoutResult(
					status -> AplicationContextHolder.getBean(DBTypeModelLoader.class).load(AplicationContextHolder.getBean(TypeModel.class)));
			// Collects every NewContentEvent the dispatcher delivers; an empty queue means the
			// dialog sent nothing.
			BlockingQueue<AppEvent> sent = new LinkedBlockingQueue<AppEvent>();
			AplicationContextHolder.getBean(EventDispatcher.class).addListener(NewContentEvent.class, (AppEventViewListener) sent::add);
			// The dialog is built and driven on the event thread. invokeAndWait returns only after
			// the OK click has run, so the poll below starts afterwards.
			SwingUtilities.invokeAndWait(() -> {
				AddNewContentDialog dialog = new AddNewContentDialog(AplicationContextHolder.getBean(MainView.class),
						PlatformProvider.getCurrentPlatform(), ContentTypeEnum.TV_SHOWS, null);
				dialog.setContentFile(dir.resolve("Сериал/s1/e1.avi").toFile());
				for (TagEditor editor : ViewDialogsTest.find(dialog.getContentPane(), TagEditor.class)) {
					editor.makeNecessary(false);
				}
				TagEditorScreenshots screenshots = ViewDialogsTest.find(dialog.getContentPane(), TagEditorScreenshots.class).get(0);
				// Simulates dropping a file list onto the screenshot editor through its own
				// TransferHandler. The transferable accepts any flavor and always returns the
				// single PNG.
				screenshots.getTransferHandler().importData(new TransferSupport(screenshots, new Transferable() {
					public DataFlavor[] getTransferDataFlavors() {
						return new DataFlavor[] { DataFlavor.javaFileListFlavor };
					}

					public boolean isDataFlavorSupported(DataFlavor flavor) {
						return true;
					}

					public Object getTransferData(DataFlavor flavor) {
						return List.of(screenshot);
					}
				}));
				ViewDialogsTest.find(dialog.getContentPane(), TagEditorEpisodes.class).get(0).setValue("1-2-3");
				ViewDialogsTest.find(dialog.getContentPane(), JCheckBox.class).get(0).doClick();
				for (JButton button : ViewDialogsTest.find(dialog.getContentPane(), JButton.class)) {
					// Every button with this label is pressed.
					if ("Готово".equals(button.getText())) {
						button.doClick();
					}
				}
			});
			// Waits up to two seconds; null means no NewContentEvent was fired for the unparsable
			// list.
			assertNull(sent.poll(2, TimeUnit.SECONDS));
		} finally {
			// Runs even when an assertion fails, so the next test can start its own context.
			MainStartTest.closeContext();
			// the message window it showed went with the frames; later messages build their own
			FirstView.simpleDialog = null;
		}
	}
}
