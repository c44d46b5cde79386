/*
 * Builds the main window's content: a painted header with the main-menu toggle buttons, window
 * control buttons, a version label and a login/enter slot, above a central holder that shows one
 * section panel at a time, with hidden right and bottom advertising browsers and a status bar.
 * init runs after injection, since it uses injected fields; it registers event-dispatcher
 * listeners, initializes the section panels, lays everything out and calls update. update fills
 * panelMap from the model's online state, swaps the section shown in the holder for the model's
 * current menu item, and syncs button selection and the login slot. Button clicks only fire
 * MainMenuClickEvent; the shown section changes when a MainMenuSelectedEvent or ModelChangeEvent
 * reaches a listener that runs update.
 */
package tv.tz.client.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.ads.AdsLocationEnum;
import tv.tz.catalog.content.dto.DtoUserStatistics;
import tv.tz.client.ButtonsListener;
import tv.tz.client.FunctionalButtonType;
import tv.tz.client.IView;
import tv.tz.client.MainView;
import tv.tz.client.Platform;
import tv.tz.client.PlatformProvider;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.LogsData;
import tv.tz.client.event.MainMenuClickEvent;
import tv.tz.client.event.MainMenuSelectedEvent;
import tv.tz.client.event.ModelChangeEvent;
import tv.tz.client.event.OpenSettingsDialog;
import tv.tz.client.event.RepaintAfterFileChooser;
import tv.tz.client.event.SendLogsEvent;
import tv.tz.client.event.SubscriptionInfoEvent;
import tv.tz.client.event.UserEnteredEvent;
import tv.tz.client.model.Model;
import tv.tz.client.model.ModelForWritingToDisk;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;
import tv.tz.client.view.advertising.AdvertisingBrowser;
import tv.tz.client.view.catalog.CatalogPanel;
import tv.tz.client.view.catalog.CatalogPanelOffline;
import tv.tz.client.view.catalog.CatalogPanelSubscription;
import tv.tz.client.view.chat.ChatPanel;
import tv.tz.client.view.downloads.DownloadsPanel;
import tv.tz.client.view.letters.LetterButton;
import tv.tz.client.view.letters.LettersPanel;
import tv.tz.client.view.newspage.MainInfoPanel;
import tv.tz.client.view.settings.SettingsButtons;
import tv.tz.client.view.settings.SettingsDialog;

/**
 * Container-managed singleton that is also the ActionListener for the main-menu toggle buttons and
 * supplies its two advertising browsers through IAdsContainer.
 */
@Named
@Singleton
public class FirstView extends JPanel implements ActionListener, IAdsContainer {

	private static final Logger log = LoggerFactory.getLogger(FirstView.class);

	private static final long serialVersionUID = 1L;
	
	/**
	 * Static cache of decoded images keyed by resource name, shared by all instances, filled by
	 * loadImage and never emptied, so header images reread on each paint are decoded only once.
	 */
	private static Map<String, Image> imageCache = new HashMap<>();

	private ButtonsListener buttonsListener;

	/**
	 * Background gradient shared by every menu button except futuron, which gets null instead.
	 */
	private final GradientPaint menuButtonGradient = new GradientPaint(0, 0,
			new Color(40, 89, 159, 255), 0, 0,
			new Color(61, 108, 187, 255));

	/**
	 * Field initializers run before the constructor body, so these loadImage calls happen during
	 * construction; futuron uses one image for both states, chosen once by getFuturonMainImage
	 * when this field is set.
	 */
	private MyToggleButton futuron = new MyToggleButton(ButtonType.MENU_BUTTON,
			getFuturonMainImage(), getFuturonMainImage(),
			null, null);

