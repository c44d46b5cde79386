/*
 * Shows a small non-modal popup in the bottom-right corner of the screen. It presents one catalog
 * item: its cover, two header lines, a year/country line, a duration/rating line, the genre,
 * optional quality info and action buttons. showDetails is the entry point: it sets the title and
 * icon, clears and rebuilds the main panel through setPanels, and adds click listeners to the
 * non-button components. It then shows the window and may start a one-shot auto-hide timer.
 * setPanels stores the current MiniAnthologyModel and content type in fields, and every button and
 * click listener reads them when it fires. init must run once the injected fields are set, so that
 * the subscribe button's text follows model changes.
 */
package tv.tz.client.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrBuilder;
import org.springframework.context.annotation.Scope;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.ImageModel;
import tv.tz.catalog.user.settings.NotificationSettings;
import tv.tz.client.MainView;
import tv.tz.client.PlatformProvider;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.ModelChangeEvent;
import tv.tz.client.event.OpenSettingsDialog;
import tv.tz.client.event.OpenSubscriptionDialogEvent;
import tv.tz.client.event.PlayContentFromNotificationsEvent;
import tv.tz.client.event.catalog.CatalogOpenContent;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.Model;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.view.catalog.QualityInfoPanel;
import tv.tz.client.view.settings.SettingsButtons;
import tv.tz.tools.AnthologyTools;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.helper.ImagesPropertyHelper;
import tv.tzf.anthology.model.RelationshipModel;

/**
 * Prototype scope gives each lookup a fresh window. Injected fields are still null while the
 * constructor runs, so the constructor only builds plain Swing state.
 */
