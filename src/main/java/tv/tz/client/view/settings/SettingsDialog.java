/*
 * Shows a settings window with a category menu on the left and one settings page at a time on the
 * right, in a vertically scrolling panel. Every page switch goes through selectType. It records
 * currentType, highlights the menu entry, empties descriptionPanel and adds the page for that
 * type. Most pages are built on first use, kept in fields, and refreshed on later visits.
 * Listeners on the EventDispatcher call selectType again when the user signs in or subscriptions
 * change while the window is visible. Closing the window, by button, Esc or the window frame,
 * reports to the DialogListener through clickButton1.
 */
package tv.tz.client.view.settings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.user.settings.NotificationSettings;
import tv.tz.client.MainView;
import tv.tz.client.PlatformProvider;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.SendUserStatisticsEvent;
import tv.tz.client.event.UserEnteredEvent;
import tv.tz.client.event.subscription.SubscriptionListChangedEvent;
import tv.tz.client.event.subscription.UpdateCurrentSettingsButtonEvent;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.Model;
import tv.tz.client.model.ModelForWritingToDisk;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.modelstorage.helper.NotificationPropertyHelper;
import tv.tz.client.view.AbstractDialog;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.NeedAuthorizPanel;
import tv.tz.client.view.settings.player.PlayerPage;

public class SettingsDialog extends AbstractDialog {
	private static final long serialVersionUID = -7355664320722331651L;
	private static final Logger log = LoggerFactory.getLogger(SettingsDialog.class);
	private EventDispatcher eventDispatcher;
	private DialogListener listener;
	private MainView mainView;
	private Model mainModel;
	/**
	 * Last type passed to selectType. The event listeners and setVisibleCurrentButton redraw the
	 * right panel from it. The constructor sets it to PROFILE.
	 */
	private SettingsButtons currentType;
	/**
	 * Each page field stays null until its type is first selected. After that the same instance is
	 * re-added on every visit, so edits on a page persist while the user switches categories.
	 */
	private ChangeCollectionPage changeCollectionPage;
	private ChangePasswordPage changePasswordPage;
	private ParentsControlPage parentsControlPage;
	private SpeedSettingsPage speedSettingsPage;
	private UpnpPage upnpPage;
	private NeedAuthorizPanel needAuthorizPanel;
	private ProfilePage profilePage;
	private DownloadsPage downloadsPage;
	private WriteToDiskPage diskPage;
	private AutostartPage autostartPage;
	private PlayerPage playerPage;
	private JPanel descriptionPanel;
	private JScrollPane scrollPane;
	private MenuPanel menuPanel;
	private JPanel panel;
	private ClientPropertiesStorage propertiesStorage;
	private ModelForWritingToDisk modelToDisk;
	/**
	 * Held for the player page, which receives it cast to String, so any other type would throw
	 * ClassCastException. A menu click resets it to null, so a value reaches the page only through
	 * setUserDate followed by a direct selectType call.
	 */
	private Object userData;

	public DialogListener getListener() {
		return listener;
	}