	private MyToggleButton catalogue = new MyToggleButton(
			ButtonType.MENU_BUTTON, loadImage("catalog.png"),
			loadImage("catalogDisabled.png"), menuButtonGradient, null);
	private MyToggleButton subscriptions = new MyToggleButton(
			ButtonType.MENU_BUTTON, loadImage("subscription.png"),
			loadImage("subscriptionDisabled.png"), menuButtonGradient, null);
	private MyToggleButton collection = new MyToggleButton(
			ButtonType.MENU_BUTTON, loadImage("collection.png"),
			loadImage("collectionDisabled.png"), menuButtonGradient, null);
	private MyToggleButton downloads = new MyToggleButton(
			ButtonType.MENU_BUTTON, loadImage("downloads.png"),
			loadImage("downloadsDisabled.png"), menuButtonGradient, null);
	private MyToggleButton chat = new MyToggleButton(ButtonType.MENU_BUTTON,
			loadImage("chat.png"), loadImage("chatDisabled.png"),
			menuButtonGradient, null);
	private MyToggleButton settings = new MyToggleButton(
			ButtonType.MENU_BUTTON, loadImage("settings.png"),
			loadImage("settingsDisabled.png"), menuButtonGradient, null);
	private MyToggleButton help = new MyToggleButton(ButtonType.MENU_BUTTON,
			loadImage("help.png"), loadImage("helpDisabled.png"),
			menuButtonGradient, null);
	private MyToggleButton letters = new MyToggleButton(ButtonType.MENU_BUTTON,
			loadImage("letters.png"), loadImage("lettersDisabled.png"),
			menuButtonGradient, null);

	/**
	 * Created lazily by getCommonPanelHolder; holds at most one section panel, swapped in
	 * selectMainMenuItem.
	 */
	private JPanel commonPanelHolder;

	@Inject
	private StatusBarPanel statusBarPanel;
	/**
	 * Slot at the right of the header; starts as an empty placeholder and is replaced by
	 * loginPanel or enterPanel in updateLoginPanel, whose instanceof checks rely on this field
	 * pointing at whichever panel is currently added.
	 */
	private JPanel panelForLogin;
	private LoginPanel loginPanel;

	private EnterPanel enterPanel;
	@Inject
	LetterButton letterButton;

	@Inject
	private Model model;

	@Inject
	private ClientPropertiesStorage propertiesStorage;

	@Inject
	@Named("catalogPanel")
	private CatalogPanel onlineCatalogPanel;

	@Inject
	private CatalogPanelOffline offlineCatalogPanel;

	@Inject
	private CatalogPanelSubscription subscriptionCatalogPanel;

	@Inject
	private LettersPanel lettersPanel;

	@Inject
	private DownloadsPanel downloadsPanel;

	@Inject
	private ChatPanel chatPanel;

	@Inject
	private MainInfoPanel mainInfoPanel;
	@Inject
	private EventDispatcher eventDispatcher;

	/**
	 * Read when the instance is constructed, so the current platform must already be set by then.
	 */
	ResourceManager resourceManager = PlatformProvider.getCurrentPlatform()
			.getResourceManager();

	@Inject
	private IView mainView;

	private JFrame mainFrame;

	private JPanel mainButtonPanel;

	private JPanel mainPanel;

	private ResizableComponent resizableBorder;

	private HelpDialog helpdialog;

	private SettingsDialog settingsDialog;

	/**
	 * Menu item to the component shown in the central holder. OFFLINE_CATALOG, DOWNLOADS and
	 * LETTERS are put once in init; CHAT, ONLINE_CATALOG, MAIN_PAGE and SUBSCRIPTION_CATALOG are
	 * rewritten on every update. SETTINGS and HELP get no entry because they open dialogs.
	 */
	private Map<MainMenuItem, Component> panelMap = new HashMap<>();

	@Inject
	private ScreenshootBrowser screenshootBrowser;

	@Inject
	private ScreenshootBrowserOffline screenshootBrowserOffline;

	@Inject
	private MessageBrowser messageBrowser;
	/**
	 * Static so the static createMessageDialog can reuse one dialog; set back to null when that
	 * dialog's second button is clicked.
	 */
	static SimpleDialog simpleDialog;

	@Inject
	private ModelForWritingToDisk modelToDisk;

	@Inject
	CatalogStatePanel catalogStatePanel;

	/**
	 * Both advertising browsers are created hidden in init and handed out through getAdsBrowser.
	 */
	private AdvertisingBrowser advVertical;

	private AdvertisingBrowser advHorizontal;

	public JPanel getCommonPanelHolder() {
		if (commonPanelHolder == null) {
			commonPanelHolder = new JPanel();
			commonPanelHolder.setLayout(new GridBagLayout());
		}
		return commonPanelHolder;
	}

