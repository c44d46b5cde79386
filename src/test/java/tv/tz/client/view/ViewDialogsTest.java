/*
 * Tests view windows against a small hand-registered context that uses the exact-type bean
 * factory, so injection points with several candidates get the bean of exactly the declared type.
 * The windows covered are the online and collection screenshot browsers, the files-to-play popup,
 * a progress dialog, the files-to-burn chooser, the resize border of an undecorated frame, the
 * settings dialog, the episode-binding window and the duration editor. Setup adds a SCREENSHOTS
 * property type to the TypeModel, clears the static caches of ItemPropertyTypeEnum and saves their
 * old values, which teardown puts back before closing the context. Events fired through the
 * context's EventDispatcher land in one queue that next polls with a timeout. find walks component
 * trees recursively.
 */
package tv.tz.client.view;

import fastdi.DiContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.inject.Singleton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.filter.TypesEnum;
import tv.tz.catalog.model.ImageModel;
import tv.tz.catalog.model.registration.Login;
import tv.tz.catalog.model.user.UserEnum;
import tv.tz.catalog.server.modelstorage.AbstractImageStorage;
import tv.tz.client.ChoseFilesForBurningParam;
import tv.tz.client.PlatformProvider;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.GetAllThumbsEvent;
import tv.tz.client.event.GetScreenShootEvent;
import tv.tz.client.event.ProgressDialogUpdateEvent;
import tv.tz.client.event.SelectFileToPlayEvent;
import tv.tz.client.model.Model;
import tv.tz.client.stream.ChoiseFile;
import tv.tz.client.view.settings.SettingsButtons;
import tv.tz.client.view.settings.SettingsDialog;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.Torrent;
import tv.tz.torrent.common.TorrentFactory;
import tv.tz.util.AplicationContextHolder;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.helper.ImagesPropertyHelper;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.model.ItemModel;
import tv.tzf.anthology.model.RelationshipModel;
import tv.tzf.anthology.event.BaseAnthologyEventDispatcher;
import tv.tzf.anthology.merge.AnthologyMergeLogic;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniRelationshipModel;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.PropertyTypeEnum;

/**
 * The windows the jobs open that the view classes build: the screenshot viewers of the catalog
 * and the collection, the pop-up list of files to play, the files-to-burn chooser, and the resize
 * border of the undecorated main window, and the settings window. Needs a display (xvfb-run).
 */
class ViewDialogsTest {
	/** A dialog listener for dialogs whose buttons the test does not press. */
	private static final DialogListener IGNORED = new DialogListener() {
		@Override
		public void clickButton1() {
		}

		@Override
		public void clickButton2() {
		}

		@Override
		public void clickButton3() {
		}
	};

	/**
	 * Id of the share item built by content(); the browsers and dialogs are opened on it.
	 */
	private static final long SHARE = 500L;

	/** Image storage of the collection, kept in memory. */
	@Singleton
	static class MemoryImageStorage extends AbstractImageStorage {
		/**
		 * Image bytes by catalog id. The image models themselves go into the inherited imageById
		 * map.
		 */
		private final Map<Long, byte[]> data = new HashMap<Long, byte[]>();

		@Override
		public void init() {
		}

		@Override
		public void addImage(ImageModel imageModel) {
			addImageData(imageModel);
			imageById.put(imageModel.getCatalogId(), new ImageModel(imageModel));
		}

		@Override
		public void addImages(ImageModel[] images) {
			for (ImageModel image : images) {
				addImage(image);
			}
		}

		@Override
		protected void addImagesData(Collection<ImageModel> images) {
			for (ImageModel image : images) {
				addImageData(image);
			}
		}

		@Override
		protected void addImageData(ImageModel image) {
			data.put(image.getCatalogId(), image.getImgByte());
		}

		@Override
		protected byte[] getImageData(ImageModel image) {
			return data.get(image.getCatalogId());
		}

		@Override
		protected void loadImagesData(Collection<ImageModel> images) {
			for (ImageModel image : images) {
				image.setImgByte(getImageData(image));
			}
		}

		@Override
		protected void deleteImageData(ImageModel image) {
			data.remove(image.getCatalogId());
		}
	}

	/**
	 * Null when the headless assumption stopped setup, which teardown checks.
	 */
	private AnnotationConfigApplicationContext context;
	/** The property-type cache of ItemPropertyTypeEnum, put back after each test. */
	private Object savedTypeModel;
	/**
	 * The previous value of the SCREENSHOTS constant's type field, restored in teardown.
	 */
	private Object savedScreenshotsType;
	/**
	 * Shared by every listener registered in setup. Events from one test that nobody polls stay in
	 * the queue until the test instance is discarded.
	 */
	private final BlockingQueue<AppEvent> events = new LinkedBlockingQueue<AppEvent>();