	public SettingsDialog(MainView mainFrame, ClientPropertiesStorage propertiesStorage, Model model, ModelForWritingToDisk modelToDisk,
			EventDispatcher eventDispatcher, DialogListener dialogListener) {
		super(mainFrame, "Настройки", 740, 430, true, PlatformProvider.getCurrentPlatform());
		this.propertiesStorage = propertiesStorage;
		this.modelToDisk = modelToDisk;
		this.listener = dialogListener;
		this.eventDispatcher = eventDispatcher;
		this.mainView = mainFrame;
		this.mainModel = model;
		// Centres the dialog on screen. For a 1920x1080 screen and the 740x430 size, the origin is
		// (590, 325).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int width = this.getWidth();
		int height = this.getHeight();
		setBounds((screenSize.width - width) / 2, (screenSize.height - height) / 2, width, height);
		// Categories the current platform hides are handed to MenuPanel, which receives this list
		// when it is built.
		List<SettingsButtons> unvisibleButtons = PlatformProvider.getCurrentPlatform().getUnvisibleSettingsButtons();
		menuPanel = new MenuPanel(unvisibleButtons) {
			private static final long serialVersionUID = 7642604165618574617L;

			@Override
			protected void onTypeSelect(SettingsButtons buttonEnum) {
				// Clears userData first so a menu click never hands a stale value to the player
				// page.
				setUserDate(null);
				selectType(buttonEnum);
			}
		};
		descriptionPanel = new JPanel();
		descriptionPanel.setLayout(new GridBagLayout());
		// Must run after descriptionPanel exists, because selectType clears it and adds to it. It
		// also needs menuPanel, which it highlights.
		selectType(SettingsButtons.PROFILE);
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		// The menu sits in column 0 with weight 0, stretched vertically only. The scroll pane in
		// column 1 has weight 1 in both directions, so it takes all extra space when the window
		// grows.
		panel.add(menuPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.VERTICAL, new Insets(3, 1,
				0, 0), 0, 0));
		scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setName("ScrollBar.White");
		scrollPane.setViewportView(descriptionPanel);
		// Scrolls 16 pixels per wheel notch or arrow click.
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		panel.add(scrollPane, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(3, 0, 2, 2),
				0, 0));
		setRestPanel(panel);
		// The close button and Esc first push the parental-control page's values through
		// updateParameters. Closing from the window frame only calls clickButton1.
		getCloseButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateParentalControlPage();
				listener.clickButton1();
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				listener.clickButton1();
			}
		});
		registerListener();
	}

	private void registerListener() {
		eventDispatcher.addListener(UserEnteredEvent.class, new AppEventViewListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				// Reacts only while the window is visible. Re-selecting rebuilds the page for the
				// new login state: PROFILE, for example, switches from the sign-in prompt to the
				// profile page. The collection page is left untouched on sign-in.
				if (SettingsDialog.this.isVisible()) {
					if (SettingsButtons.COLLECTION != currentType) {
						selectType(currentType);
					}
				}
			}
		});
		eventDispatcher.addListener(SubscriptionListChangedEvent.class, new AppEventViewListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				// Redraws only when the subscriptions category is the one on screen.
				if (SettingsDialog.this.isVisible() && SettingsButtons.SUBSCRIPTIONS == currentType) {
					selectType(SettingsButtons.SUBSCRIPTIONS);
				}
			}
		});
		eventDispatcher.addListener(UpdateCurrentSettingsButtonEvent.class, new AppEventViewListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				// Refreshes the menu highlight for the current category, whether the window is
				// visible or not.
				menuPanel.update(currentType);
			}
		});
	}

	private void updateParentalControlPage() {
		// Does nothing until the parental-control page has been opened at least once.
		if (parentsControlPage != null) {
			parentsControlPage.updateParameters();
		}
	}

	@Override
	protected void actionEscButton() {
		updateParentalControlPage();
		listener.clickButton1();
	}

	/**
	 * Public entry point for switching pages. After removeAll, each branch adds exactly one
	 * component at grid cell (0,0), so only one page is ever shown. A type with no case leaves the
	 * panel empty.
	 */
	public void selectType(SettingsButtons typeEnum) {
		currentType = typeEnum;
		menuPanel.update(typeEnum);
		descriptionPanel.removeAll();
		switch (typeEnum) {
		case PROFILE:
			// Without a login, PROFILE and CHANGE_PASSWORD show the shared sign-in prompt with a
			// different label instead of their page. A signed-in profile view fires
			// SendUserStatisticsEvent every time it is shown.
			if (mainModel.getLogin() == null) {
				enterPage("Чтобы посмотреть профиль,");
			} else {
				eventDispatcher.fireEvent(new SendUserStatisticsEvent(this));
				profilePage();
			}
			break;
		case DOWNLOADS:
			downloadsPage();
			break;
		case NOTIFICATION:
			notificationPage();
			break;
		case COLLECTION:
			collectionPage();
			break;
		case PARENTAL_CONTROL:
			parentsControlPage();
			break;
		case CHANGE_PASSWORD:
			if (mainModel.getLogin() == null) {
				enterPage("Чтобы изменить пароль,");
			} else {
				changePasswordPage();
			}
			break;
		case UPNP_SERVER:
			upnpPage();
			break;
		case WRITE_TO_DISK:
			writeToDiskPage();
			break;
		case AUTO_START:
			autostartPage();
			break;
		case PLAYERS:
			playerPage();
			break;
		default:
			break;
		}
		// The components are swapped while the window may already be on screen, so layout and
		// painting must be redone.
		this.validate();
		this.repaint();

	}

	/**
	 * Same pattern as most pages: build on the first call, otherwise call the page's refresh
	 * method, then re-add it to the freshly cleared panel.
	 */
	private void writeToDiskPage() {
		if (diskPage == null) {
			diskPage = new WriteToDiskPage(this, modelToDisk, propertiesStorage, eventDispatcher);
		} else {
			diskPage.update();
		}
		descriptionPanel.add(diskPage, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(
				1, 0, 1, 1), 0, 0));
	}

	/**
	 * The UPnP page is never refreshed, so it keeps the on/off state read from storage when it was
	 * first built.
	 */
	private void upnpPage() {
		if (upnpPage == null) {
			upnpPage = new UpnpPage(this, propertiesStorage, eventDispatcher);
		}
		descriptionPanel.add(upnpPage, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(1, 0, 1, 1), 0, 0));
	}

	private void changePasswordPage() {
		if (changePasswordPage == null) {
			changePasswordPage = new ChangePasswordPage(eventDispatcher);
		} else {
			changePasswordPage.update();
		}
		descriptionPanel.add(changePasswordPage, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.BOTH, new Insets(1, 0, 1, 1), 0, 0));
	}

	private void speedSettingsPage() {
		if (speedSettingsPage == null) {
			speedSettingsPage = new SpeedSettingsPage();
		}
		descriptionPanel.add(speedSettingsPage, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.BOTH, new Insets(1, 0, 1, 1), 0, 0));
	}

	private void parentsControlPage() {
		if (parentsControlPage == null) {
			parentsControlPage = new ParentsControlPage(this, mainModel, eventDispatcher);
		}
		descriptionPanel.add(parentsControlPage, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(1, 0, 1, 1), 0, 0));
	}

	private void profilePage() {
		if (profilePage == null) {
			profilePage = new ProfilePage(mainModel, eventDispatcher);
		} else {
			profilePage.updateUserData();
		}
		descriptionPanel.add(profilePage, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(1, 0, 1, 1), 0, 0));
	}

	private void downloadsPage() {
		if (downloadsPage == null) {
			downloadsPage = new DownloadsPage(this, propertiesStorage, eventDispatcher, listener);
		} else {
			downloadsPage.update();
		}
		descriptionPanel.add(downloadsPage, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(1, 0, 1, 1), 0, 0));
	}

	private void collectionPage() {
		if (changeCollectionPage == null) {
			changeCollectionPage = new ChangeCollectionPage(mainView, propertiesStorage, eventDispatcher, listener);
		} else {
			changeCollectionPage.updatePage();
		}
		descriptionPanel.add(changeCollectionPage, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(1, 0, 1, 1), 0, 0));
	}

	/**
	 * One sign-in panel is shared by the pages that need a login; only its label text changes. It
	 * gets weighty 0.2 and a 10-pixel top inset rather than the weight 1 of the other pages.
	 */
	private void enterPage(String textLabel) {
		if (needAuthorizPanel == null) {
			needAuthorizPanel = new NeedAuthorizPanel(mainView, eventDispatcher, mainModel, textLabel);
		} else {
			needAuthorizPanel.setLabelText(textLabel);
		}
		descriptionPanel.add(needAuthorizPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0.2, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(10, 0, 1, 1), 0, 0));
	}

	private void autostartPage() {
		if (autostartPage == null) {
			autostartPage = new AutostartPage(this, propertiesStorage, eventDispatcher);
		}
		descriptionPanel.add(autostartPage, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(1, 0, 1, 1), 0, 0));
	}

	/**
	 * Redraws the current category, rebuilding or refreshing its page.
	 */
	public void setVisibleCurrentButton() {
		selectType(currentType);
	}

	/**
	 * The notification page is not cached. Each visit builds a new one from the stored
	 * NOTIFICATION property, with NotificationSettings.getDefaultValue() passed to buildSettings
	 * as the fallback.
	 */
	private void notificationPage() {
		String property = propertiesStorage.getProperty(ClientPropertyEnum.NOTIFICATION);
		NotificationSettings settings = NotificationPropertyHelper.buildSettings(property, NotificationSettings.getDefaultValue());
		NotificationPage notificationPage = new NotificationPage(this, settings, eventDispatcher, listener);
		descriptionPanel.add(notificationPage, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(1, 0, 1, 1), 0, 0));
	}

	private void playerPage() {
		if (playerPage == null) {
			playerPage = new PlayerPage(listener);
		}
		// Runs on every visit, including the first, so the page always reflects the latest
		// userData, possibly null.
		playerPage.update((String) userData);
		descriptionPanel.add(playerPage, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(1, 0, 1, 1), 0, 0));
	}

	public void setUserDate(Object userData) {
		this.userData = userData;

	}

}
