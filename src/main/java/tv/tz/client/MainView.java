/*
 * Acts as the application's main undecorated frame and as the view layer that opens dialogs, file
 * choosers, notifications and the tray icon for the rest of the client. After injection, init()
 * sizes and shows the frame, then registers the event-dispatcher listeners, builds the tray icon
 * and wires the title-bar buttons, so events fired before init() find no listener here. Most
 * requests from other threads are handed to the Swing event thread through invokeLater, and
 * several dialogs are kept in fields and reused or replaced on later calls. User choices leave
 * through AppEvents fired on the shared EventDispatcher. Static helpers switch between the system
 * look and feel and a Synth one loaded from a platform-specific resource.
 */
package tv.tz.client;

import java.awt.AWTException;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.synth.SynthLookAndFeel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.annotation.DialogButtonCallback;
import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.ImageTypeEnum;
import tv.tz.catalog.model.ImageModel;
import tv.tz.catalog.model.registration.DtoUserProfile;
import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.catalog.user.settings.NotificationSettings;
import tv.tz.client.advertising.AdvertisingCallback;
import tv.tz.client.advertising.controller.VastInfo;
import tv.tz.client.anthology.AbstractInfoFieldsFactory;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.content.filter.preferred.PreferredInfoField;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.CancelUpdateAppEvent;
import tv.tz.client.event.ChangeWrittenContent;
import tv.tz.client.event.ClickArrowKeyEvent;
import tv.tz.client.event.ClickMessageEvent;
import tv.tz.client.event.CloseToTrayEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.MainFrameVisibleEvent;
import tv.tz.client.event.MainMenuClickCurrentEvent;
import tv.tz.client.event.OpenAdvertisingPlayerEvent;
import tv.tz.client.event.PlayChosenContentEvent;
import tv.tz.client.event.RequestStreamingUrlEvent;
import tv.tz.client.event.ShowAdvertisingPopupEvent;
import tv.tz.client.event.ShowContentProblemDialogEvent;
import tv.tz.client.event.ShowPlayerSelectDialogEvent;
import tv.tz.client.event.ShowWaitDialogEvent;
import tv.tz.client.event.StartDownloadEvent;
import tv.tz.client.event.UpdateAppEvent;
import tv.tz.client.event.catalog.CatalogChangedEvent;
import tv.tz.client.event.catalog.ClickQualityFilterEvent;
import tv.tz.client.event.catalog.ClickQualitySubscriptionEvent;
import tv.tz.client.event.catalog.UpnpMediaServerStateChangedEvent;
import tv.tz.client.model.ClientAdsProvider;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;
import tv.tz.client.stream.ChoiseFile;
import tv.tz.client.upnp.UpnpMediaService;
import tv.tz.client.view.AbstractDialog;
import tv.tz.client.view.AddNewContentDialog;
import tv.tz.client.view.AnthologyNotificationWindow;
import tv.tz.client.view.ChoiceButtonHorizDialog;
import tv.tz.client.view.ChoiceFilesForWriting;
import tv.tz.client.view.ChoiceFilesToDownload;
import tv.tz.client.view.ChoiceStringCheckBox;
import tv.tz.client.view.CommonView;
import tv.tz.client.view.ContentProblemDialog;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.FileChooser;
import tv.tz.client.view.FindAnthologyDialog;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.HelpDialog;
import tv.tz.client.view.InformationDialog;
import tv.tz.client.view.LoginDialog;
import tv.tz.client.view.MessageBrowser;
import tv.tz.client.view.MessageNotificationWindow;
import tv.tz.client.view.ModalDialogManager;
import tv.tz.client.view.MoveCollectionProgressDialog;
import tv.tz.client.view.MovedFrame;
import tv.tz.client.view.NewSimpleDialog;
import tv.tz.client.view.PlayerSelectDialog;
import tv.tz.client.view.ProgressDialog;
import tv.tz.client.view.RegistrationDialog;
import tv.tz.client.view.ResizableComponent;
import tv.tz.client.view.ScreenshootBrowser;
import tv.tz.client.view.ScreenshootBrowserOffline;
import tv.tz.client.view.SelectFilesToPlayDialog;
import tv.tz.client.view.SimpleDialog;
import tv.tz.client.view.SimpleWaiting;
import tv.tz.client.view.SubscriptionAddDialog;
import tv.tz.client.view.SubscriptionEditDialog;
import tv.tz.client.view.TypeAnswerButton;
import tv.tz.client.view.UpdateDialog;
import tv.tz.client.view.UserProfileDialog;
import tv.tz.client.view.WaitDialog;
import tv.tz.client.view.advertising.AdvertisingPlayer;
import tv.tz.client.view.advertising.AdvertisingPopup;
import tv.tz.client.view.catalog.ContentFilesWindow;
import tv.tz.client.view.newspage.MainInfoPanel;
import tv.tz.client.view.newspage.NewsButtons;
import tv.tz.torrent.common.Torrent;
import tv.tz.util.AplicationContextHolder;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.type.RelationshipType;

@Named("mainView")
@Singleton
public class MainView extends JFrame implements IView, CommonView {
	private static final Logger log = LoggerFactory.getLogger(MainView.class);
	private static final long serialVersionUID = -2655978264728834021L;
	/**
	 * Synth look and feel, loaded once by setApplicationLookAndFeel and reused after that; null
	 * until that first call, which is what isFuturonLookAndFeel tests.
	 */
	private static SynthLookAndFeel synth;
	/**
	 * The look and feel that was active just before the Synth one was first installed;
	 * setPlatformLookAndFeel falls back to it when the system look and feel cannot be set.
	 */
	private static LookAndFeel platform;
	/**
	 * Used as the content pane; the focus listener set up in the constructor reads this field only
	 * when focus changes, so it has been injected by then.
	 */
	@Inject
	private FirstView mainPanel;
	@Inject
	private MainInfoPanel mainInfoPanel;
	@Inject
	private EventDispatcher eventDispatcher;
	/**
	 * Maximized bounds worked out from the screen insets on the first maximize; clickExpand sets
	 * it back to null on restore so the next maximize measures the screen again.
	 */
	private Rectangle maxBounds;
	/**
	 * Null when the platform has no system tray; the close and minimize buttons check it to choose
	 * between hiding to the tray and exiting.
	 */
	private SystemTray tray;
	@Inject
	private AbstractInfoFieldsFactory typeModel;
	/**
	 * Update dialog shared by the listener built in showUpdateDialog; while it is visible, further
	 * update requests are ignored.
	 */
	private SimpleDialog dialog = null;
	@Inject
	private MessageBrowser messageBrowser;
	@Inject
	private ScreenshootBrowser screenshootBrowser;
	@Inject
	private ScreenshootBrowserOffline screenshootBrowserOffline;
	private LoginDialog loginDialog;
	private SimpleDialog downloadDialog;
	/**
	 * Non-null only while openFileChooser has a chooser open, which is what choosingFolder
	 * reports.
	 */
	private Container fileContainer;
	private TrayIcon trayIcon;
	private ChoiceFilesToDownload torrentFilesWindow;
	private ChoiceFilesForWriting filesToDiskWindow;
	@Inject
	private ClientTimer clientTimer;
	private SimpleDialog dialogConfirmationFolder;
	private ProgressDialog progressDialog;
	private MoveCollectionProgressDialog moveCollectionDialog;
	private SimpleWaiting simpleWaitingDialog;
	private ContentFilesWindow contentFilesWindow;
	private ContentFilesWindow contentFilesWindowOffline;
	private ChoiceButtonHorizDialog buttonHorizDialog;
	private ChoiceButtonHorizDialog choiceQualitySubscriptionDialog;
	private SubscriptionEditDialog subscriptionEditDialog;
	private SubscriptionAddDialog subscriptionAddDialog;
	@Inject
	private AnthologyNotificationWindow notificationWindow;
	@Inject
	private MessageNotificationWindow messageNotificationWindow;
	@Inject
	private UpnpMediaService upnpMediaService;
	/**
	 * Non-null while a content-problem dialog is open; its first button sets it back to null so a
	 * later request can open a new one.
	 */
	private HelpDialog contentProblemDialog;
	@Inject
	private Model model;
	/**
	 * Built once by showChoiceFilesToPlayCheckBox and only refreshed on later calls; it is a
	 * different dialog from the local one that chooseFileToPlay creates.
	 */
	private SelectFilesToPlayDialog choiceStringCheckBox;
	/**
	 * Created and cleared only on the event thread, and cleared under the frame's monitor, so
	 * closeWaitIndicator makes the next show build a fresh dialog.
	 */
	private WaitDialog waitDialog;
	private AdvertisingPlayer advertisingPlayer;
	private AdvertisingPopup popup;
	private UserProfileDialog userProfileDialog;