@Named
@Scope("prototype")
public class AnthologyNotificationWindow extends AbstractDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Set by setPanels on each showDetails call. Listeners read this field when they fire, not
	 * when they are created, so they always act on the item shown last.
	 */
	protected MiniAnthologyModel miniAnthologyModel;
	/**
	 * Derived in setPanels before addActionPanel runs, because addActionPanel and the subscribe
	 * listener both depend on it.
	 */
	protected ContentTypeEnum contentType;
	/**
	 * Stored by showDetails. setTimerAutoClose reads it, so that method needs showDetails to have
	 * run first.
	 */
	protected NotificationSettings alertsSettings;
	protected Font buttonFont;
	protected Font parameterFont;
	protected Font genreFont;
	/**
	 * Holds only the latest auto-close timer, so a new one can stop the old one.
	 */
	protected Timer timer;
	protected JPanel main;
	/**
	 * Replaced on every addActionPanel call and null until the first setPanels call, which is why
	 * the model-change listener checks it.
	 */
	private MyButton subscribeButton;

	@Inject
	protected MainView mainView;
	@Inject
	protected Model model;
	@Inject
	protected EventDispatcher eventDispatcher;
	@Inject
	protected ClientPropertiesStorage propertiesStorage;
	@Inject
	protected DownloadsModel downloadsModel;

	/**
	 * Minimum window height. It is static and not final, so its value is shared by all instances.
	 */
	protected static int HEIGHT = 230;

	public AnthologyNotificationWindow()
	{
		super("Новый хит!", 460, HEIGHT, true, PlatformProvider.getCurrentPlatform());
		getNameDialog().setFont(HelvFont.MEDIUM.getFont(14));
		getNameDialog().setName("Label.TitleDialogWithIcon");
		setModal(false);
		// Closing only hides the window. The instance keeps its listeners and can be shown again
		// through showDetails.
		getCloseButton().addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				closeAction();
			}
		});
		buttonFont = HelvFont.LIGHT.getFont(12);
		parameterFont = HelvFont.NORMAL.getFont(12);
		genreFont = HelvFont.MEDIUM.getFont(13);
		// Created once and set as the rest panel. Later calls clear and refill it rather than
		// replacing it.
		main = new JPanel();
		main.setLayout(new GridBagLayout());
		setRestPanel(main);
	}

	/**
	 * Needs the injected eventDispatcher, so it must be called after injection. Each call
	 * registers one more listener.
	 */
	public void init()
	{
		// On any model change, the button text is recomputed, for example after login or a
		// subscription change. getSubscribeButtonText can read miniAnthologyModel safely here,
		// because subscribeButton is only non-null after setPanels has set that field.
		eventDispatcher.addListener(ModelChangeEvent.class, new AppEventListener()
		{
			@Override
			public void handleAppEvent(AppEvent appEvent)
			{
				if (subscribeButton != null)
				{
					subscribeButton.setText(getSubscribeButtonText());
				}
			}
		});
	}

	/**
	 * Expects main to be empty, as showDetails ensures. Components are added to main and eastPanel
	 * in fixed grid rows.
	 */
	protected void setPanels(MiniAnthologyModel miniAnthologyModel)
	{
		this.miniAnthologyModel = miniAnthologyModel;

		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		final Rectangle winSize = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Treats the height difference between the full screen and the usable window bounds as a
		// bottom task bar. For example, 1080 minus 1040 gives 40. A side task bar gives 0.
		final int taskBarHeight = screenSize.height - winSize.height;
		Collection<Item> shares = miniAnthologyModel.getItems().getByType(ItemTypeEnum.SHARE.getId());
		Item anthology = miniAnthologyModel.getAnthology();
		RelationshipModel relationshipModel = miniAnthologyModel.getRelationships();
		ItemProperty typeProperty = anthology.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
		// The stored integer is used as an enum ordinal. A missing property or an out-of-range
		// value throws here.
		contentType = ContentTypeEnum.values()[typeProperty.getIntegerValue()];

		ImageIcon imageCover = getImageCover(miniAnthologyModel, anthology);
		JLabel bigPicture = new JLabel();
		bigPicture.setIcon(imageCover);
		Dimension d = new Dimension(imageCover.getIconWidth(), imageCover.getIconHeight());
		bigPicture.setPreferredSize(d);
		bigPicture.setSize(d);
		bigPicture.setMinimumSize(d);

		// The window height is the cover height plus 50, but at least HEIGHT. A cover 185 pixels
		// tall gives 235, while a cover 150 pixels tall gives 230.
		int newHeight = imageCover.getIconHeight() + 50;
		if (newHeight > HEIGHT)
		{
			d = new Dimension(getWidth(), newHeight);
		} else
		{
			d = new Dimension(getWidth(), HEIGHT);
		}
		// Setting the same value for the current, minimum, maximum and preferred sizes pins the
		// window so pack cannot grow or shrink it.
		setSize(d);
		setMaximumSize(d);
		setMinimumSize(d);
		setPreferredSize(d);
		pack();
		validate();
		repaint();
		// Anchors the window to the bottom-right corner above the task bar. For a 1920x1080
		// screen, a 460x235 window and a 40-pixel bar, the window lands at x 1460 and y 805.
		setBounds(screenSize.width - getWidth(), screenSize.height - getHeight() - taskBarHeight, getWidth(), getHeight());

		// Index 0 and index 1 are both read below, so the returned list needs at least two
		// entries.
		List<String> headers = AnthologyTools.getHeaders(contentType, relationshipModel, anthology);
		JTextArea textHeaderRu = new JTextArea();
		textHeaderRu.setName("TextArea.Header");
		textHeaderRu.setFont(HelvFont.MEDIUM.getFont(18));
		textHeaderRu.setEnabled(false);
		// A first header longer than 22 characters is cut to its first 22 plus "...". The full
		// text goes to the tooltip. The list element itself is replaced.
		if (headers.get(0).length() > 22)
		{
			textHeaderRu.setToolTipText(headers.get(0));
			headers.set(0, headers.get(0).substring(0, 22) + "...");
		}
		textHeaderRu.setText(headers.get(0));
		textHeaderRu.setWrapStyleWord(true);
		// Wrapping is off, so the header stays on one line inside its 22-pixel-high area.
		textHeaderRu.setLineWrap(false);
		d = new Dimension(120, 22);
		textHeaderRu.setPreferredSize(d);
		textHeaderRu.setMinimumSize(d);

		JTextArea textHeaderEn = new JTextArea();
		textHeaderEn.setName("TextArea.Header");
		textHeaderEn.setFont(HelvFont.LIGHT.getFont(12));
		textHeaderEn.setEnabled(false);
		textHeaderEn.setText(headers.get(1));
		d = new Dimension(20, 14);
		textHeaderEn.setPreferredSize(d);
		textHeaderEn.setMinimumSize(d);

		JLabel genreLabel = new JLabel();
		genreLabel.setFont(genreFont);
		genreLabel.setPreferredSize(new Dimension(10, 15));
		String genreStr = AnthologyTools.getGenre(relationshipModel, anthology, contentType);
		// A genre longer than 35 characters is cut to 35 without an ellipsis. The full text is
		// kept in the tooltip.
		if (genreStr.length() > 35)
		{
			genreLabel.setToolTipText(genreStr);
			genreStr = genreStr.substring(0, 35);
		}
		genreLabel.setText(genreStr);

		String sDuration = "";
		StringBuilder sDurationAndAge = new StringBuilder();
		// Duration is read from the anthology only when the first share exists and is non-null.
		// Otherwise it stays empty.
		if (shares != null && !shares.isEmpty())
		{
			Item item = shares.iterator().next();
			if (item != null)
			{
				sDuration = AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.DURATION);
			}
		}
		// Duration is cut to 15 characters plus "...". The full value becomes the label's tooltip
		// below.
		if (sDuration.length() > 15)
		{
			sDurationAndAge.append(sDuration.substring(0, 15)).append("...");
		} else
		{
			sDurationAndAge.append(sDuration);
		}
		// Prefers RF_AGE_RATING and falls back to MPAA_RATING when the first is empty.
		String ageRating = AnthologyTools.getProperty(relationshipModel, RelationshipTypeEnum.RF_AGE_RATING, anthology.getId());
		if (ageRating.isEmpty())
		{
			ageRating = AnthologyTools.getProperty(relationshipModel, RelationshipTypeEnum.MPAA_RATING, anthology.getId());
		}

		JLabel durationLabel = new JLabel();
		// The clock icon depends only on the duration text, so a rating-only label shows no icon.
		if (!sDurationAndAge.toString().isEmpty())
		{
			durationLabel.setIcon(new ImageIcon(FirstView.loadImage("duration.png")));
		}
		// The comma appears only when both parts exist. For example, duration "90 min" and rating
		// "16+" give "90 min, 16+".
		if (!sDurationAndAge.toString().isEmpty() && !ageRating.isEmpty())
		{
			sDurationAndAge.append(", ");
		}
		sDurationAndAge.append(ageRating);
		durationLabel.setFont(HelvFont.NORMAL.getFont(12));
		durationLabel.setText(sDurationAndAge.toString());
		if (sDuration.length() > 15)
		{
			durationLabel.setToolTipText(sDuration);
		}
		JPanel panel = new JPanel();
		d = new Dimension(10, 17);
		panel.setPreferredSize(d);
		panel.setSize(d);
		panel.setMinimumSize(d);
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		// Builds the year line. YEAR is used, or SEASON_YEAR when YEAR is empty, then month, then
		// the issue in parentheses, all comma-separated. For example, a year, a month and issue 7
		// give "year, month, (7)".
		StringBuilder sb = new StringBuilder(AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.YEAR));
		if (sb.toString().isEmpty())
		{
			sb.append(AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.SEASON_YEAR));
		}
		final String month = AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.MONTH);
		if (StringUtils.isNotBlank(month))
		{
			if (!sb.toString().isEmpty())
			{
				sb.append(", ");
			}
			sb.append(month);
		}
		final String issue = AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.ISSUE_NUMBER);
		if (StringUtils.isNotBlank(issue))
		{
			if (!sb.toString().isEmpty())
			{
				sb.append(", ");
			}
			sb.append("(").append(issue).append(")");
		}

		List<String> country = AnthologyTools.getProperties(relationshipModel, RelationshipTypeEnum.COUNTRY.getType(), anthology);
		// The trailing comma is appended before lengthYear is measured, so lengthYear is non-zero
		// whenever any year, month or issue text precedes the countries.
		if (!sb.toString().isEmpty() && !country.isEmpty())
		{
			sb.append(", ");
		}
		int lengthYear = sb.toString().length();
		int sizeCountry = country.size();
		boolean allCountries = true;
		// With preceding text, only the first of two or more countries is shown, followed by
		// "...". Without it, up to two countries are shown, with "..." only when more than two
		// exist. For example, countries A, B, C with no year give "A, B...". A single country is
		// appended as it is.
		if (sizeCountry > 0)
		{
			if (sizeCountry >= 2)
			{
				if (lengthYear != 0)
				{
					sb.append(country.get(0)).append("...");
					allCountries = false;
				} else
				{
					sb.append(country.get(0)).append(", ").append(country.get(1));
					if (sizeCountry > 2)
					{
						sb.append("...");
						allCountries = false;
					}
				}
			} else
			{
				if (sizeCountry >= 1)
				{
					sb.append(country.get(0));
					if (sizeCountry > 1)
					{
						sb.append("...");
						allCountries = false;
					}
				}
			}
		}

		JLabel yearLabel = new JLabel();
		yearLabel.setFont(HelvFont.NORMAL.getFont(12));
		yearLabel.setText(sb.toString());
		// When countries were cut, the tooltip lists all of them, for example "A, B, C".
		if (!allCountries)
		{
			StrBuilder strBuilder = new StrBuilder();
			for (String c : country)
			{
				if (!strBuilder.toString().isEmpty())
				{
					strBuilder.append(", ");
				}
				strBuilder.append(c);
			}
			yearLabel.setToolTipText(strBuilder.toString());
		}

		// The year line and the nested duration panel share one row, with a 10-pixel gap before
		// the duration.
		panel.add(yearLabel);
		JPanel panel2 = new JPanel();
		panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		panel2.add(durationLabel);
		panel.add(panel2);

		// The cover sits in column 0 and the text column sits in column 1 of the same row.
		main.add(bigPicture, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets (4, 1, 1, 0), 0, 0));
		JPanel eastPanel = new JPanel();
		eastPanel.setLayout(new GridBagLayout());
		// The text column gets whatever is left after the cover, using the window size from after
		// pack. A 460-wide window with a 130-wide cover leaves 300.
		d = new Dimension(getWidth() - imageCover.getIconWidth() - 30, getHeight() - 55);
		eastPanel.setPreferredSize(d);
		eastPanel.setSize(d);
		eastPanel.setMinimumSize(d);
		// Fixed rows 0 to 3 hold the first header, the second header, the year/duration row and
		// the genre.
		eastPanel.add(textHeaderRu, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets (0, 0, 2, 0), 0, 0));
		eastPanel.add(textHeaderEn, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets (1, 0, 1, 0), 0, 0));
		eastPanel.add(panel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets (2, 0, 0, 0), 0, 0));
		eastPanel.add(genreLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets (1, 0, 3, 0), 0, 0));
		main.add(eastPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (2, 10, 0, 2), 0, 0));

		List<RelationshipTypeEnum> relations = AnthologyTools.getListWithPic(contentType, false);
		// Rows from 4 onward are assigned dynamically. When a quality panel is added, the action
		// buttons, the settings row and the trailing empty label each move down one row.
		int x = 4;
		if (relations != null)
		{
			QualityInfoPanel qual = new QualityInfoPanel(contentType, anthology, relationshipModel, shares, new Dimension (120, 30));
			qual.init(relations, null, null);
			eastPanel.add(qual, new GridBagConstraints(0, x, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets (5, 0, 0, 0), 0, 0));
			x++;
		}
		eastPanel.add(addActionPanel(), new GridBagConstraints(0, x, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets (10, 0, 0, 0), 0, 0));
		x++;
		JPanel noAdv = createDontShowAnymorePanel();
		eastPanel.add(noAdv, new GridBagConstraints(0, x, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets (2, 0, 0, 2), 0, 0));
		eastPanel.add(new JLabel(), new GridBagConstraints(0, x+1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets (2, 0, 0, 8), 5, 5));
	}

	/**
	 * Follows the COVERS property to its large-cover image id, then looks up the image bytes in
	 * the model's image map. If any step yields nothing, it falls back to the bundled placeholder
	 * cover.
	 */
	private ImageIcon getImageCover(MiniAnthologyModel miniAnthologyModel, Item anthology)
	{
		ImageIcon imageCover = null;
		ItemProperty prop = anthology.getProperty(ItemPropertyTypeEnum.COVERS.getId());
		if (prop != null)
		{
			String covers = prop.getValue();
			if (covers != null && !covers.isEmpty())
			{
				Long imgId = ImagesPropertyHelper.getLargeCover(covers);
				if (imgId != null)
				{
					ImageModel img = miniAnthologyModel.getImages().get(imgId);
					if (img != null && img != null && img.getImgByte() != null)
					{
						imageCover = new ImageIcon(img.getImgByte());
					}
				}
			}
		}
		if (imageCover == null)
		{
			imageCover = new ImageIcon(FirstView.loadImage("cover 130x185.png"));
		}
		return imageCover;
	}

	/**
	 * The title font and name are set again here, and the title text and icon are chosen by
	 * newHit, so a reused window always reflects the current notification type.
	 */
	public void showDetails(MiniAnthologyModel miniAnthologyModel, NotificationSettings alertsSettings, boolean newHit)
	{
		this.alertsSettings = alertsSettings;
		getNameDialog().setFont(HelvFont.MEDIUM.getFont(14));
		getNameDialog().setName("Label.TitleDialogWithIcon");
		if (newHit)
		{
			setIcon(new ImageIcon(FirstView.loadImage("notific_star.png")));
			getNameDialog().setText("Новый хит!");
		} else
		{
			setIcon(new ImageIcon(FirstView.loadImage("subscription_icon.png")));
			getNameDialog().setText("Новинка по подписке!");
		}
		// Clearing first keeps repeated calls from stacking old content under the new content.
		main.removeAll();
		setPanels(miniAnthologyModel);
		main.validate();
		main.repaint();
		// Runs after setPanels because it walks the freshly built component tree. The old
		// components and their listeners are discarded together.
		registerComponentListener(main);
		setVisible(true);
		if (alertsSettings.isTimerWorks())
		{
			setTimerAutoClose();
		}
		// Switching always-on-top on and off brings the popup to the front without leaving it
		// pinned above other windows.
		setAlwaysOnTop(true);
		toFront();
		requestFocus();
		setAlwaysOnTop(false);
	}

	/**
	 * Stopping the previous timer keeps only one pending auto-hide. The new timer fires once after
	 * getTimerMilliSec milliseconds and only hides the window.
	 */
	public void setTimerAutoClose()
	{
		if (timer != null)
		{
			timer.stop();
		}
		timer = new Timer(alertsSettings.getTimerMilliSec(), new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * Buttons are added in this order: download, play (only for playable content types),
	 * subscribe, then find. The download and play sizes of 76x30 and the subscribe size of 96x30
	 * override the preferred sizes set by their creators. The find button keeps its own 35x30.
	 */
	protected JPanel addActionPanel()
	{
		MyButton saveButton = null;
		MyButton playButton = null;
		MyButton findButton = null;

		// Assigned to the field so the model-change listener updates this newest button.
		subscribeButton = createSubscribeButton();
		Dimension dimension = new Dimension(76, 30);
		Dimension subscrDim = new Dimension(96, 30);
		saveButton = createSaveButtons();
		findButton = createAdditionalButton();
		if (contentType.isPlayable())
		{
			playButton = createPlayButton(true);
		}

		final JPanel actionPanelTop = new JPanel();
		actionPanelTop.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		if (saveButton != null)
		{
			saveButton.setPreferredSize(dimension);
			saveButton.setSize(dimension);
			saveButton.setMaximumSize(dimension);
			saveButton.setMinimumSize(dimension);
			saveButton.setFont(buttonFont);
			actionPanelTop.add(saveButton);
		}
		if (playButton != null)
		{
			playButton.setPreferredSize(dimension);
			playButton.setSize(dimension);
			playButton.setMaximumSize(dimension);
			playButton.setMinimumSize(dimension);
			playButton.setFont(buttonFont);
			actionPanelTop.add(playButton);
		}
		if (subscribeButton != null)
		{
			// Кнопка "Подписка/Подписаться"
			subscribeButton.setPreferredSize(subscrDim);
			subscribeButton.setSize(subscrDim);
			subscribeButton.setMaximumSize(subscrDim);
			subscribeButton.setMinimumSize(subscrDim);
			subscribeButton.setFont(buttonFont);
			actionPanelTop.add(subscribeButton);
		}
		if (findButton != null)
		{
			actionPanelTop.add(findButton);
		}
		return actionPanelTop;
	}

	/**
	 * The button does not change any setting itself. It only opens the settings dialog at the
	 * notification section, and the popup stays open.
	 */
	protected JPanel createDontShowAnymorePanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
		JLabel label = new JLabel();
		label.setIcon(new ImageIcon(FirstView.loadImage("cogwheel.png")));
		MyButton myButton = new MyButton("Больше не показывать");
		myButton.setForeground(Color.GRAY);
		myButton.setFont(HelvFont.MEDIUM.getFont(12));
		myButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Inside the anonymous class, this is the listener, so the event source is the
				// listener rather than the window.
				eventDispatcher.fireEvent(new OpenSettingsDialog(this, SettingsButtons.NOTIFICATION, false));
			}
		});
		panel.add(label);
		panel.add(myButton);
		return panel;
	}

	protected MyButton createSaveButtons()
	{
		//Кнопка "Скачать"
		MyButton saveButton = new MyButton("Скачать");
		saveButton.setName("Button.GreenWithArrow");
		saveButton.setPreferredSize(new Dimension(95, 30));
		saveButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		saveButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The current content info is set before calling mainView, so the online catalog
				// describes the same item the download choice is made for.
				model.getOnlineCatalog().setCurrentContentInfo(miniAnthologyModel);
				mainView.choseShareItemFromNotification(model.getOnlineCatalog(), miniAnthologyModel, "Скачать");
			}
		});
		return saveButton;
	}

	protected MyButton createAdditionalButton()
	{
		//Кнопка "Найти"
		MyButton button = new MyButton(ButtonType.IMAGE_BUTTON);
		button.setPreferredSize(new Dimension(35, 30));
		button.setHorizontalTextPosition(SwingConstants.RIGHT);
		button.setToolTipText("Найти в каталоге");
		// When the catalog is offline, the button gets a disabled style name and no listener, so
		// clicks do nothing.
		if (model.isCatalogOnline())
		{
			button.setName("Button.Additional");
			button.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Hides the popup and shows the main window before the content is opened in
					// the online catalog.
					setVisible(false);
					mainView.showWindow();
					CatalogOpenContent evt = new CatalogOpenContent(this, model.getOnlineCatalog(), miniAnthologyModel, MainMenuItem.ONLINE_CATALOG);
					eventDispatcher.fireEvent(evt);
				}
			});
		} else
		{
			button.setName("Button.AdditionalDisabled");
		}
		return button;
	}

	/**
	 * enabledState selects both the label and whether the button is enabled. A disabled button
	 * keeps its listener, but Swing does not fire it.
	 */
	public MyButton createPlayButton(boolean enabledState)
	{
		final MyButton playButton;
		if (enabledState)
		{
			playButton = new MyButton("Смотреть");
		} else
		{
			playButton = new MyButton("Подготавливается...");
		}
		playButton.setPreferredSize(new Dimension(100, 30));
		playButton.setName("Button.BlueWatch");
		playButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		playButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Map<Long, Set<Long>> preferredFilters = model.getOnlineCatalog().getContentFilter().getPreferredFilters();
				Collection<Item> shares = miniAnthologyModel.getPreferredShares(preferredFilters);
				Long shareId = null;
				// A share id is passed only when exactly one share matches the catalog's preferred
				// filters. Two matches or none give null.
				if (shares.size() == 1)
				{
					shareId = shares.iterator().next().getId();
				}
				model.getOnlineCatalog().setCurrentContentInfo(miniAnthologyModel);
				eventDispatcher.fireEvent(new PlayContentFromNotificationsEvent(playButton, shareId, miniAnthologyModel));
			}
		});
		playButton.setEnabled(enabledState);
		return playButton;
	}

	/**
	 * Only hides the window. Any running timer is left to fire and hide the window again.
	 */
	private void closeAction()
	{
		setVisible(false);
	}

	/**
	 * Equal names give one name. Different names give "first, second", unless the second is empty.
	 * Only the second name gives that name, and two nulls give an empty string.
	 */
	protected String getHeader(String nameRu, String nameEn)
	{
		StringBuilder res = new StringBuilder();
		if (nameRu != null && nameEn != null && nameRu.equals(nameEn))
		{
			res.append(nameRu);
		} else if (nameRu != null)
		{
			res.append(nameRu);
			if (nameEn != null && !nameEn.isEmpty())
			{
				res.append(", ").append(nameEn);
			}
		} else if (nameEn != null)
		{
			res.append(nameEn);
		}
		return res.toString();
	}

	private MyButton createSubscribeButton()
	{
		String btnText = getSubscribeButtonText();
		MyButton subscribe = new MyButton(btnText);
		subscribe.setName("Button.Red");
		subscribe.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Login is checked at click time. Without a login, a warning dialog is shown. With
				// a login, the subscription dialog event carries the item's current subscribed
				// flag and content type.
				if (model.getLogin() == null)
				{
					FirstView.createMessageDialog(mainView, "Предупреждение", "Авторизируйтесь, чтобы подписаться!");
				} else
				{
					eventDispatcher.fireEvent(new OpenSubscriptionDialogEvent(this, 
							model.getSubscriptionCatalog(), 
							miniAnthologyModel, 
							miniAnthologyModel.showSubscribedButton(),
							contentType));
				}
			}
		});
		return subscribe;
	}

	/**
	 * With a login, the text depends on miniAnthologyModel, so this needs setPanels to have stored
	 * a model first.
	 */
	private String getSubscribeButtonText()
	{
		String btnText;
		if (model.getLogin() == null)
		{
			btnText = "Подписаться"; // по умолчанию, проверка идет при нажатии
		} else
		{
			if (miniAnthologyModel.showSubscribedButton())
			{
				btnText = "Подписка";
			} else
			{
				btnText = "Подписаться";
			}
		}
		return btnText;
	}

	/**
	 * Recursively adds a click listener to every nested JComponent except buttons, so that button
	 * clicks run only their own actions.
	 */
	private void registerComponentListener(final JComponent rootComponent)
	{
		for (Component component : rootComponent.getComponents())
		{
			if (component instanceof JComponent && !(component instanceof JButton))
			{
				final JComponent jComponent = (JComponent) component;
				registerComponentListener(jComponent);
				jComponent.addMouseListener(new MouseAdapter()
				{
					@Override
					public void mouseClicked(MouseEvent me)
					{						
						// A visible, non-minimized main window only gets focus. Otherwise
						// showWindow is called to restore it.
						if(mainView.isVisible() && mainView.getState() != Frame.ICONIFIED)
						{
							mainView.requestFocus();
						}
						else
						{
							mainView.showWindow();
						}
						// Without a login, the item opens in the online catalog. With a login and
						// a subscription, it opens in the subscription catalog. Otherwise it opens
						// in the online catalog. The popup is hidden in every case.
						if (model.getLogin() == null)
						{
							CatalogOpenContent evt = new CatalogOpenContent(this, model.getOnlineCatalog(), miniAnthologyModel, MainMenuItem.ONLINE_CATALOG);
							eventDispatcher.fireEvent(evt);
							closeAction();
						} else if (miniAnthologyModel.getSubscription() != null)
						{
							CatalogOpenContent evt = new CatalogOpenContent(this, model.getSubscriptionCatalog(), miniAnthologyModel, MainMenuItem.SUBSCRIPTION_CATALOG);
							eventDispatcher.fireEvent(evt);
							closeAction();
						} else
						{
							CatalogOpenContent evt = new CatalogOpenContent(this, model.getOnlineCatalog(), miniAnthologyModel, MainMenuItem.ONLINE_CATALOG);
							eventDispatcher.fireEvent(evt);
							closeAction();
						}
					}
				});
			}
		}
	}
}