	@TempDir
	Path dir;

	@BeforeEach
	void startContext() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		// As the application's container does, an injection point with several candidates takes the
		// bean whose class is exactly the declared type.
		context = new AnnotationConfigApplicationContext(new DiContext.ExactTypeBeanFactory());
		// Only the beans these windows need are registered. Both ClientAnthologyModel and
		// MiniAnthologyModel can coexist because of the exact-type rule.
		context.register(AplicationContextHolder.class, EventDispatcher.class,
				ModalDialogManager.class, ScreenshootBrowser.class, ScreenshootBrowserOffline.class,
				MemoryImageStorage.class, TypeModel.class, ItemModel.class, RelationshipModel.class,
				MiniRelationshipModel.class, BaseAnthologyEventDispatcher.class, AnthologyMergeLogic.class,
				ClientAnthologyModel.class, MiniAnthologyModel.class);
		context.refresh();
		// The dictionaries would come from the catalog; only the screenshots property is needed.
		context.getBean(TypeModel.class).getItemPropertyTypes().add(new ItemPropertyType(10L,
				ItemPropertyTypeEnum.SCREENSHOTS.getTypeName(), PropertyTypeEnum.STRING, null));
		// A null constant reads and writes the static field. The null written clears the cache so
		// it is looked up anew.
		savedTypeModel = swapTypeCache(null, "typeModel", null);
		savedScreenshotsType = swapTypeCache(ItemPropertyTypeEnum.SCREENSHOTS, "type", null);
		EventDispatcher dispatcher = context.getBean(EventDispatcher.class);
		// Every event of the three types is queued, whichever thread the dispatcher delivers it
		// on.
		AppEventListener listener = new AppEventListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				events.add(appEvent);
			}
		};
		dispatcher.addListener(GetAllThumbsEvent.class, listener);
		dispatcher.addListener(GetScreenShootEvent.class, listener);
		dispatcher.addListener(SelectFileToPlayEvent.class, listener);
	}

	@AfterEach
	void closeContext() throws Exception {
		if (context != null) {
			// The caches are restored before the context closes.
			swapTypeCache(null, "typeModel", savedTypeModel);
			swapTypeCache(ItemPropertyTypeEnum.SCREENSHOTS, "type", savedScreenshotsType);
			context.close();
		}
	}

	/**
	 * Writes value into the named field of ItemPropertyTypeEnum (static when constant is null) and
	 * returns what was there. Reflective failures become IllegalStateException.
	 */
	private static Object swapTypeCache(ItemPropertyTypeEnum constant, String field, Object value) {
		try {
			Field f = ItemPropertyTypeEnum.class.getDeclaredField(field);
			f.setAccessible(true);
			Object old = f.get(constant);
			f.set(constant, value);
			return old;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] png() throws Exception {
		// A valid 8×6 black PNG, enough for the browsers to decode.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private static ImageModel image(long id, byte[] bytes) {
		ImageModel image = new ImageModel();
		image.setCatalogId(id);
		image.setImgByte(bytes);
		return image;
	}

	/** A content with one share having two screenshots: small 200, 201 and large 300, 301. */
	private MiniAnthologyModel content() {
		MiniAnthologyModel model = context.getBean(MiniAnthologyModel.class);
		Item share = new Item(SHARE);
		share.setTypeId(2L);
		String screenshots = ImagesPropertyHelper.addScreenshot(null, 200L, 300L);
		screenshots = ImagesPropertyHelper.addScreenshot(screenshots, 201L, 301L);
		share.addProperty(new ItemProperty(share, ItemPropertyTypeEnum.SCREENSHOTS.getId(), screenshots));
		model.getItems().add(share);
		return model;
	}

	private <T extends AppEvent> T next(Class<T> type) throws InterruptedException {
		// Waits up to five seconds. A timeout yields null, which fails the isInstance check with
		// the message.
		AppEvent event = events.poll(5, TimeUnit.SECONDS);
		assertTrue(type.isInstance(event), "expected " + type.getSimpleName() + " but got " + event);
		return type.cast(event);
	}

	@Test
	void screenshotViewersAskForOnlineImagesAndReadCollectionImagesLocally() throws Exception {
		MiniAnthologyModel content = content();

		// Beans are fetched by their default names, derived from the class names.
		ScreenshootBrowser online = context.getBean("screenshootBrowser", ScreenshootBrowser.class);
		online.init();
		// An online browser fires two events: one for all thumbnails of the share, then one for
		// the first large picture, 300.
		online.setContentDetails(content, SHARE);
		// the thumbnails and the first large picture are asked for
		GetAllThumbsEvent thumbs = next(GetAllThumbsEvent.class);
		assertSame(content, thumbs.getContentDetails());
		assertEquals(SHARE, thumbs.getItem().getId());
		assertEquals(Long.valueOf(300), next(GetScreenShootEvent.class).getImageId());
		byte[] png = png();
		online.addImage(image(200, png));
		online.addImage(image(300, png));
		// Image 999 belongs to no screenshot of this content, so the browser drops it; the sorted
		// keys stay 200 and 300.
		online.addImage(image(999, png)); // not of this content
		assertEquals(Arrays.asList(200L, 300L), new ArrayList<Long>(new java.util.TreeSet<Long>(online.mapImage.keySet())));

		MemoryImageStorage storage = context.getBean(MemoryImageStorage.class);
		for (long id : new long[] { 200, 201, 300, 301 }) {
			storage.addImage(image(id, png));
		}
		ScreenshootBrowser offline = context.getBean("screenshootBrowserOffline", ScreenshootBrowser.class);
		offline.init();
		// The offline browser reads all four images from MemoryImageStorage: 200, 201, 300 and
		// 301. It starts on large image 300 and fires nothing.
		offline.setContentDetails(content, SHARE);
		assertEquals(4, offline.mapImage.size());
		assertEquals(Long.valueOf(300), offline.currentBigImageId);
		assertTrue(events.isEmpty(), "the collection asks for nothing: " + events);
	}

	@Test
	void filesToPlayPopupWaitsForFilesThenFiresTheChosenOne() throws Exception {
		JFrame frame = new JFrame();
		JButton play = new JButton("Смотреть");
		frame.add(play);
		frame.pack();
		frame.setLocation(100, 100);
		// The frame must be showing so that getLocationOnScreen below has a screen position.
		frame.setVisible(true);
		try {
			// Lets pending event-thread work, including the frame's realization, finish before
			// positions are read.
			SwingUtilities.invokeAndWait(() -> {});
			SelectFilesToPlayDialog dialog = new SelectFilesToPlayDialog();
			// With no files yet, the popup shows a single label while it waits and sits just below
			// the play button.
			dialog.update(play, null);
			List<JLabel> labels = find(dialog.getContentPane(), JLabel.class);
			assertEquals(1, labels.size());
			Point under = play.getLocationOnScreen();
			assertEquals(new Point(under.x, under.y + play.getHeight()), dialog.getLocation());

			// The last argument is the file's index in the torrent: 0 for e1, 1 for e2.
			ChoiseFile e1 = new ChoiseFile(SHARE, new Torrent.TorrentFile(new File("s/e1.avi"), 10), 0);
			ChoiseFile e2 = new ChoiseFile(SHARE, new Torrent.TorrentFile(new File("s/e2.avi"), 10), 1);
			dialog.update(null, Arrays.asList(e1, e2));
			List<JButton> buttons = find(dialog.getContentPane(), JButton.class);
			assertEquals(Arrays.asList("e1.avi", "e2.avi"), Arrays.asList(buttons.get(0).getText(), buttons.get(1).getText()));
			// Supplying the files keeps the popup where it was placed.
			assertEquals(new Point(under.x, under.y + play.getHeight()), dialog.getLocation());
			dialog.setVisible(true);
			// Clicking the second button fires SelectFileToPlayEvent carrying the very ChoiseFile
			// e2 and hides the popup.
			SwingUtilities.invokeAndWait(() -> buttons.get(1).doClick());
			assertSame(e2, next(SelectFileToPlayEvent.class).getName());
			assertFalse(dialog.isVisible());
			dialog.dispose();
		} finally {
			frame.dispose();
		}
	}

	@Test
	void aDisposedProgressDialogNoLongerFollowsTheMove() throws Exception {
		// MainView disposes the dialog of the previous move when it shows the next one
		EventDispatcher dispatcher = new EventDispatcher();
		ProgressDialog previous = new ProgressDialog(null, 455, 200, "Идет перемещение контента...", null, null,
				TypeAnswerButton.OK, null, IGNORED, dispatcher);
		previous.dispose();
		dispatcher.fireEvent(new ProgressDialogUpdateEvent(this, 50, "", false));
		// Lets any progress update that was scheduled onto the event thread run before the value
		// is checked; the disposed dialog must keep 0.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(0, previous.progressBar.getValue());
	}

	@Test
	void filesToBurnChooserStartsWithThePreviousChoice() throws Exception {
		Path root = Files.createDirectories(dir.resolve("Фильм"));
		// File a has 40 bytes and b has 60. Both count as downloaded, but only b was chosen
		// before, so the chooser starts with b alone and 60 bytes.
		Files.write(root.resolve("a.avi"), new byte[40]);
		Files.write(root.resolve("b.avi"), new byte[60]);
		ITorrent torrent = new TorrentFactory().create(root.toFile(),
				Arrays.asList(root.resolve("a.avi").toFile(), root.resolve("b.avi").toFile()),
				new URI("http://127.0.0.1:1/announce"), "test", null);
		File a = new File("Фильм/a.avi");
		File b = new File("Фильм/b.avi");
		ChoseFilesForBurningParam param = new ChoseFilesForBurningParam();
		param.addTorrent(SHARE, torrent);
		param.setParentFolder(dir.toString());
		param.addDownloaded(SHARE, Arrays.asList(a, b));
		param.addSelectedFiles(SHARE, b);
		ChoiceFilesForWriting dialog = new ChoiceFilesForWriting(null, 500, 400, param, IGNORED);
		assertEquals(Arrays.asList(b), new ArrayList<File>(dialog.getSelectedFiles().values(SHARE)));
		assertEquals(60, dialog.getSizeOfSelectedFiles());
		dialog.dispose();
	}

	@Test
	void resizeBorderResizesTheUndecoratedFrameDownToItsMinimum() throws Exception {
		JFrame frame = new JFrame();
		frame.setUndecorated(true);
		frame.setMinimumSize(new Dimension(300, 200));
		frame.setBounds(100, 100, 400, 300);
		ResizableComponent border = new ResizableComponent(frame);
		frame.setContentPane(border);
		try {
			// bottom-right grip: press near the corner, drag 50 right and 30 down
			border.mousePressed(mouse(border, MouseEvent.MOUSE_PRESSED, 398, 298, 498, 398));
			border.mouseDragged(mouse(border, MouseEvent.MOUSE_DRAGGED, 448, 328, 548, 428));
			border.mouseReleased(mouse(border, MouseEvent.MOUSE_RELEASED, 448, 328, 548, 428));
			// A drag of 50 right and 30 down grows 400×300 to 450×330.
			assertEquals(new Rectangle(100, 100, 450, 330), frame.getBounds());

			// left edge dragged far right: the width stops at the minimum and the right edge stays
			border.mousePressed(mouse(border, MouseEvent.MOUSE_PRESSED, 0, 150, 100, 250));
			border.mouseDragged(mouse(border, MouseEvent.MOUSE_DRAGGED, 400, 150, 500, 250));
			border.mouseReleased(mouse(border, MouseEvent.MOUSE_RELEASED, 400, 150, 500, 250));
			// A drag of 400 right on the left edge would leave 450 − 400 = 50, so the width is
			// held at 300. The right edge stays at 550, so x becomes 550 − 300 = 250.
			assertEquals(new Rectangle(250, 100, 300, 330), frame.getBounds());

			// the status bar grip gives its point in frame coordinates
			border.mousePressed(mouse(border, MouseEvent.MOUSE_PRESSED, 5, 5, 530, 415));
			// The grip point, in frame coordinates, is 300 − 20 = 280 and 330 − 20 = 310, which
			// selects the bottom-right direction. The drag of 10 right and 20 down then gives
			// 310×350.
			border.setDragDirection(frame.getWidth() - 25 + 5, frame.getHeight() - 25 + 5);
			border.mouseDragged(mouse(border, MouseEvent.MOUSE_DRAGGED, 15, 25, 540, 435));
			assertEquals(new Rectangle(250, 100, 310, 350), frame.getBounds());
		} finally {
			frame.dispose();
		}
	}

	private static Login login(String name, UserEnum role) {
		Login login = new Login();
		login.setLogin(name);
		// The role is stored as the enum's ordinal.
		login.setRole(role.ordinal());
		return login;
	}

	/** The settings window as FirstView builds it, opened on the profile of the given user. */
	private SettingsDialog settingsDialog(Model model) {
		// The null arguments are parts the settings pages shown here do not use; IGNORED absorbs
		// button clicks.
		return new SettingsDialog(null, null, model, null, context.getBean(EventDispatcher.class), IGNORED);
	}

	@Test
	void settingsOfferAutostartAfterItWasSwitchedOff() throws Exception {
		// switched off: the platform has removed the autostart entry under this home
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.toString());
		try {
			Model model = new Model();
			model.setLogin(login("demo", UserEnum.USER));
			SettingsDialog dialog = settingsDialog(model);
			List<String> entries = new ArrayList<String>();
			for (JButton button : find(dialog.getContentPane(), JButton.class)) {
				entries.add(button.getText());
			}
			// The whole button list goes into the failure message, showing what was offered
			// instead.
			assertTrue(entries.contains(SettingsButtons.AUTO_START.getName()), entries.toString());
			dialog.dispose();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	@Test
	void partnerLinkShowsForAPartnerWhoLogsInAfterAnotherUser() throws Exception {
		Model model = new Model();
		model.setLogin(login("demo", UserEnum.USER));
		SettingsDialog dialog = settingsDialog(model);
		// The login changes after the dialog was built. Reselecting the profile page must show the
		// partner link for the new role, exactly once and visible.
		model.setLogin(login("partner", UserEnum.PARTNER));
		dialog.selectType(SettingsButtons.PROFILE);
		List<JButton> links = new ArrayList<JButton>();
		for (JButton button : find(dialog.getContentPane(), JButton.class)) {
			if ("Партнерская программа".equals(button.getText()) && button.isVisible()) {
				links.add(button);
			}
		}
		assertEquals(1, links.size());
		dialog.dispose();
	}

	@Test
	void profileShowsTheMailSubscriptionOfASubscribedUser() throws Exception {
		Model model = new Model();
		model.setLogin(login("demo", UserEnum.USER));
		model.setMailSubscription(true);
		// the dialog opens on the profile page
		SettingsDialog dialog = settingsDialog(model);
		List<Boolean> ticks = new ArrayList<Boolean>();
		for (JCheckBox box : find(dialog.getContentPane(), JCheckBox.class)) {
			if ("Получать новости по email".equals(box.getText())) {
				ticks.add(box.isSelected());
			}
		}
		// Exactly one matching check box is expected, and it must be ticked.
		assertEquals(List.of(true), ticks);
		dialog.dispose();
	}

	@Test
	void bindEpisodesWindowNumbersTwoDigitSerijaFiles() throws Exception {
		// as TagEditorEpisodes opens it for the files of the chosen folder
		BindEpisodesWindow dialog = new BindEpisodesWindow(null, "Сопоставление серий", 900, 300, true,
				PlatformProvider.getCurrentPlatform());
		// Pressing the match button turns the two file names into the episode list "12,13".
		dialog.update(List.of(new File("Show (12.serija).avi"), new File("Show (13.serija).avi")));
		for (JButton button : find(dialog.getContentPane(), JButton.class)) {
			if ("Сопоставить".equals(button.getText())) {
				button.doClick();
			}
		}
		assertEquals("12,13", dialog.getValue());
		dialog.dispose();
	}

	@Test
	void durationEditorOfAnAudiobookKeepsTheStoredDurationOfTheShare() throws Exception {
		// as the add-content dialog builds it for an audiobook (two hour places) and fills it from the share
		AbstractInfoField type = new AbstractInfoField(11L, TypesEnum.ITEM_TYPE, ItemPropertyTypeEnum.DURATION.getNameRu(),
				new ItemPropertyType(11L, ItemPropertyTypeEnum.DURATION.getTypeName(), PropertyTypeEnum.STRING, null));
		// The constructor argument 2 is the number of hour places, as the existing comment says.
		TagEditorTime editor = new TagEditorTime(2);
		editor.init(type, null);
		AbstractInfoField stored = new AbstractInfoField();
		stored.set(type);
		stored.setValue("1ч.30мин.");
		editor.setValue(stored);
		// The stored text comes back unchanged from getTag, not reformatted by the editor.
		assertEquals("1ч.30мин.", editor.getTag().getValue());
	}

	/**
	 * A left-button event with no modifier mask and a click count of 1, used for press, drag and
	 * release alike.
	 */
	private static MouseEvent mouse(Component source, int id, int x, int y, int xOnScreen, int yOnScreen) {
		return new MouseEvent(source, id, System.currentTimeMillis(), 0, x, y, xOnScreen, yOnScreen, 1, false,
				MouseEvent.BUTTON1);
	}

	/**
	 * Depth-first in component order, each parent before its children. Every nested container is
	 * searched, so matches anywhere below container are returned; MainFileChooserTest also uses
	 * this.
	 */
	static <T> List<T> find(Container container, Class<T> type) {
		List<T> res = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				res.add(type.cast(component));
			}
			if (component instanceof Container) {
				res.addAll(find((Container) component, type));
			}
		}
		return res;
	}
}