	/**
	 * Picks the header logo from the current month and day; Calendar months are zero-based, so 0
	 * and 11 are the first and last months and 4 is the fifth. Outside both ranges the default
	 * image is kept.
	 */
	private Image getFuturonMainImage() {
		String name = "futuronMainSign2.png";
		long currentTimeMillis = System.currentTimeMillis();

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(currentTimeMillis);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);

		if ((month == 0 && day <= 31) || (month == 11 && day >= 15)) {
			name = "futuronMainSign_newYear.png";
		} else if ((month == 4 && day >= 5) && (month == 4 && day <= 12)) {
			name = "futuronMainSign9May.png";

		}
		return loadImage(name);
	}

	public JPanel getMainPanel() {
		if (mainPanel == null) {

			// Anonymous subclass paints the header from images; each paint reloads them by name,
			// which loadImage serves from imageCache after the first read.
			mainPanel = new JPanel() {
				protected void paintComponent(Graphics g) {
					BufferedImage picture = (BufferedImage) FirstView
							.loadImage("header.png");
					// Crops the header to the narrower of this view and the image: with the view
					// 840 wide and a 1200-wide header, columns 0 to 839 are drawn; a 600-wide
					// header is drawn whole.
					ImageIcon image = new ImageIcon(picture.getSubimage(0, 0,
							Math.min(FirstView.this.getWidth(), picture.getWidth()), picture.getHeight()));
					int iconWidth = image.getIconWidth();
					g.drawImage(image.getImage(), 0, 0, iconWidth,
							image.getIconHeight(), this);

					Image leftLight = loadImage("header-left.png");
					g.drawImage(leftLight, 0, 0, leftLight.getWidth(null),
							leftLight.getHeight(null), this);
					Image rightLight = loadImage("header-right.png");
					// Right overlay is placed at iconWidth - widthRight so its right edge meets
					// the end of the drawn header.
					int widthRight = rightLight.getWidth(null);
					g.drawImage(rightLight, iconWidth - widthRight, 0,
							widthRight, rightLight.getHeight(null), this);
					Image blacklLine = loadImage("blackLine.png");
					// Two-pixel line along the header's bottom edge, stretched to the drawn header
					// width.
					g.drawImage(blacklLine, 0, mainPanel.getHeight() - 2,
							iconWidth, 2, this);

				}
			};
		}
		return mainPanel;
	}

	/**
	 * Only names the panel and sets an 840x620 size; everything needing injected fields waits for
	 * init.
	 */
	public FirstView() throws HeadlessException {
		super();
		setName("Panel.MainPanel");

		Dimension dimension = new Dimension(840, 620);
		setPreferredSize(dimension);
		setSize(dimension);
	}

	/**
	 * Called from init. Menu selection, model change and file-chooser repaint each trigger a full
	 * update; settings requests are posted to the Swing event thread; subscription info only
	 * refreshes the unread counter on the subscriptions button.
	 */
	private void registerListeners() {
		eventDispatcher.addListener(MainMenuSelectedEvent.class,
				new AppEventViewListener() {

					@Override
					public void handleAppEvent(AppEvent appEvent) {
						update();

					}
				});

		eventDispatcher.addListener(ModelChangeEvent.class,
				new AppEventViewListener() {

					@Override
					public void handleAppEvent(AppEvent appEvent) {
						update();
					}
				});

		eventDispatcher.addListener(RepaintAfterFileChooser.class,
				new AppEventViewListener() {

					@Override
					public void handleAppEvent(AppEvent appEvent) {
						update();
					}
				});

		eventDispatcher.addListener(OpenSettingsDialog.class,
				new AppEventViewListener() {

					@Override
					public void handleAppEvent(AppEvent appEvent) {
						final OpenSettingsDialog event = (OpenSettingsDialog) appEvent;
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								openSettingsDialog(event.getButton(),
										event.isPressMainButton(),
										event.getData());

							}
						});
					}
				});

		eventDispatcher.addListener(SubscriptionInfoEvent.class,
				new AppEventListener() {

					@Override
					public void handleAppEvent(AppEvent appEvent) {
						SubscriptionInfoEvent evt = (SubscriptionInfoEvent) appEvent;
						long notViewedSubscriptions = evt
								.getNotViewedSubscriptions();
						subscriptions.setCounter(notViewedSubscriptions);
						subscriptions.repaint();
					}
				});

	}

	/**
	 * Order matters here: section panels are initialized before panelMap takes their views,
	 * mainPanel is created before createMainMenuButtonAll and addFunctionPanel add to it, and
	 * update runs last so the first section and the login slot reflect the model.
	 */
	public void init(ResizableComponent pResizableBorder,
			MovedFrame<JFrame> frameMoved, ButtonsListener pButtonsListener) {
		registerListeners();
		this.resizableBorder = pResizableBorder;
		this.mainFrame = frameMoved.getWindowToMove();
		catalogue.setName("Button.Top");
		subscriptions.setName("Button.Top");
		subscriptions.setFont(HelvFont.NORMAL.getFont(10));
		subscriptions.setForeground(Color.WHITE);

		collection.setName("Button.Top");
		downloads.setName("Button.Top");
		chat.setName("Button.Top");
		settings.setName("Button.Top");
		help.setName("Button.Top");
		letters.setName("Button.Top");

		this.buttonsListener = pButtonsListener;

		mainInfoPanel.init();

		// The online catalog, subscription catalog, chat and main info panels are initialized here
		// but enter panelMap only through switchOnline.
		onlineCatalogPanel.init(model.getOnlineCatalog());

		offlineCatalogPanel.init(model.getOfflineCatalog());
		panelMap.put(MainMenuItem.OFFLINE_CATALOG, offlineCatalogPanel.getView());

		subscriptionCatalogPanel.init(model.getSubscriptionCatalog());

		downloadsPanel.init();
		panelMap.put(MainMenuItem.DOWNLOADS, downloadsPanel);

		chatPanel.init();

		lettersPanel.init();
		panelMap.put(MainMenuItem.LETTERS, lettersPanel);

		GridBagLayout layout = new GridBagLayout();

		this.setLayout(layout);

		getMainPanel();
		mainPanel.addMouseListener(frameMoved);
		mainPanel.addMouseMotionListener(frameMoved);

		Dimension dimension = new Dimension(950, 82);
		mainPanel.setPreferredSize(dimension);
		mainPanel.setMinimumSize(dimension);
		mainPanel.setSize(dimension);
		mainPanel.setLayout(new GridBagLayout());

		mainButtonPanel = new JPanel();
		createMainMenuButtonAll();
		// Menu buttons sit at the bottom-left of the header, 93 pixels in, leaving room for the
		// futuron button that shares this cell with its own insets.
		mainPanel.add(mainButtonPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.LAST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 93, 0, 0), 0, 0));

		addFunctionPanel();

		loginPanel = new LoginPanel(mainFrame, model, letterButton,
				eventDispatcher);

		enterPanel = new EnterPanel(letterButton, eventDispatcher);

		// Placeholder that the first update always replaces, because it is neither a LoginPanel
		// nor an EnterPanel.
		panelForLogin = new JPanel();
		mainPanel.add(panelForLogin, new GridBagConstraints(1, 0, 2, 1, 0, 0,
				GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the header spans every column of
		// the first row.
		add(mainPanel, new GridBagConstraints(0, 0, 0, 1, 1.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(1, 1, 0, 1), 0, 0));

		// The central holder takes all extra space; ipady 300 adds 300 pixels to its minimum
		// height.
		add(getCommonPanelHolder(), new GridBagConstraints(0, 1, 1, 1, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 1, 0, 1), 0, 300));

		// Right browser is 130 wide in column 1 beside the holder; the bottom one is 115 high
		// across both columns in row 2; both start hidden.
		advVertical = new AdvertisingBrowser(130, 0, AdsLocationEnum.RIGHT);
		advVertical.setVisible(false);
		advHorizontal = new AdvertisingBrowser(0, 115, AdsLocationEnum.BOTTOM);
		advHorizontal.setVisible(false);

		add(advVertical, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				new Insets(0, 1, 0, 1), 0, 0));

		statusBarPanel.init(resizableBorder);

		add(advHorizontal, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 1, 1, 1), 0, 0));
		add(statusBarPanel, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0,
				GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
				new Insets(0, 1, 1, 1), 0, 0));

		// Added at cell 0,0 with gridheight REMAINDER, fill BOTH and full weights, so the resize
		// border spans the whole view; it listens to its own mouse events.
		add(resizableBorder, new GridBagConstraints(0, 0, 2, 0, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		resizableBorder.addMouseListener(resizableBorder);
		resizableBorder.addMouseMotionListener(resizableBorder);

		screenshootBrowser.init();
		screenshootBrowserOffline.init();
		messageBrowser.init();

		update();
	}

	/**
	 * Maps the network-dependent menu items to their live panels; update calls it when the model
	 * reports an online catalog.
	 */
	public void switchOnline() {

		panelMap.put(MainMenuItem.CHAT, chatPanel);
		panelMap.put(MainMenuItem.ONLINE_CATALOG, onlineCatalogPanel.getView());
		panelMap.put(MainMenuItem.MAIN_PAGE, mainInfoPanel);
		panelMap.put(MainMenuItem.SUBSCRIPTION_CATALOG,
				subscriptionCatalogPanel.getView());

	}

	/**
	 * Points all four network-dependent items at the single catalogStatePanel, so choosing any of
	 * them offline shows that same panel.
	 */
	public void switchOffline() {

		panelMap.put(MainMenuItem.CHAT, catalogStatePanel);
		panelMap.put(MainMenuItem.ONLINE_CATALOG, catalogStatePanel);
		panelMap.put(MainMenuItem.MAIN_PAGE, catalogStatePanel);
		panelMap.put(MainMenuItem.SUBSCRIPTION_CATALOG, catalogStatePanel);
	}

	/**
	 * Takes minimize, expand and close buttons from the platform and places them with the version
	 * label by the platform's direction: RIGHT puts the version top left and minimize-expand-close
	 * top right; LEFT puts close-minimize-expand top left over two rows and the version after
	 * them. Any other direction adds neither to the header, though click handlers are still
	 * attached. Needs mainPanel to exist.
	 */
	private JPanel addFunctionPanel() {
		final Platform platform = PlatformProvider.getCurrentPlatform();
		JPanel functionPanel = new JPanel();
		final JButton minimize = platform
				.getMainButton(FunctionalButtonType.MINIMIZE);
		final JButton expand = platform
				.getMainButton(FunctionalButtonType.EXPAND);

		final JButton close = platform.getMainButton(FunctionalButtonType.CLOSE);

		switch (platform.getDirection()) {
		case RIGHT:
			functionPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			functionPanel.setName("Panel.FunctionButtons");

			functionPanel.add(minimize);
			functionPanel.add(expand);
			functionPanel.add(close);
			mainPanel.add(addVersion(), new GridBagConstraints(0, 0, 1, 1, 0, 0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(2, 2, 2, 0), 0, 0));
			mainPanel.add(functionPanel, new GridBagConstraints(1, 0, 1, 1, 0,
					0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
					new Insets(0, 0, 1, 0), 0, 0));
			break;
		case LEFT:
			functionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			functionPanel.add(close);
			functionPanel.add(minimize);
			functionPanel.add(expand);
			mainPanel.add(functionPanel, new GridBagConstraints(0, 0, 1, 2, 0,
					0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(0, 0, 1, 0), 0, 0));
			mainPanel.add(addVersion(), new GridBagConstraints(1, 0, 1, 1, 0, 0,
					GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE,
					new Insets(2, 2, 2, 2), 0, 0));
			break;
		default:
			break;
		}

		close.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// Clicks go to the listener stored by init, so buttonsListener must be set before
				// any click arrives.
				FirstView.this.buttonsListener.clickClose();
			}

		});
		minimize.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				FirstView.this.buttonsListener.clickMinimize();
			}

		});
		expand.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				FirstView.this.buttonsListener.clickExpand();
			}

		});
		return functionPanel;
	}

	private JLabel addVersion() {
		// Label text is a fixed prefix followed by the VERSION_TEXT string resource.
		final JLabel version = new JLabel("Версия "
				+ resourceManager.getStringResource(ResourceEnum.VERSION_TEXT));

		version.setName("Label.Version");
		version.addMouseListener(new MouseAdapter() {

			// Shift+Alt+left click on the version label sends the logs
			@Override
			public void mousePressed(final MouseEvent e) {
				if (e.isShiftDown() && e.isAltDown()) {
					if (e.getButton() == MouseEvent.BUTTON1) {

						eventDispatcher.fireEvent(new SendLogsEvent(
								FirstView.this, new LogsData()));
					}
				}
			}
		});
		return version;
	}

	/**
	 * visibility is true when the model has no login. The slot is swapped only when its kind
	 * changes: no login shows loginPanel, a login shows enterPanel with the model's text and fires
	 * UserEnteredEvent. Calls with an unchanged state only refresh the login button, so the event
	 * fires once per switch into the entered state.
	 */
	private void updateLoginPanel(boolean visibility) {
		loginPanel.updateButton();

		if (visibility && !(panelForLogin instanceof LoginPanel)) {
			mainPanel.remove(panelForLogin);
			loginPanel.updatePanel();
			panelForLogin = loginPanel;
			mainPanel.add(panelForLogin, new GridBagConstraints(1, 0, 1, 1, 0,
					0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));

		} else {
			if (!visibility && !(panelForLogin instanceof EnterPanel)) {
				mainPanel.remove(panelForLogin);
				enterPanel.updateText(model);
				panelForLogin = enterPanel;
				mainPanel.add(panelForLogin, new GridBagConstraints(1, 0, 1, 1,
						0, 0, GridBagConstraints.LAST_LINE_END,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				eventDispatcher.fireEvent(new UserEnteredEvent(this));
			}
		}
	}

	/**
	 * Sizes the button to its background image, selects it if it matches the model's current item
	 * and routes its clicks to actionPerformed. The MAIN_PAGE button goes straight into
	 * mainPanel's first cell, 20 down and 13 in; every other button flows into mainButtonPanel.
	 */
	private void registerMainMenuButton(MyToggleButton mainMenuButton,
			MainMenuItem mainMenuItem) {
		// раздел главного меню
		Image image = mainMenuButton.getBackgroundImage();

		mainMenuButton.setData(mainMenuItem);

		MainMenuItem currentMenuItem = model.getCurrentMenuItem();
		mainMenuButton.getModel().setSelected(
				mainMenuButton.getData() == currentMenuItem);

		Dimension dimensionButton = new Dimension(image.getWidth(null),
				image.getHeight(null));

		mainMenuButton.setPreferredSize(dimensionButton);
		mainMenuButton.setSize(dimensionButton);
		if (MainMenuItem.MAIN_PAGE == mainMenuItem) {
			mainPanel.add(mainMenuButton, new GridBagConstraints(0, 0, 1, 1, 1,
					1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(20, 13, 0, 0), 0, 0));
		} else {
			mainButtonPanel.add(mainMenuButton);
		}
		mainMenuButton.addActionListener(this);
	}

	/**
	 * Clears mainButtonPanel first so a repeated call does not duplicate buttons in it.
	 * Registration order gives the left-to-right order of the buttons in an 80x62 left-aligned
	 * flow with 9-pixel gaps; the letters button is registered but hidden.
	 */
	private void createMainMenuButtonAll() {
		mainButtonPanel.removeAll();

		Dimension dimension = new Dimension(80, 62);
		mainButtonPanel.setPreferredSize(dimension);
		mainButtonPanel.setSize(dimension);
		mainButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 9, 0));

		registerMainMenuButton(futuron, MainMenuItem.MAIN_PAGE);
		registerMainMenuButton(catalogue, MainMenuItem.ONLINE_CATALOG);
		registerMainMenuButton(subscriptions,
				MainMenuItem.SUBSCRIPTION_CATALOG);
		registerMainMenuButton(collection, MainMenuItem.OFFLINE_CATALOG);
		registerMainMenuButton(downloads, MainMenuItem.DOWNLOADS);
		registerMainMenuButton(chat, MainMenuItem.CHAT);
		registerMainMenuButton(settings, MainMenuItem.SETTINGS);
		registerMainMenuButton(help, MainMenuItem.HELP);
		registerMainMenuButton(letters, MainMenuItem.LETTERS);
		letters.setVisible(false);

	}

	/**
	 * Does nothing while the model has no current item. Every component of mainButtonPanel is cast
	 * to MyToggleButton, so only toggle buttons may be added there; futuron lives in mainPanel and
	 * is set separately.
	 */
	private void updateMainMenuButtonAll() {
		MainMenuItem currentMenuItem = model.getCurrentMenuItem();

		if (currentMenuItem != null) {

			for (Component component : mainButtonPanel.getComponents()) {
				MyToggleButton button = (MyToggleButton) component;
				button.setSelected(button.getData() == currentMenuItem);
			}
			futuron.setSelected(futuron.getData() == currentMenuItem);
		}

	}

	/**
	 * Returns the cached image for a resource at the classpath root, reading and caching it on
	 * first use. A missing resource returns null without caching, so later calls look again; any
	 * error while reading is logged and also gives null. The stream is closed in every case.
	 */
	public static Image loadImage(String name) {
		Image result = null;
		result = imageCache.get(name);
		if (result == null) {

			InputStream inputStream = null;
			try {
				inputStream = FirstView.class.getResourceAsStream("/" + name);
				if (inputStream == null) {
					return null;
				}
				result = ImageIO.read(inputStream);
				imageCache.put(name, result);

			} catch (Throwable e) {
				log.error("Error:", e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return result;

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only turns a menu-button click into a MainMenuClickEvent; it does not change the shown
		// section itself.
		Object source = e.getSource();
		if (source instanceof MyToggleButton) {
			MyToggleButton myButton = (MyToggleButton) source;
			Object data = myButton.getData();
			if (data instanceof MainMenuItem) {
				MainMenuItem mainMenuItem = (MainMenuItem) data;

				eventDispatcher.fireEvent(new MainMenuClickEvent(this,
						mainMenuItem));

			}
		}
	}

	/**
	 * HELP opens a centred 640x690 help dialog if none is open; its first button hides it, clears
	 * the field and fires a click for the model's previous item. SETTINGS opens the settings
	 * dialog. Any other item swaps the holder's content on the Swing event thread, and an item
	 * with no panelMap entry leaves the holder empty.
	 */
	protected void selectMainMenuItem(MainMenuItem mainMenuItem) {

		if (mainMenuItem == MainMenuItem.HELP) {
			Dimension screenSize = Toolkit.getDefaultToolkit()
					.getScreenSize();

			int width = 640;
			int height = 690;
			if (helpdialog == null) {
				helpdialog = new HelpDialog(mainFrame, width, height,
						eventDispatcher,

						PlatformProvider.getCurrentPlatform(),
						new DialogListener() {

							@Override
							public void clickButton3() {
							}

							@Override
							public void clickButton2() {
							}

							@Override
							public void clickButton1() {
								helpdialog.setVisible(false);
								helpdialog = null;

								// Inside the anonymous listener, this is the DialogListener, so it
								// becomes the event's source.
								eventDispatcher.fireEvent(new MainMenuClickEvent(
										this, model.getOldMenuItem()));
							}
						}, model);
				// Centred on the screen: on 1920x1080 the dialog lands at x=(1920-640)/2=640,
				// y=(1080-690)/2=195.
				helpdialog.setBounds((screenSize.width - width) / 2,
						(screenSize.height - height) / 2, width, height);

				helpdialog.setVisible(true);
			}

		} else if (mainMenuItem == MainMenuItem.SETTINGS) {
			openSettingsDialog(null, false, null);
		} else {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					updateMainMenuButtonAll();

					JPanel commonPanelHolder = getCommonPanelHolder();

					commonPanelHolder.removeAll();

					// panelMap is read when the runnable runs, after update has already refreshed
					// it through switchOnline or switchOffline.
					Component component = panelMap.get(mainMenuItem);
					if (component != null) {
						commonPanelHolder.add(component,
								new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
										GridBagConstraints.CENTER,
										GridBagConstraints.BOTH, new Insets(0,
												0, 0, 0), 0, 0));
					}

					// validate lays out the newly added child so the swapped panel appears now
					// rather than at the next layout pass.
					FirstView.this.validate();
					FirstView.this.repaint();

				}
			});
		}

	}

	/**
	 * Creates the settings dialog on first use and reuses it afterwards; mainFrame must be a
	 * MainView for the cast. userData is passed on each call; a given button type selects that
	 * page, otherwise the dialog re-shows its current one. Its first button hides it and, if
	 * SETTINGS is still the current item, fires a click back to the previous item.
	 */
	private void openSettingsDialog(final SettingsButtons typeEnum,
			boolean pressMainButton, Object userData) {
		if (settingsDialog == null) {
			settingsDialog = new SettingsDialog((MainView) mainFrame,
					propertiesStorage, model, modelToDisk, eventDispatcher,
					new DialogListener() {

						@Override
						public void clickButton3() {
						}

						@Override
						public void clickButton2() {

						}

						@Override
						public void clickButton1() {
							settingsDialog.setVisible(false);

							if (MainMenuItem.SETTINGS == model
									.getCurrentMenuItem()) {
								eventDispatcher
										.fireEvent(new MainMenuClickEvent(this,
												model.getOldMenuItem()));
							}
						}
					});

		}
		settingsDialog.setUserDate(userData);
		if (typeEnum != null) {
			settingsDialog.selectType(typeEnum);
		} else {

			settingsDialog.setVisibleCurrentButton();
		}
		settingsDialog.setVisible(true);
	}

	/**
	 * Work is posted to the Swing event thread. Width grows from 290 to 340 when the message is
	 * longer than 90 characters; a 120-character message on a 1920-wide screen gives
	 * x=(1920-340)/2=790. A new dialog is built only when none is held; its second button hides it
	 * and clears the static field.
	 */
	public static void createMessageDialog(final Window parent,
			final String title, final String message) {

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				Dimension screenSize = Toolkit.getDefaultToolkit()
						.getScreenSize();
				int widthSimpleDialog = 290;
				if (message.length() > 90) {
					widthSimpleDialog = widthSimpleDialog + 50;
				}

				int heightSimpleDialog = 155;
				if (simpleDialog == null) {
					simpleDialog = new SimpleDialog(parent, title,
							widthSimpleDialog, heightSimpleDialog, message,
							"", null, TypeAnswerButton.OK, null,
							new DialogListener() {

								@Override
								public void clickButton3() {
								}

								@Override
								public void clickButton2() {
									simpleDialog.setVisible(false);
									simpleDialog = null;
								}

								@Override
								public void clickButton1() {
								}
							});
				}

				simpleDialog.setBounds(
						(screenSize.width - widthSimpleDialog) / 2,
						(screenSize.height - heightSimpleDialog) / 2,
						widthSimpleDialog, heightSimpleDialog);

				simpleDialog.setVisible(true);
				simpleDialog.toFront();

			}
		});

	}

	/**
	 * Builds a new statistics window on each call, 200x150 and centred on the screen, from the
	 * given statistics.
	 */
	protected void showUserPrivateOffice(DtoUserStatistics statistics) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		int width = 200;
		int height = 150;
		PrivateOfficeWindow dialog = new PrivateOfficeWindow(mainFrame,
				"Статистика", width, height, true,
				PlatformProvider.getCurrentPlatform(), eventDispatcher, model,
				statistics);
		dialog.setBounds((int) (screenSize.getWidth() - width) / 2,
				(int) (screenSize.getHeight() - height) / 2, width, height);
		dialog.setVisible(true);
	}

	/**
	 * Order matters: panelMap is refreshed for the online state before selectMainMenuItem reads
	 * it, then button selection and the login slot are brought in line with the model.
	 */
	private void update() {
		if (model.isCatalogOnline()) {
			switchOnline();
		} else {
			switchOffline();
		}

		selectMainMenuItem(model.getCurrentMenuItem());

		updateMainMenuButtonAll();
		updateLoginPanel(model.getLogin() == null);

		validate();
		repaint();
	}

	/**
	 * Sets the waiting state drawn on the catalogue button and repaints only that button.
	 */
	public void updateCatalogButton(boolean waiting) {
		catalogue.setWaiting(waiting);
		catalogue.repaint();
	}

	/**
	 * Builds a new map on each call: key false holds the bottom browser and key true the
	 * right-side one.
	 */
	@Override
	public MultiValueHashMap<Boolean, AdvertisingBrowser> getAdsBrowser() {

		MultiValueHashMap<Boolean, AdvertisingBrowser> multiValueHashMap = new MultiValueHashMap<>();
		multiValueHashMap.put(false, advHorizontal);
		multiValueHashMap.put(true, advVertical);

		return multiValueHashMap;
	}
}