	@Inject
	private ModalDialogManager modalDialogManager;

	@Override
	public boolean choosingFolder() {
		// True only between the moment openFileChooser stores its chooser and the moment the
		// chooser returns.
		if (fileContainer != null) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the undecorated window with 16- and 32-pixel icons; content, size and listeners are
	 * set later in init().
	 */
	public MainView() throws HeadlessException {
		super();
		setTitle("Futuron");
		setUndecorated(true);
		List<Image> icons = new ArrayList<Image>();
		icons.add(FirstView.loadImage("futuron-icon16.png"));
		icons.add(FirstView.loadImage("futuron-icon32.png"));
		this.setIconImages(icons);
		// Revalidates and repaints the content panel whenever the frame gains or loses focus; on
		// gaining focus it first lets the platform hook react.
		addWindowFocusListener(new WindowFocusListener() {
			@Override
			public void windowLostFocus(WindowEvent arg0) {
				MainView.this.mainPanel.validate();
				MainView.this.mainPanel.repaint();
			}

			@Override
			public void windowGainedFocus(WindowEvent arg0) {
				PlatformProvider.getCurrentPlatform().checkFocusYoutube();
				MainView.this.mainPanel.validate();
				MainView.this.mainPanel.repaint();
			}
		});
		// The platform object decides how the undecorated root pane can be dragged.
		PlatformProvider.getCurrentPlatform().setDraggableProperty(getRootPane());
	}

	/**
	 * Called once from init(); each listener casts the incoming event to the class it was
	 * registered for, so the dispatcher must deliver only matching events.
	 */
	private void registerListeners() {
		this.eventDispatcher.addListener(CatalogChangedEvent.class, new AppEventListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				CatalogChangedEvent changedEvent = (CatalogChangedEvent) appEvent;
				CatalogModel catalogModel = changedEvent.getCatalogModel();
				onCatalogChanged(catalogModel);
			}
		});
		// Rebuilds the tray tooltip as the title, a line separator, then either the UPnP server
		// name or a "server disabled" note; it does nothing when there is no tray icon, and any
		// failure is only logged at debug level.
		this.eventDispatcher.addListener(UpnpMediaServerStateChangedEvent.class, new AppEventListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				if (trayIcon == null) {
					return;
				}
				try {
					String tooltTypText = new StringBuilder("Futuron").append(System.getProperty("line.separator"))
							.toString();
					if (upnpMediaService.isMediaServiceStarted()) {
						tooltTypText = new StringBuilder(tooltTypText).append("Название UPnP сервера: ")
								.append(upnpMediaService.getUpnpServiceName()).toString();
					} else {
						tooltTypText = new StringBuilder(tooltTypText).append("Сервер UPnP отключен").toString();
					}
					trayIcon.setToolTip(tooltTypText);
				} catch (Exception e) {
					log.debug("Exception changing tray tooltip text", e);
				}
			}
		});
		this.eventDispatcher.addListener(ShowContentProblemDialogEvent.class, new AppEventListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				ShowContentProblemDialogEvent event = (ShowContentProblemDialogEvent) appEvent;
				MainView.this.showContentProblemDialog(event.getAnthologyId(), event.getSharedIds());
			}
		});
		this.eventDispatcher.addListener(ShowAdvertisingPopupEvent.class, new AppEventListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				ShowAdvertisingPopupEvent event = (ShowAdvertisingPopupEvent) appEvent;
				showAdvertisingPopup(event.getBannerProvider());
			}
		});

		this.eventDispatcher.addListener(ShowPlayerSelectDialogEvent.class, new AppEventListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				ShowPlayerSelectDialogEvent event = (ShowPlayerSelectDialogEvent) appEvent;
				showPlayerSelectDialog(event.getUrl());
			}
		});

		this.eventDispatcher.addListener(OpenAdvertisingPlayerEvent.class, new AppEventListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				OpenAdvertisingPlayerEvent e = (OpenAdvertisingPlayerEvent) appEvent;
				VastInfo vastInfo = e.getVastInfo();
				showAdvertisingPlayer(e.getAdvertisingCallback(), vastInfo);
			}
		});

		// A wait event with a null message closes the indicator; any other message shows it or
		// updates it with the given title and text.
		eventDispatcher.addListener(ShowWaitDialogEvent.class, new AppEventListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				ShowWaitDialogEvent changedEvent = (ShowWaitDialogEvent) appEvent;

				String title = changedEvent.getTitle();
				String text = changedEvent.getMessage();
				if (text != null) {
					showWaitIndicator(title, text);
				} else {
					closeWaitIndicator();
				}
			}

		});
	}

	/**
	 * Empty hook reached from the CatalogChangedEvent listener; a subclass can override it to
	 * react to the new catalog model.
	 */
	protected void onCatalogChanged(CatalogModel catalogModel) {

	}

	@Override
	public void init() {
		// Closing the window only disposes it by default; close() switches this to EXIT_ON_CLOSE
		// just before it posts its closing event.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setContentPane(this.mainPanel);
		// 1130 x 720 is used as preferred, current and minimum size, so the frame can be resized
		// larger but never smaller than this.
		final Dimension dimension = new Dimension(1130, 720);
		setPreferredSize(dimension);
		setSize(dimension);
		setMinimumSize(dimension);
		// The resize border is created before pack() and passed to the panel's init below,
		// together with a mover for the undecorated frame.
		ResizableComponent resizableBorder = new ResizableComponent(this);
		pack();
		setLocationRelativeTo(null);
		// The frame is already visible before listeners and the tray exist, so events fired in the
		// meantime are not handled by this class.
		setVisible(true);
		this.registerListeners();
		initTray();
		this.mainPanel.init(resizableBorder, new MovedFrame<JFrame>(this), new ButtonsListener() {
			@Override
			public void clickClose() {
				// Close hides to the tray when one exists and otherwise shuts the application down
				// through close().
				closeToTray();
			}

			@Override
			public void clickExpand() {
				// Toggles maximize: restoring also clears maxBounds so the overridden
				// setExtendedState recomputes the work area on the next maximize.
				if (getExtendedState() == Frame.MAXIMIZED_BOTH) {
					setExtendedState(Frame.NORMAL);
					maxBounds = null;
				} else {
					setExtendedState(Frame.MAXIMIZED_BOTH);
				}
			}

			@Override
			public void clickMinimize() {
				// Tells the platform whether a tray exists, so it can decide how to minimize.
				PlatformProvider.getCurrentPlatform().clickMinimize(MainView.this, MainView.this.tray != null);
			}
		});
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowDeiconified(WindowEvent e) {
				// Restoring the window from the taskbar fires MainMenuClickCurrentEvent; its
				// source is this anonymous adapter, not the frame.
				MainView.this.eventDispatcher.fireEvent(new MainMenuClickCurrentEvent(this));
			}
		});
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// A global dispatcher sees key events from every focused component of the application, not
		// only this frame.
		manager.addKeyEventDispatcher(new MainViewKeyEventDispatcher());
		this.mainPanel.validate();
		this.mainPanel.repaint();
		this.notificationWindow.init();
	}

	/**
	 * Builds the tray icon from the platform's popup menu and adds show and exit items after the
	 * platform's own entries; when trays are not supported, tray and trayIcon both stay null.
	 */
	private void initTray() {
		trayIcon = null;
		if (SystemTray.isSupported()) {
			tray = SystemTray.getSystemTray();
			Image icon = FirstView.loadImage("futuron-icon16.png");
			PopupMenu popup = PlatformProvider.getCurrentPlatform().getTrayMenu();
			MenuItem showItem = new MenuItem("Показать");
			showItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					showWindow();
				}
			});
			popup.add(showItem);
			MenuItem exitItem = new MenuItem("Выход");
			exitItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			popup.add(exitItem);
			trayIcon = new TrayIcon(icon, "Futuron", popup);
			// Activating the tray icon itself brings the window back and fires ClickMessageEvent
			// with a null payload, sourced from this listener.
			trayIcon.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					showWindow();
					MainView.this.eventDispatcher.fireEvent(new ClickMessageEvent(this, null));
				}
			});
			try {
				tray.add(trayIcon);
			} catch (AWTException e) {
				// When adding to the tray fails the error is only logged; tray stays set, so
				// closing still hides the window.
				log.error("AWTException:", e);
			}
		} else {
			tray = null;
		}
	}

	@Override
	public void showWindow() {
		setExtendedState(Frame.NORMAL);
		if (isVisible()) {
			requestFocus();
		}
		setVisible(true);
		eventDispatcher.fireEvent(new MainFrameVisibleEvent(this));
	}

	private void closeToTray() {
		if (tray != null) {
			setVisible(false);
			eventDispatcher.fireEvent(new CloseToTrayEvent(this));
		} else {
			close();
		}
	}

	/**
	 * Exits through the normal window-closing path: with EXIT_ON_CLOSE set, the posted
	 * WINDOW_CLOSING event makes Swing end the JVM after the close handlers run.
	 */
	private void close() {
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		WindowEvent wev = new WindowEvent(MainView.this, WindowEvent.WINDOW_CLOSING);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(wev);
	}

	@Override
	public void showConnectionProblem() {
	}

	@Override
	public void showConnected() {
	}

	@Override
	public String showFolderChooser(File defaultDirectory, boolean needConfirmation) {
		String nameFile = openFileChooser(defaultDirectory);
		if (nameFile == null) {
			try {
				nameFile = defaultDirectory.getCanonicalPath();
			} catch (IOException e) {
				nameFile = defaultDirectory.getAbsolutePath();
			}
		}
		if (needConfirmation) {
			while (!showChoiceConfirmation(nameFile)) {
				nameFile = openFileChooser(defaultDirectory);
				if (nameFile == null) {
					try {
						nameFile = defaultDirectory.getCanonicalPath();
					} catch (IOException e) {
						nameFile = defaultDirectory.getAbsolutePath();
					}
				}
			}
			return nameFile;
		}
		return nameFile;
	}

	/**
	 * The platform counts as macOS when the OS name starts with "m" in any case, for example "Mac
	 * OS X"; that branch uses the native FileDialog in directory mode, the other uses the shared
	 * JFileChooser limited to directories.
	 */
	private String openFileChooser(File defaultDirectory) {
		boolean isMac = PlatformProvider.getCurrentPlatform().getOSName().substring(0, 1).toLowerCase().equals("m");
		if (isMac) {
			// This system property makes the AWT FileDialog pick folders instead of files on
			// macOS.
			System.setProperty("apple.awt.fileDialogForDirectories", "true");
			FileDialog fileDialig = new FileDialog(this, "Выберите место для хранения коллекции");
			fileDialig.setDirectory(defaultDirectory.getAbsolutePath());
			this.fileContainer = fileDialig;
			fileDialig.setVisible(true);
			String dir = fileDialig.getDirectory();
			String file = fileDialig.getFile();
			this.fileContainer = null;
			// A cancelled or empty selection returns null, which the caller replaces with the
			// default directory.
			if ((file == null) || "".equals(file)) {
				return null;
			}
			File selectedFile = new File(dir, file);
			System.setProperty("apple.awt.fileDialogForDirectories", "false");
			// The native dialog gives a directory plus a name; a directory is returned as is,
			// while a file yields its parent folder.
			if (selectedFile.isDirectory()) {
				return selectedFile.getAbsolutePath();
			} else {
				return selectedFile.getParent();
			}
		} else {
			JFileChooser jFileChooser = FileChooser.getInstance();
			this.fileContainer = jFileChooser;
			jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			jFileChooser.setCurrentDirectory(defaultDirectory);
			jFileChooser.setDialogTitle("Выберите место для хранения коллекции");
			// Modal call; the chosen path is read only after APPROVE_OPTION, and fileContainer is
			// cleared once the chooser closes.
			int returnVal = jFileChooser.showOpenDialog(MainView.this);
			String file = null;
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				file = jFileChooser.getSelectedFile().getAbsolutePath();
			}
			this.fileContainer = null;
			return file;
		}
	}

	/**
	 * Builds the confirmation dialog once and afterwards only replaces its question text; returns
	 * true only when the pressed button's name equals the YES button's name.
	 */
	private boolean showChoiceConfirmation(String filePath) {
		if (this.dialogConfirmationFolder == null) {
			// The regex matches every single backslash and the replacement puts a backslash
			// followed by a space, so "C:\Users\me" is shown as "C:\ Users\ me".
			String textPath = new String(filePath).replaceAll("\\\\", "\\\\ ");
			this.dialogConfirmationFolder = new SimpleDialog(this, "Подтверждение", 400, 180,
					new StringBuilder("Все файлы по-умолчанию будут сохраняться в папку: ").append(textPath)
							.append(". Продолжить?").toString(), "", null, TypeAnswerButton.YES,
					TypeAnswerButton.ANOTHER_DIRECTORY, new DialogListener() {
						@Override
						public void clickButton3() {
							MainView.this.dialogConfirmationFolder.setVisible(false);
						}

						@Override
						public void clickButton2() {
							MainView.this.dialogConfirmationFolder.setVisible(false);
						}

						@Override
						public void clickButton1() {
						}
					});
		} else {
			String textPath = new String(filePath).replaceAll("\\\\", "\\\\ ");
			this.dialogConfirmationFolder.setQuestion(new StringBuilder(
					"Все файлы по-умолчанию будут сохраняться в папку: ").append(textPath).append(". Продолжить?").toString());
		}
		this.dialogConfirmationFolder.setLocationRelativeTo(null);
		this.dialogConfirmationFolder.setVisible(true);
		// The pressed button is read as soon as setVisible(true) returns, so any answer except
		// YES, including closing the dialog, counts as a refusal.
		if (TypeAnswerButton.YES.getName().equals(this.dialogConfirmationFolder.getPressedButton())) {
			return true;
		} else {
			return false;
		}
	}

	public EventDispatcher getEventDispatcher() {
		return this.eventDispatcher;
	}

	/**
	 * Tries the operating system's look and feel first; if that throws, it restores the one saved
	 * before the Synth look and feel was first installed.
	 */
	public static void setPlatformLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			log.info("Unable to set look and feel", ex);
			try {
				UIManager.setLookAndFeel(MainView.platform);
			} catch (Exception ex1) {
				log.info("Unable to set look and feel", ex1);
			}
		}
	}

	/**
	 * On the first call saves the current look and feel, then loads the Synth description from the
	 * platform's resource path, resolving it and its images relative to FirstView; later calls
	 * just reinstall the cached Synth instance.
	 */
	public static void setApplicationLookAndFeel() {
		try {
			if (synth == null) {
				platform = UIManager.getLookAndFeel();
				synth = new SynthLookAndFeel();
				Class<FirstView> classFrame = FirstView.class;
				InputStream is = classFrame.getResourceAsStream(PlatformProvider.getCurrentPlatform().getResourceLookAndFeel());
				synth.load(is, classFrame);
			}
			UIManager.setLookAndFeel(synth);
		} catch (Exception ex) {
			log.error("Unable to set look and feel", ex);
		}
	}

	/**
	 * Reports true before any Synth look and feel has been loaded; after that it compares the
	 * Synth ID with the ID of the look and feel UIManager has installed.
	 */
	public static boolean isFuturonLookAndFeel() {
		if (synth == null) {
			return true;
		}
		return synth.getID().equals(UIManager.getLookAndFeel().getID());
	}

	@Override
	public synchronized void setExtendedState(int state) {
		if ((this.maxBounds == null) && ((state & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH)) {
			Insets screenInsets = getToolkit().getScreenInsets(getGraphicsConfiguration());
			Rectangle screenSize = getGraphicsConfiguration().getBounds();
			// For example, a 1920 x 1080 screen with a 40-pixel bottom taskbar gives a rectangle
			// at (0, 0) sized 1920 x 1040.
			this.maxBounds = new Rectangle(screenInsets.left, screenInsets.top, screenSize.width - screenInsets.right
					- screenInsets.left, screenSize.height - screenInsets.bottom - screenInsets.top);
			super.setMaximizedBounds(this.maxBounds);
		}
		super.setExtendedState(state);
	}

	@Override
	public void showAddContentDialog(String url, Model model) {
		if ((url == null) || url.isEmpty()) {
			return;
		}
		showAddContentDialog(null, null, null, new File(url), model, null, true);
	}

	@Override
	public void showAddContentDialog(final ContentTypeEnum defaultContentType, final MiniAnthologyModel contentDetails,
			final Long anthologyId, final File content, final Model model, final RawData rawData, final boolean isEditable) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final AddNewContentDialog newContentDialog = new AddNewContentDialog(MainView.this, PlatformProvider
						.getCurrentPlatform(), defaultContentType, contentDetails);
				if (content != null) {
					newContentDialog.setContentFile(content);
				}

				// Tags are copied only when both the content details and the anthology id are
				// given.
				if ((contentDetails != null) && (anthologyId != null)) {
					newContentDialog.copyTags(contentDetails, anthologyId, isEditable);
				}

				//заполняем поля сырыми данными
				if (rawData != null) {
					newContentDialog.fillRawData(rawData);
				}

				newContentDialog.setVisible(true);
			}
		});
	}

	@Override
	public void showFindAnthologyDialog(final ContentTypeEnum contentType, final Model model, final CatalogModel catalogModel) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final FindAnthologyDialog anthologyDialog = new FindAnthologyDialog(MainView.this, MainView.this.typeModel,
						model, contentType, MainView.this.eventDispatcher, catalogModel);
				anthologyDialog.setVisible(true);
			}
		});
	}

	@Override
	public void showUpdateDialog(final String text, final boolean needToUpdate, final String downloadUrl) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if ((MainView.this.dialog != null) && (MainView.this.dialog.isVisible())) {
					return;
				}
				MainView.this.dialog = null;
				DialogListener dialogListener = new DialogListener() {
					@Override
					public void clickButton3() {
						// The exit choice ends the process right away, without the frame's close
						// path.
						System.exit(0);
					}

					@Override
					public void clickButton2() {
						MainView.this.eventDispatcher.fireEvent(new CancelUpdateAppEvent(this));
						MainView.this.dialog.setVisible(false);
					}

					@Override
					public void clickButton1() {
						// Download fires UpdateAppEvent and leaves the dialog open; it is the
						// update flow's job to react.
						MainView.this.eventDispatcher.fireEvent(new UpdateAppEvent(this, needToUpdate, downloadUrl));
					}
				};
				int widthDialog = 455;
				int heightDialog = 190;
				Rectangle bounds = MainView.this.getBounds();
				if (!needToUpdate) {
					MainView.this.dialog = new UpdateDialog(MainView.this, widthDialog, heightDialog, text, text,
							TypeAnswerButton.DOWNLOAD, TypeAnswerButton.CANCEL, null, dialogListener, MainView.this.eventDispatcher);
				} else {
					MainView.this.dialog = new UpdateDialog(MainView.this, widthDialog, heightDialog, text, text,
							TypeAnswerButton.DOWNLOAD, null, TypeAnswerButton.EXIT, dialogListener, MainView.this.eventDispatcher);
				}
				// Centres the dialog on the frame; for a frame at (100, 50) sized 1130 x 720 the
				// 455 x 190 dialog goes to (437, 315).
				MainView.this.dialog.setBounds(bounds.x + (bounds.width - widthDialog) / 2, bounds.y
						+ (bounds.height - heightDialog) / 2, widthDialog, heightDialog);
				MainView.this.dialog.setVisible(true);
			}
		});
	}

	/**
	 * A new dialog replaces the field on each call, and the one it replaces is disposed, so the
	 * second button always hides the most recent one.
	 */
	@Override
	public void showProgressDialog(final String text) {
		int widthDialog = 455;
		int heightDialog = 200;
		Rectangle bounds = this.getBounds();
		if (this.progressDialog != null) {
			this.progressDialog.dispose();
		}
		this.progressDialog = new ProgressDialog(this, widthDialog, heightDialog, text, this.clientTimer, null,
				TypeAnswerButton.OK, null, new DialogListener() {

					@Override
					public void clickButton3() {
					}

					@Override
					public void clickButton2() {
						MainView.this.progressDialog.setVisible(false);
					}

					@Override
					public void clickButton1() {
					}
				}, this.eventDispatcher);
		this.progressDialog.setBounds(bounds.x + (bounds.width - widthDialog) / 2, bounds.y
				+ (bounds.height - heightDialog) / 2, widthDialog, heightDialog);
		this.progressDialog.setVisible(true);
	}

	/**
	 * Works like showProgressDialog for moving the collection: the previous dialog is disposed,
	 * and a new one is built and centred on the frame.
	 */
	public void showMoveCollectionDialog(final String text) {
		int widthDialog = 455;
		int heightDialog = 200;
		Rectangle bounds = this.getBounds();
		if (this.moveCollectionDialog != null) {
			this.moveCollectionDialog.dispose();
		}
		this.moveCollectionDialog = new MoveCollectionProgressDialog(this, widthDialog, heightDialog, text, this.clientTimer,
				null, TypeAnswerButton.OK, null, new DialogListener() {

					@Override
					public void clickButton3() {
					}

					@Override
					public void clickButton2() {
						MainView.this.moveCollectionDialog.setVisible(false);
					}

					@Override
					public void clickButton1() {
					}
				}, this.eventDispatcher);
		this.moveCollectionDialog.setBounds(bounds.x + (bounds.width - widthDialog) / 2, bounds.y
				+ (bounds.height - heightDialog) / 2, widthDialog, heightDialog);
		this.moveCollectionDialog.setVisible(true);
	}

	@Override
	public void showInformationDialog(final String title, final String message) {
		int widthFirst = 300;
		int heightFirst = 150;
		if (message.length() > 90) {
			heightFirst += ((message.length() - 90) / 33) * 24;
		}
		final int height = heightFirst;
		final int width = widthFirst;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final InformationDialog infoDialog = new InformationDialog(MainView.this, title, message, width, height);
				Rectangle bounds = MainView.this.getBounds();
				infoDialog.setBounds(bounds.x + (bounds.width - width) / 2, bounds.y + (bounds.height - height) / 2, width,
						height);
				infoDialog.setVisible(true);
			}
		});
	}

	@Override
	public void showMessageBrowser(final MessageModel message, final boolean showNext) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// An already showing browser only receives the new message; a hidden one is first
				// centred on the frame at 380 x 165 and then shown.
				if (MainView.this.messageBrowser.isShowing()) {
					MainView.this.messageBrowser.addMessges(message, showNext);
				} else {
					int width = 380;
					int height = 165;
					Rectangle bounds = MainView.this.getBounds();
					MainView.this.messageBrowser.setBounds(bounds.x + (bounds.width - width) / 2, bounds.y
							+ (bounds.height - height) / 2, width, height);
					MainView.this.messageBrowser.addMessges(message, showNext);
					MainView.this.messageBrowser.setVisible(true);
				}
			}
		});
	}

	@Override
	public void showLoginDialog(Model model) {
		// The login dialog is built on the first call and then reused, so it keeps the model
		// passed that first time.
		if (loginDialog == null) {
			this.loginDialog = new LoginDialog(this, 275, 235, eventDispatcher, PlatformProvider.getCurrentPlatform(), model);
		}
		this.loginDialog.setLocationRelativeTo(null);
		this.loginDialog.setVisible(true);
	}

	@Override
	public void showDownloadDialog(boolean needUpdate) {
		// OK opens the base URL from the resources and exits; the second choice exits when an
		// update is required and otherwise just hides the dialog.
		String msg = "Не удалось выполнить автоматическое обновление приложения. Сейчас будет открыт "
				+ "сайт проекта, чтобы Вы могли скачать новую версию приложения и установить ее вручную";
		TypeAnswerButton twoButton;
		if (needUpdate) {
			twoButton = TypeAnswerButton.EXIT;
		} else {
			twoButton = TypeAnswerButton.CANCEL;
		}
		final boolean needUpdateFinal = needUpdate;
		this.downloadDialog = new SimpleDialog(this, "Ошибка обновления", 400, 200, msg, "", null, TypeAnswerButton.OK, twoButton,
				new DialogListener() {
					@Override
					public void clickButton3() {
						if (needUpdateFinal) {
							System.exit(0);
						}
						MainView.this.downloadDialog.setVisible(false);
					}

					@Override
					public void clickButton2() {
						// If opening the URL throws, the error is logged and the application keeps
						// running with the dialog still open.
						Platform currentPlatform = PlatformProvider.getCurrentPlatform();
						try {
							ResourceManager resourceManager = currentPlatform.getResourceManager();
							currentPlatform.openUrl(resourceManager.getStringResource(ResourceEnum.BASE_URL));
							System.exit(0);
						} catch (Exception e) {
							log.warn("Exception opening download url ", e);
						}
					}

					@Override
					public void clickButton1() {
					}
				});
		this.downloadDialog.setLocationRelativeTo(null);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MainView.this.downloadDialog.setVisible(true);
			}
		});
	}

	@Override
	public synchronized void showChoiceTorrentFiles(final ChoceTorrentFilesParam param) {
		if (this.torrentFilesWindow == null) {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			int width = 500;
			int height = 500;
			this.torrentFilesWindow = new ChoiceFilesToDownload(this, width, height);
			this.torrentFilesWindow.setBounds((screenSize.width - width) / 2, (screenSize.height - height) / 2, width,
					height);
			this.torrentFilesWindow.setLocationRelativeTo(MainView.this);
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MainView.this.torrentFilesWindow.update(param);
				MainView.this.torrentFilesWindow.setVisible(true);
			}
		});
	}

	@Override
	public TrayIcon getTrayIcon() {
		return this.trayIcon;
	}

	public int getContentsViewLemit() {
		int mainWidth = new Double(getWidth() - 78).intValue();
		int width = ImageTypeEnum.COVER.getWidth();
		return mainWidth / (32 + width);
	}

	@Override
	public MainInfoPanel getMainInfoPanel() {
		return this.mainInfoPanel;
	}

	@Override
	public void showChoiceFilesForDisk(ChoseFilesForBurningParam param) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int width = 500;
		int height = 500;
		this.filesToDiskWindow = new ChoiceFilesForWriting(this, width, height, param, new DialogListener() {

			@Override
			public void clickButton3() {
			}

			@Override
			public void clickButton2() {

			}

			@Override
			public void clickButton1() {
				MultiValueHashMap<Long, File> selectedFiles = MainView.this.filesToDiskWindow.getSelectedFiles();
				long sizeSelected = MainView.this.filesToDiskWindow.getSizeOfSelectedFiles();
				MainView.this.eventDispatcher.fireEvent(new ChangeWrittenContent(this, param.getTorrents().keySet().iterator().next(), selectedFiles, sizeSelected));
				MainView.this.filesToDiskWindow.setVisible(false);
			}
		});
		this.filesToDiskWindow.setBounds((screenSize.width - width) / 2, (screenSize.height - height) / 2, width, height);
		this.filesToDiskWindow.setLocationRelativeTo(MainView.this);
		this.filesToDiskWindow.setVisible(true);
	}

	@Override
	public void showSimpleWaitingDialog(final boolean show) {
		if (show) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					if (MainView.this.simpleWaitingDialog == null) {
						MainView.this.simpleWaitingDialog = new SimpleWaiting(MainView.this.clientTimer);
					}
					MainView.this.simpleWaitingDialog.setVisible(show);

				}
			});
		} else {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					if (MainView.this.simpleWaitingDialog != null) {
						MainView.this.simpleWaitingDialog.setVisible(show);
					}
				}
			});
		}
	}

	@Override
	public void showSimpleWaitingDialog(final String text, final ActionListener listener) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (MainView.this.simpleWaitingDialog == null) {
					MainView.this.simpleWaitingDialog = new SimpleWaiting(MainView.this.clientTimer);
				}
				MainView.this.simpleWaitingDialog.setVisible(text, listener);
			}
		});
	}

	@Override
	public void updateCatalogButton(boolean b) {
		this.mainPanel.updateCatalogButton(b);
	}

	@Override
	public void addImageToScreenshotBrowser(final ImageModel image) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MainView.this.screenshootBrowser.addImage(image);
			}
		});
	}

	@Override
	public void chooseFileToPlay(final Long shareId, final List<String> videoFileNames, final List<String> selectedFileNames,
			final LinkedList<String> chosen) {
		SwingUtilities.invokeLater(new Runnable() {
			private ChoiceStringCheckBox choiceStringCheckBox;

			@Override
			public void run() {
				this.choiceStringCheckBox = new ChoiceStringCheckBox(MainView.this, videoFileNames, selectedFileNames, chosen,
						new DialogListener() {

							@Override
							public void clickButton3() {
								choiceStringCheckBox.setVisible(false);
							}

							@Override
							public void clickButton2() {
							}

							@Override
							public void clickButton1() {
								// Takes the first chosen name; if it matches an already selected
								// file (ignoring case), playback of that file is requested and the
								// dialog stays open. Otherwise a streaming URL is requested for
								// the whole choice, and the dialog is hidden.
								String selectedFile = chosen.get(0);
								if (!selectedFileNames.isEmpty()) {
									for (String name : selectedFileNames) {
										if (name.equalsIgnoreCase(selectedFile)) {
											MainView.this.eventDispatcher.fireEvent(new PlayChosenContentEvent(MainView.this, shareId,
													selectedFile));
											return;
										}
									}
									MainView.this.eventDispatcher.fireEvent(new RequestStreamingUrlEvent(MainView.this, shareId,
											chosen, videoFileNames));
									choiceStringCheckBox.setVisible(false);
								} else {
									choiceStringCheckBox.setVisible(false);
								}
							}
						});
				// The dialog's top-left corner is placed at the centre of the screen minus 35
				// pixels of height, so a 1920 x 1080 screen gives (960, 522).
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				int widthScreen = (int) screenSize.getWidth();
				int heightScreen = (int) screenSize.getHeight() - 35;
				this.choiceStringCheckBox.setBounds(widthScreen / 2, heightScreen / 2, this.choiceStringCheckBox.getWidth(),
						this.choiceStringCheckBox.getHeight());
				this.choiceStringCheckBox.setVisible(true);
			}
		});
	}

	@Override
	public void chooseContentSavingDirectory(final MiniAnthologyModel contentDetails) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Reuses the shared chooser in directory-only mode without the "all files" filter;
				// approving fires StartDownloadEvent with the selected directory, a null second
				// argument and 0.
				JFileChooser jFileChooser = FileChooser.getInstance();
				jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				jFileChooser.setAcceptAllFileFilterUsed(false);
				int returnVal = jFileChooser.showSaveDialog(jFileChooser);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File selectedDirectory = jFileChooser.getSelectedFile();
					MainView.this.eventDispatcher.fireEvent(new StartDownloadEvent(this, contentDetails, null, 0L, selectedDirectory));
				}
			}
		});
	}

	@Override
	public void chooseMainTabItem(final NewsButtons button, final boolean request) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				MainView.this.getMainInfoPanel().showPanel(button, request);
			}
		});
	}

	@Override
	public void choseShareItem(final CatalogModel catalogModel, final MiniAnthologyModel model, final String textButton) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (catalogModel.isOnline()) {
					if (MainView.this.contentFilesWindow == null) {
						MainView.this.contentFilesWindow = new ContentFilesWindow(MainView.this, textButton, catalogModel);
					}
					MainView.this.contentFilesWindow.init(catalogModel, MainView.this.screenshootBrowser);
					MainView.this.contentFilesWindow.updateFiles(model, textButton);
				} else {
					if (MainView.this.contentFilesWindowOffline == null) {
						MainView.this.contentFilesWindowOffline = new ContentFilesWindow(MainView.this, textButton, catalogModel);
					}
					MainView.this.contentFilesWindowOffline.init(catalogModel, MainView.this.screenshootBrowserOffline);
					MiniAnthologyModel miniAnthologyModelFiltered = catalogModel.getCurrentContentInfoFiltered(model);
					MainView.this.contentFilesWindowOffline.updateFiles(miniAnthologyModelFiltered, textButton);
				}
			}
		});
	}

	@Override
	public void choseShareItemFromNotification(final CatalogModel catalogModel, final MiniAnthologyModel model,
			final String textButton) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (MainView.this.contentFilesWindow == null) {
					MainView.this.contentFilesWindow = new ContentFilesWindow(MainView.this, textButton, catalogModel);
				}
				MainView.this.contentFilesWindow.initFromNotification(catalogModel, MainView.this.screenshootBrowser);
				MainView.this.contentFilesWindow.updateFiles(model, textButton);

			}
		});

	}

	/**
	 * Hides only the online files window; the offline one is left as it is.
	 */
	public void hideChoseShareItem() {
		if (this.contentFilesWindow != null) {
			this.contentFilesWindow.setVisible(false);
		}
	}

	@Override
	public void showQualityDialog(CatalogModel catalogModel, final PreferredInfoField filters, MouseEvent e,
			final ContentTypeEnum contentTypeEnum) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final CatalogModel catalogModel1 = catalogModel;
				if (MainView.this.buttonHorizDialog == null) {
					MainView.this.buttonHorizDialog = new ChoiceButtonHorizDialog(MainView.this, filters, e, new DialogListener() {
						@Override
						public void clickButton3() {
						}

						@Override
						public void clickButton2() {
							List<Long> selectedSet = MainView.this.buttonHorizDialog.getSelectedSet();
							MainView.this.eventDispatcher.fireEvent(new ClickQualityFilterEvent(this, catalogModel1, filters,
									selectedSet, MainView.this.buttonHorizDialog.isEnabledFilter()));
						}

						@Override
						public void clickButton1() {
							List<Long> selectedSet = MainView.this.buttonHorizDialog.getSelectedSet();
							MainView.this.eventDispatcher.fireEvent(new ClickQualityFilterEvent(this, catalogModel1, filters,
									selectedSet, MainView.this.buttonHorizDialog.isEnabledFilter()));
						}
					});
				} else {
					MainView.this.buttonHorizDialog.init(filters, e, new DialogListener() {
						@Override
						public void clickButton3() {
						}

						@Override
						public void clickButton2() {
							List<Long> selectedSet = MainView.this.buttonHorizDialog.getSelectedSet();
							MainView.this.eventDispatcher.fireEvent(new ClickQualityFilterEvent(this, catalogModel1, filters,
									selectedSet, MainView.this.buttonHorizDialog.isEnabledFilter()));
						}

						@Override
						public void clickButton1() {
							List<Long> selectedSet = MainView.this.buttonHorizDialog.getSelectedSet();
							MainView.this.eventDispatcher.fireEvent(new ClickQualityFilterEvent(this, catalogModel1, filters,
									selectedSet, MainView.this.buttonHorizDialog.isEnabledFilter()));
						}
					});
				}
				MainView.this.buttonHorizDialog.setVisible(true);
			}
		});
	}

	@Override
	public void showRestartDialog() {
		setApplicationLookAndFeel();
		NewSimpleDialog simpleDialog = new NewSimpleDialog(this, "Доступно обновление", 400, 180,
				"Для установки обновления необходима перезагрузка клиента", "", new TypeAnswerButton[] { TypeAnswerButton.OK }) {
			private static final long serialVersionUID = -6100729345337375506L;

			// Bound to the OK button through its annotation: starts the application again with
			// "--shouldWait" added to its command line and exits only if the new process started.
			@DialogButtonCallback(buttons = { TypeAnswerButton.OK })
			void startNewClientAndReboot() {
				String[] appPath = PlatformProvider.getCurrentPlatform().getApplicationPath();
				// For example, a path of ["java", "-jar", "app.jar"] becomes ["java", "-jar",
				// "app.jar", "--shouldWait"]; the logged line joins the parts without spaces.
				String[] commandLine = new String[appPath.length + 1];
				System.arraycopy(appPath, 0, commandLine, 0, appPath.length);
				commandLine[appPath.length] = "--shouldWait";
				StringBuilder sBuilder = new StringBuilder();
				for (String part : commandLine) {
					sBuilder.append(part);
				}
				log.info(sBuilder.toString());
				ProcessBuilder builder = new ProcessBuilder(commandLine);
				try {
					builder.start();
					System.exit(0);
				} catch (IOException e) {
					log.error("Can't start new process", e);
				}
			}
		};
		simpleDialog.setLocationRelativeTo(null);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				simpleDialog.setVisible(true);
			}
		});
	}

	@Override
	public void showNotificationWindow(final MiniAnthologyModel model, final NotificationSettings alertsSettings,
			final boolean newHit) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MainView.this.notificationWindow.showDetails(model, alertsSettings, newHit);
			}
		});
	}

	/**
	 * Watches every key event in the application: a release of the up or down arrow fires
	 * ClickArrowKeyEvent whose flag is true for down.
	 */
	private class MainViewKeyEventDispatcher implements KeyEventDispatcher {
		@Override
		public boolean dispatchKeyEvent(KeyEvent e) {
			if (((e.getKeyCode() == KeyEvent.VK_DOWN) || (e.getKeyCode() == KeyEvent.VK_UP))
					&& (e.getID() == KeyEvent.KEY_RELEASED)) {
				MainView.this.eventDispatcher.fireEvent(new ClickArrowKeyEvent(this, KeyEvent.VK_DOWN == e.getKeyCode()));
				MainView.log.debug("pressed: {}", KeyEvent.getKeyText(e.getKeyCode()));
			}
			// Returning false lets the key event continue to its focused component as usual.
			return false;
		}
	}

	@Override
	public void showAddSubscriptionWindow(ContentTypeEnum contentType, MiniAnthologyModel contentDetails, Model model) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (subscriptionAddDialog == null) {
					subscriptionAddDialog = new SubscriptionAddDialog(MainView.this, model, typeModel,
							PlatformProvider.getCurrentPlatform(), MainView.this.eventDispatcher);
				}
				subscriptionAddDialog.init(contentDetails);
				subscriptionAddDialog.setVisible(true);
			}
		});
	}

	@Override
	public void showEditSubscriptionWindow(ContentTypeEnum contentType, MiniAnthologyModel contentDetails, Model model,
			MultiValueHashMap<RelationshipType, Item> filtersValue) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (subscriptionEditDialog == null) {
					subscriptionEditDialog = new SubscriptionEditDialog(MainView.this, model, typeModel,
							PlatformProvider.getCurrentPlatform(), MainView.this.eventDispatcher);
				}
				subscriptionEditDialog.init(contentDetails, filtersValue);
				subscriptionEditDialog.setVisible(true);
			}
		});
	}

	@Override
	public void showQualityDialogForSubscriptions(final Window parent, final CatalogModel catalogModel,
			final AbstractInfoField field, final List<String> selectedValues, MouseEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (choiceQualitySubscriptionDialog == null) {
					choiceQualitySubscriptionDialog = new ChoiceButtonHorizDialog(parent, field, selectedValues, e,
							getSubscriptionQualityDialogListener(catalogModel));
				} else {
					choiceQualitySubscriptionDialog.init(field, selectedValues, e,
							getSubscriptionQualityDialogListener(catalogModel));
				}
				choiceQualitySubscriptionDialog.setAlwaysOnTop(true);
				choiceQualitySubscriptionDialog.setVisible(true);
			}
		});
	}

	/**
	 * Only the first button acts: it fires ClickQualitySubscriptionEvent with the dialog's current
	 * field and a copy of its selected values.
	 */
	private DialogListener getSubscriptionQualityDialogListener(final CatalogModel catalogModel) {
		return new DialogListener() {
			@Override
			public void clickButton3() {
			}

			@Override
			public void clickButton2() {
			}

			@Override
			public void clickButton1() {
				List<String> selectedSet = choiceQualitySubscriptionDialog.getSelectedValuesList();
				AbstractInfoField field = choiceQualitySubscriptionDialog.getField();
				ClickQualitySubscriptionEvent evt = new ClickQualitySubscriptionEvent(this, catalogModel, field,
						new ArrayList<String>(selectedSet));
				eventDispatcher.fireEvent(evt);

			}
		};
	}

	@Override
	public void showContentProblemDialog(final Long anthologyId, final Collection<Long> sharedIds) {
		if (contentProblemDialog != null) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				int width = 640;
				int height = 560;
				MainView.this.contentProblemDialog = new ContentProblemDialog(MainView.this, width, height,
						MainView.this.eventDispatcher, PlatformProvider.getCurrentPlatform(), new DialogListener() {
							@Override
							public void clickButton3() {
							}

							@Override
							public void clickButton2() {
							}

							@Override
							public void clickButton1() {
								MainView.this.contentProblemDialog.setVisible(false);
								MainView.this.contentProblemDialog = null;
							}
						}, anthologyId, sharedIds, MainView.this.model);
				MainView.this.contentProblemDialog.setBounds((screenSize.width - width) / 2,
						(screenSize.height - height) / 2, width, height);
				MainView.this.contentProblemDialog.setVisible(true);
			}
		});
	}

	public Model getModel() {
		return this.model;
	}

	public void showMessageNotificationWindow() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MainView.this.messageNotificationWindow.showWindow();
			}
		});

	}

	@Override
	public synchronized void showChoiceFilesToPlayCheckBox(final JComponent parent, final List<ChoiseFile> videoFileNames) {
		if (this.choiceStringCheckBox == null) {
			this.choiceStringCheckBox = new SelectFilesToPlayDialog();
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MainView.this.choiceStringCheckBox.update(parent, videoFileNames);
				MainView.this.choiceStringCheckBox.setVisible(true);
			}
		});
	}

	/**
	 * Shares the instance monitor with closeWaitIndicator. The dialog is created, updated and shown
	 * later on the event thread. A title or text from a later call replaces the earlier one through
	 * update().
	 */
	private synchronized void showWaitIndicator(final String title, final String text) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// built here: built under this monitor off the event thread, it deadlocked with
				// the event thread's Frame.getState (AWT tree lock against the frame's monitor)
				if (waitDialog == null) {
					// The title and text also pass to the constructor, and update() applies them
					// again on every call.
					waitDialog = new WaitDialog(MainView.this, 320, 160, title, text);
				}
				waitDialog.update(title, text);
				waitDialog.setVisible(true);
			}
		});

	}

	/**
	 * Closes the dialog on the event thread under the frame's monitor, so this never runs at the
	 * same time as a synchronized showWaitIndicator call on another thread.
	 */
	public void closeWaitIndicator() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				synchronized (MainView.this) {
					if (waitDialog != null) {
						waitDialog.close();
						waitDialog = null;
					}
				}
			}
		});
	}

	/**
	 * The player choice opens over the topmost modal dialog when the dialog manager has one,
	 * otherwise over the frame, so it is not hidden behind an open modal dialog.
	 */
	public void showPlayerSelectDialog(final String url) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ModalDialogManager dialogManager = AplicationContextHolder.getBean(ModalDialogManager.class);
				AbstractDialog topComponent = dialogManager.getTopComponent();
				PlayerSelectDialog dialog = null;
				if (topComponent != null) {
					dialog = new PlayerSelectDialog(topComponent, url);
				} else {
					dialog = new PlayerSelectDialog(MainView.this, url);
				}
				dialog.setVisible(true);
			}
		});

	}

	public void showDeleteFileDialog(final Long shareId, final MiniAnthologyModel miniAnthologyModel,
			final Torrent.TorrentFile torrentFile) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				DeleteFileDialog dialog = new DeleteFileDialog(MainView.this, shareId, miniAnthologyModel, torrentFile);
				dialog.setVisible(true);
			}
		});

	}

	/**
	 * Uses the same parent rule as showPlayerSelectDialog, through the injected dialog manager,
	 * and replaces the stored player on each call.
	 */
	public void showAdvertisingPlayer(final AdvertisingCallback advertisingCallback, final VastInfo vastInfo) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				AbstractDialog topComponent = modalDialogManager.getTopComponent();
				if (topComponent != null) {
					advertisingPlayer = new AdvertisingPlayer(topComponent, advertisingCallback);
				} else {
					advertisingPlayer = new AdvertisingPlayer(MainView.this, advertisingCallback);
				}
				advertisingPlayer.setParam(vastInfo);
				advertisingPlayer.setVisible(true);
			}
		});
	}

	/**
	 * Ignored while a profile dialog is visible; a null parent falls back to the frame, and the
	 * dialog goes at the given screen point only when both coordinates are present, otherwise it
	 * is centred on the frame.
	 */
	public void showUserProfileDialog(final Window parent, final RegistrationDialog dialog, final Integer xOnScreen,
			final Integer yOnScreen, final DtoUserProfile dto) {
		if ((userProfileDialog != null) && (userProfileDialog.isVisible())) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int width = 450;
				int height = 650;
				userProfileDialog = new UserProfileDialog(parent == null ? MainView.this : parent, dialog, width, height,
						dto);

				if ((xOnScreen != null) && (yOnScreen != null)) {
					userProfileDialog.setBounds(xOnScreen, yOnScreen, width, height);
				} else {
					userProfileDialog.setLocationRelativeTo(MainView.this);
				}
				userProfileDialog.setVisible(true);

			}
		});
	}

	private void showAdvertisingPopup(final ClientAdsProvider clientAdsProvider) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// A visible earlier popup is closed before the new one replaces it, so only one
				// stays open.
				if ((popup != null) && (popup.isVisible())) {
					popup.close();
				}
				popup = new AdvertisingPopup(MainView.this, clientAdsProvider);
				popup.setVisible(true);
				popup.open();
			}
		});
	}

	@Override
	public void bringToFront() {
		// Clears only the iconified bit, so ICONIFIED | MAXIMIZED_BOTH (1 | 6 = 7) becomes 6 and
		// the frame comes back maximized.
		this.setVisible(true);
		int state = this.getExtendedState();
		state = state & ~Frame.ICONIFIED;
		this.setExtendedState(state);
		// Setting always-on-top for a moment raises the window above others; it is turned off
		// again after the focus request.
		this.setAlwaysOnTop(true);
		this.toFront();
		this.requestFocus();
		this.setAlwaysOnTop(false);

	}
}
