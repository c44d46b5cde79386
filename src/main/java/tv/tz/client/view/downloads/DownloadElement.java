/*
 * Shows one download entry from the collection as a Swing panel: a content card on the left and,
 * to its right, three rows with the action buttons, the progress bar with its start/pause, report
 * and cancel buttons, and a status line with time left, bytes, peers, speeds and added date. The
 * constructor builds the whole layout once and leaves the panel hidden. update(DownloadInfo) then
 * shows it, puts up a wait indicator for null, and otherwise calls updateDownloadInfo to refresh
 * the labels, the progress and the choice of buttons. Each button listener reads the downloadInfo
 * field at click time and turns the click into an event on the injected EventDispatcher, so it
 * acts on whatever entry update last stored. Field injection happens only after the constructor
 * returns, so initComponent uses injected fields only inside listeners that run later.
 */
package tv.tz.client.view.downloads;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.MainView;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.ChangeDownloadQueuePositionEvent;
import tv.tz.client.event.DeleteDownloadedContentEvent;
import tv.tz.client.event.DownloadInfoShowFilesEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.ExpandDownloadInfoEvent;
import tv.tz.client.event.OpenDownloadedContentEvent;
import tv.tz.client.event.PauseResumeDownloadEvent;
import tv.tz.client.event.SelectFileToPlayEvent;
import tv.tz.client.event.ShowContentProblemDialogEvent;
import tv.tz.client.event.catalog.CatalogOpenContent;
import tv.tz.client.model.DownloadFileState;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadInfoFile;
import tv.tz.client.model.DownloadInfoGroup;
import tv.tz.client.model.DownloadState;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.Model;
import tv.tz.client.model.TorrentState;
import tv.tz.client.stream.ChoiseFile;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.HelvFont;
import tv.tz.client.view.MainMenuItem;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.SimpleOptionDialog;
import tv.tz.client.view.TypeAnswerButton;
import tv.tz.client.view.WaitComponent;
import tv.tz.client.view.catalog.ContentElement;
import tv.tz.client.view.catalog.DownloadAnthologyElement;
import tv.tz.torrent.common.Torrent;
import tv.tz.util.ViewBites;
import tv.tz.util.ViewTime;

/**
 * Prototype scope makes Spring create a new instance on each lookup, so each row gets its own
 * widgets and its own downloadInfo.
 */
@Named
@Scope("prototype")
public class DownloadElement extends JPanel {

	private static final long serialVersionUID = 7727120035483848141L;
	/**
	 * Public, static and not final, so changing it changes the value getElementHeight returns for
	 * every instance.
	 */
	public static int ELEMENT_HEIGHT = 110;
	private static final Logger log = LoggerFactory.getLogger(ContentElement.class);
	
	@Inject
	private EventDispatcher eventDispatcher;
	@Inject
	private Model model;
	@Inject
	private ClientAnthologyModel anthologyModel;
	@Inject
	private DownloadsModel downloadsModel;
	@Inject
	private MainView mainView;
	private JLabel downloadedLabel;
	private JLabel speedUpload;
	private JLabel speedDownload;
	private JLabel seedLabel;
	private JLabel leechLabel;
	private JLabel timeLeftLabel;
	private JLabel dateLabel;
	private JProgressBar progressBar;
	private MyButton startPauseButton = new MyButton("");
	private MyButton downloadNowButton = new MyButton("");
	private MyButton reportButton = new MyButton("");
	private MyButton cancelButton = new MyButton("");
	private MyButton findInCatalogButton = new MyButton("");
	private MyButton findInFolderButton = new MyButton("");
	private MyButton filesButton = new MyButton("");
	/**
	 * Created in initComponent rather than injected; it is cleared and refilled only when
	 * updateDownloadInfo finds a different mini anthology model.
	 */
	private ContentElement contentElement;
	private JPanel downloadInfoPanel;
	/**
	 * Last non-file entry passed to update, or null after update(null); every listener reads this
	 * field when clicked, not when registered.
	 */
	private DownloadInfo downloadInfo;
	private JPanel rootPanel;
	private MyButton playButton;
	private MyButton expandButton;
	/**
	 * Plain holder set and read from outside; nothing in this class uses it.
	 */
	private int offset;
	/**
	 * Wraps filesButton so a wait indicator can cover it; updateDownloadInfo toggles the
	 * indicator.
	 */
	private WaitComponent fileButtonWrapper;
	/**
	 * Wraps rootPanel; its indicator is shown while update receives null and hidden on the next
	 * non-null entry.
	 */
	private WaitComponent rootComponent;
	/**
	 * Holds exactly one of playButton or expandButton, replaced on every refresh by
	 * updatePlayButton.
	 */
	private JPanel playButtonPanel;
	/**
	 * Holds either downloadNowButton for queued entries or startPauseButton, replaced on every
	 * refresh.
	 */
	private JPanel startPausePanel;

	public DownloadElement() {
		initComponent();
	}

	/**
	 * Builds the layout top-down: rootPanel (wrapped) holds contentElement in column 0 and
	 * downloadInfoPanel in column 1, whose rows 0 to 2 are the button line, the progress line and
	 * the status line. Listeners are registered last because they reference buttons created here,
	 * and the panel stays hidden until the first update.
	 */
	protected void initComponent() {

		setLayout(new GridBagLayout());
		setName("DownloadElement");
		// ************* initialize info panel ******************
		rootPanel = new JPanel(new GridBagLayout());
		rootComponent = WaitComponent.wrap(rootPanel);
		add(rootComponent, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		Font fontThirdLine = HelvFont.LIGHT.getFont(11);
		cancelButton.setName("Button.Downloads.Cancel");
		// ToolTipManager is a process-wide singleton, so this 500 ms initial delay applies to
		// every tooltip in the application and is set again by each new instance.
		ToolTipManager.sharedInstance().setInitialDelay(500);
		cancelButton.setToolTipText("Отменить загрузку");
		findInCatalogButton.setToolTipText("Найти в Каталоге");
		findInFolderButton.setToolTipText("Открыть в папке");
		contentElement = new DownloadAnthologyElement();

		downloadedLabel = new JLabel();
		downloadedLabel.setName("Label.SmallText");
		downloadedLabel.setFont(fontThirdLine);
		downloadedLabel.setPreferredSize(new Dimension(150, 12));

		JPanel peerLabel = new JPanel();
		peerLabel.setLayout(new GridBagLayout());

		seedLabel = new JLabel(new ImageIcon(FirstView.loadImage("downloadSeed.png")));// Раздают
		seedLabel.setHorizontalAlignment(SwingConstants.LEFT);
		seedLabel.setName("Label.SmallText");
		seedLabel.setFont(fontThirdLine);

		peerLabel.add(seedLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		leechLabel = new JLabel(new ImageIcon(FirstView.loadImage("downloadLeech.png")));// Скачивают
		leechLabel.setHorizontalAlignment(SwingConstants.LEFT);
		leechLabel.setName("Label.SmallText");
		leechLabel.setFont(fontThirdLine);

		peerLabel.add(leechLabel, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));

		JPanel speed = new JPanel();
		speed.setLayout(new GridBagLayout());

		speedDownload = new JLabel(new ImageIcon(FirstView.loadImage("greenArrow.png")));
		speedDownload.setHorizontalAlignment(SwingConstants.LEFT);
		speedDownload.setName("Label.SeedText");
		speedDownload.setFont(fontThirdLine);

		speedUpload = new JLabel(new ImageIcon(FirstView.loadImage("blueArrow.png")));
		speedUpload.setHorizontalAlignment(SwingConstants.LEFT);
		speedUpload.setName("Label.LeecherText");
		speedUpload.setFont(fontThirdLine);

		speed.add(speedDownload, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		speed.add(speedUpload, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));

		dateLabel = new JLabel("Добавлено: ");
		dateLabel.setName("Label.SmallText");
		dateLabel.setFont(fontThirdLine);
		dateLabel.setPreferredSize(new Dimension(400, 14));

		// buttons ===========
		findInCatalogButton.setPreferredSize(new Dimension(34, 23));
		findInCatalogButton.setName("Button.Downloads.FindInCatalog");
		findInFolderButton.setPreferredSize(new Dimension(31, 23));
		findInFolderButton.setName("Button.Downloads.FindInFolder");

		startPausePanel = new JPanel(new GridBagLayout());
		startPausePanel.setPreferredSize(new Dimension(24, 25));
		startPauseButton.setPreferredSize(new Dimension(24, 25));

		downloadNowButton.setIcon(new ImageIcon(FirstView.loadImage("downloadNowOver.png")));
		downloadNowButton.setPreferredSize(new Dimension(24, 25));
		downloadNowButton.setToolTipText("Скачать сейчас");

		reportButton.setPreferredSize(new Dimension(24, 24));
		reportButton.setName("Button.DownloadsError");
		reportButton.setToolTipText("Сообщить об ошибке");

		cancelButton.setPreferredSize(new Dimension(24, 25));
		filesButton.setPreferredSize(new Dimension(17, 23));
		filesButton.setName("Button.Downloads.File");
		filesButton.setToolTipText("Выбрать файлы для скачивания");

		// The range 0 to 10000 gives hundredths of a percent; updateDownloadInfo computes values
		// on this scale.
		progressBar = new JProgressBar(0, 10000);
		progressBar.setPreferredSize(new Dimension(10, 24));
		progressBar.setFont(HelvFont.NORMAL.getFont(12));
		progressBar.setStringPainted(true);
		progressBar.setName("downloadProgress");

		Dimension dimensionFirstLinePanel = new Dimension(285, 35);
		JPanel firstLinePanel = new JPanel();
		firstLinePanel.setLayout(new GridBagLayout());
		firstLinePanel.setPreferredSize(dimensionFirstLinePanel);
		firstLinePanel.setMinimumSize(dimensionFirstLinePanel);
		firstLinePanel.setMaximumSize(dimensionFirstLinePanel);

		Dimension buttonsDimension = new Dimension(270, 45);
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new GridBagLayout());
		buttonsPanel.setPreferredSize(buttonsDimension);
		buttonsPanel.setMinimumSize(buttonsDimension);
		buttonsPanel.setMaximumSize(buttonsDimension);

		// One constraints object is reused for several buttons; gridx RELATIVE puts each cell
		// after the previous one, so the order of the add calls sets the left-to-right order.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.gridx = GridBagConstraints.RELATIVE;
		constraints.gridy = 0;
		constraints.insets = new Insets(0, 0, 0, 5);
		constraints.ipadx = 0;
		constraints.ipady = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;		
		
		playButton = createPlayButton();
		expandButton = createExpandButton();
		playButtonPanel = new JPanel(new GridBagLayout());
		playButtonPanel.setPreferredSize(new Dimension(125, 25));
		// First cell of the button line; its content, play or expand, is chosen later by
		// updatePlayButton.
		buttonsPanel.add(playButtonPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 15), 0, 0));		

		buttonsPanel.add(findInCatalogButton, constraints);
		buttonsPanel.add(findInFolderButton, constraints);
		fileButtonWrapper = WaitComponent.wrap(filesButton);
		// The wrapper, not filesButton itself, goes into the layout so its indicator can overlay
		// the button.
		buttonsPanel.add(fileButtonWrapper, constraints);

		firstLinePanel.add(buttonsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		Dimension dimensionSecondLinePanel = new Dimension(450, 15);
		JPanel thirdLinePanel = new JPanel();

		thirdLinePanel.setLayout(new GridBagLayout());
		thirdLinePanel.setPreferredSize(dimensionSecondLinePanel);
		thirdLinePanel.setSize(dimensionSecondLinePanel);
		thirdLinePanel.setMinimumSize(dimensionSecondLinePanel);

		timeLeftLabel = new JLabel(new ImageIcon(FirstView.loadImage("downloadClock.png")));
		timeLeftLabel.setMaximumSize(new Dimension(110, 15));
		timeLeftLabel.setMinimumSize(new Dimension(110, 15));
		timeLeftLabel.setPreferredSize(new Dimension(110, 15));
		timeLeftLabel.setName("Label.SmallText");
		timeLeftLabel.setFont(fontThirdLine);
		timeLeftLabel.setHorizontalAlignment(SwingConstants.LEFT);

		GridBagConstraints constrainsThirdLinePanel = new GridBagConstraints();
		constrainsThirdLinePanel.gridx = GridBagConstraints.RELATIVE;
		constrainsThirdLinePanel.gridy = 0;
		constrainsThirdLinePanel.gridwidth = 1;
		constrainsThirdLinePanel.gridheight = 1;
		constrainsThirdLinePanel.weightx = 1;
		constrainsThirdLinePanel.weighty = 1;
		constrainsThirdLinePanel.anchor = GridBagConstraints.EAST;
		constrainsThirdLinePanel.fill = GridBagConstraints.HORIZONTAL;
		constrainsThirdLinePanel.insets = new Insets(0, 0, 0, 7);
		constrainsThirdLinePanel.ipadx = 0;
		constrainsThirdLinePanel.ipady = 0;

		// Each status item sits in a fixed-size panel so text of changing width does not shift its
		// neighbours; RELATIVE gridx gives the order time left, bytes, peers, speeds, date.
		thirdLinePanel.add(wrapToPanel(new Dimension(110, 15), timeLeftLabel), constrainsThirdLinePanel);
		thirdLinePanel.add(wrapToPanel(new Dimension(150, 15), downloadedLabel), constrainsThirdLinePanel);
		thirdLinePanel.add(wrapToPanel(new Dimension(150, 15), peerLabel), constrainsThirdLinePanel);
		thirdLinePanel.add(wrapToPanel(new Dimension(245, 15), speed), constrainsThirdLinePanel);
		thirdLinePanel.add(wrapToPanel(new Dimension(150, 15), dateLabel), constrainsThirdLinePanel);

		JPanel secondLinePanel = new JPanel();
		secondLinePanel.setLayout(new GridBagLayout());
		secondLinePanel.setPreferredSize(new Dimension(50, 25));
		secondLinePanel.add(progressBar, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 100, 0));
		// GridBagLayout gives empty columns zero width, so the gaps in gridx 5, 6 and 7 place
		// these three cells directly after the progress bar in that order.
		secondLinePanel.add(startPausePanel, new GridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 3, 0, 2), 0, 0));
		secondLinePanel.add(reportButton, new GridBagConstraints(6, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 3, 0, 2), 0, 0));
		secondLinePanel.add(cancelButton, new GridBagConstraints(7, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 3, 0, 2), 0, 0));

		// The same two placements are repeated in update, because update(null) removes both
		// children from rootPanel.
		rootPanel.add(contentElement, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 0, 10, 10), 0, 0));
		downloadInfoPanel = new JPanel();
		downloadInfoPanel.setLayout(new GridBagLayout());

		downloadInfoPanel.add(firstLinePanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		downloadInfoPanel.add(secondLinePanel, new GridBagConstraints(0, 1, 1, 1, 1, 0.5, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 6, 0, 0), 0, 0));
		downloadInfoPanel.add(thirdLinePanel, new GridBagConstraints(0, 2, 1, 1, 1, 0.4, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 15, 0), 0, 0));

		rootPanel.add(downloadInfoPanel, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));

		JPanel queueButtons = new JPanel();
		queueButtons.setLayout(new GridBagLayout());

		downloadInfoPanel.add(queueButtons, new GridBagConstraints(1, 0, 1, 3, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 3, 0, 2), 0, 0));
		// Listeners close over the fields, so they need only the components to exist, not a
		// downloadInfo.
		registerListeners();

		setVisible(false);
	}

	/**
	 * Fixed 91x23 size so the button keeps its width regardless of text or font metrics.
	 */
	private MyButton createPlayButton() {
		MyButton playButton = new MyButton("Смотреть");
		playButton.setPreferredSize(new Dimension(91, 23));
		playButton.setMinimumSize(new Dimension(91, 23));
		playButton.setMaximumSize(new Dimension(91, 23));
		playButton.setHorizontalAlignment(SwingConstants.LEFT);
		playButton.setMargin(new Insets(0, 10, 0, 0));
		playButton.setFont(HelvFont.MEDIUM.getFont(11));
		playButton.setName("Button.Watch");
		return playButton;
	}
	
	/**
	 * Its text switches between show and hide files in updatePlayButton, depending on whether this
	 * entry is the expanded one.
	 */
	private MyButton createExpandButton() {
		MyButton playButton = new MyButton("Показать файлы");
		Dimension size = new Dimension(121, 23);
		playButton.setPreferredSize(size);
		playButton.setMinimumSize(size);
		playButton.setMaximumSize(size);
		playButton.setHorizontalAlignment(SwingConstants.LEFT);
		playButton.setMargin(new Insets(0, 10, 0, 0));
		playButton.setFont(HelvFont.MEDIUM.getFont(11));
		playButton.setName("Button.Expand");
		return playButton;
	}

	/**
	 * Returns a panel fixed at the given size in all three size hints, with the components placed
	 * left to right in one row, each stretched horizontally with equal weight.
	 */
	private JPanel wrapToPanel(Dimension dimension, JComponent... components) {

		JPanel jPanel = new JPanel();
		jPanel.setLayout(new GridBagLayout());
		jPanel.setPreferredSize(dimension);
		jPanel.setMaximumSize(dimension);
		jPanel.setMinimumSize(dimension);

		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridx = GridBagConstraints.RELATIVE;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.ipadx = 0;
		constraints.ipady = 0;

		for (JComponent jComponent : components) {
			jPanel.add(jComponent, constraints);
		}

		return jPanel;
	}

	/**
	 * Per-file entries return before the field is assigned, so both the field and the display keep
	 * the previous entry.
	 */
	public void update(DownloadInfo downloadInfo) {

		if (downloadInfo instanceof DownloadInfoFile) {
			return;
		}

		this.downloadInfo = downloadInfo;

		setVisible(true);
		// After removeAll the content card and info panel are detached; the next non-null call
		// sees contentElement without rootPanel as parent and adds both back.
		if (downloadInfo == null) {
			rootPanel.removeAll();
			rootComponent.showIndicator(true);
			return;
		} else if (rootComponent.isIndicatorVisible()) {
			rootComponent.showIndicator(false);
		}
		if (contentElement.getParent() != rootPanel) {
			rootPanel.add(contentElement, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 0, 10, 10), 0, 0));
			rootPanel.add(downloadInfoPanel, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
			// Needed because children were added to a panel that is already displayed.
			rootPanel.revalidate();
		}

		updateDownloadInfo(downloadInfo);
	}

	/**
	 * Refreshes in a fixed order: resolve the mini anthology model, swap play or expand, refill
	 * the content card, then labels, start/pause choice, progress and time left; the early returns
	 * leave every later widget showing its old values.
	 */
	private void updateDownloadInfo(final DownloadInfo downloadInfo) {

		Long shareId = downloadInfo.getShareId();

		if (shareId == null) {
			return;
		}

		// The files button shows its wait indicator only while the downloads model holds both file
		// info and a file model.
		fileButtonWrapper.showIndicator(downloadsModel.getFilesDownloadInfo() != null
				&& downloadsModel.getDownloadFileModel() != null);

		Long anthologyId = anthologyModel.getAnthologyId(shareId);
		anthologyModel.getItems().getById(anthologyId);
		MiniAnthologyModel miniAnthologyModel = null;
		
		// For a group, the first child whose share id has a mini anthology model is used; e.g.
		// children with shares 5 and 7, where only 7 is in the map, give 7's model.
		if (downloadInfo instanceof DownloadInfoGroup) {
			Collection<DownloadInfo> downloadInfos = ((DownloadInfoGroup) downloadInfo).getDownloadInfos();
			for (DownloadInfo info : downloadInfos) {
				miniAnthologyModel = downloadsModel.getMiniAnthologiesModels().get(info.getShareId());
				if (miniAnthologyModel != null) {
					break;
				}
			}
		} else {
			miniAnthologyModel = downloadsModel.getMiniAnthologiesModels().get(downloadInfo.getShareId());
		}
		
		if (miniAnthologyModel == null) {
			return;
		}

		updatePlayButton(miniAnthologyModel.getContentType());

		// Identity comparison, so the card is rebuilt only when a different model instance is
		// found, not on each refresh.
		if (contentElement.getCurrentMiniAnthologyModel() != miniAnthologyModel) {
			contentElement.clear();
			contentElement.setContentInfo(miniAnthologyModel);
		}

		long totalLength = downloadInfo.getTotalLength();
		// Clamping to the total keeps progress at or below 10000 and remaining bytes non-negative;
		// e.g. 5,100 completed of 5,000 becomes 5,000.
		long completedLength = Math.min(downloadInfo.getCompletedLength(), totalLength);

		seedLabel.setText(downloadInfo.getSeeders() + "");
		leechLabel.setText(downloadInfo.getLeechers() + "");

		// A null state is treated as INITIALIZING, which is neither running nor paused, so speeds
		// show zero and the pause icon is used.
		TorrentState torrentState = downloadInfo.getTorrentState() == null ? TorrentState.INITIALIZING
				: downloadInfo.getTorrentState();

		boolean running = TorrentState.DOWNLOADING == torrentState || TorrentState.SEEDING == torrentState;

		// Speeds outside DOWNLOADING and SEEDING show as zero; the value is multiplied by 8 before
		// formatting, e.g. 125,000 becomes 1,000,000 for changeViewBits.
		long downSpeed = running ? downloadInfo.getDownSpeed() : 0;
		speedDownload.setText(ViewBites.changeViewBits(downSpeed * 8) + "/сек");
		long upSpeed = running ? downloadInfo.getUpSpeed() : 0;
		speedUpload.setText(ViewBites.changeViewBits(upSpeed * 8) + "/сек");

		Long time = downloadInfo.getAddedOn();
		String timeStr = "";
		dateLabel.setText("Добавлено: ");
		// Any exception while formatting leaves the label as the prefix alone, which was already
		// reset above so no stale date remains.
		if (time != null) {
			try {
				timeStr = ViewTime.viewDate(time);
				dateLabel.setText("Добавлено: " + timeStr);

			} catch (Exception ignore) {
			}
		}

		// Cleared and refilled on every refresh so exactly one of the two buttons is present.
		startPausePanel.removeAll();

		if (DownloadState.QUEUED == downloadInfo.getDownloadState()) {
			startPausePanel.add(downloadNowButton, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		} else {
			startPausePanel.add(startPauseButton, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			if (torrentState == TorrentState.PAUSED) {
				startPauseButton.setIcon(new ImageIcon(FirstView.loadImage("downloadStart.png")));
				startPauseButton.setToolTipText("Продолжить загрузку");
			} else {
				startPauseButton.setIcon(new ImageIcon(FirstView.loadImage("downloadPause.png")));
				startPauseButton.setToolTipText("Приостановить загрузку");
			}
		}

		downloadedLabel.setText(String.format("%s из %s", ViewBites.changeViewBites(completedLength),
				ViewBites.changeViewBites(totalLength)));

		DownloadState downloadState = downloadInfo.getDownloadState();
		// With a zero total, both the progress value and its text keep whatever the previous
		// refresh set.
		if (totalLength > 0) {
			// The 10000l operand makes the multiplication long; e.g. 4,990 of 5,000 gives 9980,
			// capped to 9900 so the bar reads 99% until isDownloaded forces 10000.
			int progress = (int) ((completedLength * 10000l) / totalLength);
			if (downloadInfo.isDownloaded()) {
				progress = 10000;
			} else if (progress > 9900 && progress < 10000) {
				progress = 9900;
			}

			progressBar.setValue(progress);
			// Whole percent from hundredths, e.g. 9900 gives 99; the min keeps it at or below 100.
			int percent = Math.min(progress / 100, 100);

			// The text is chosen by download state; a downloaded entry reads done only while
			// RUNNING, and states other than the four listed keep the previous text.
			if (downloadInfo.isDownloaded() && DownloadState.RUNNING == downloadState && totalLength != 0) {
				progressBar.setString("Готово");
			} else if (DownloadState.STOPPED == downloadState) {
				progressBar.setString("Остановлено");
			} else if (DownloadState.RUNNING == downloadState) {
				progressBar.setString("Загружается... " + percent + "%");
			} else if (DownloadState.QUEUED == downloadState) {
				progressBar.setString("В очереди");
			}
		}

		progressBar.setEnabled(DownloadState.STOPPED == downloadState ? false : true);
		// The catalog button follows the catalog's online state at refresh time, so its listener
		// only runs when it was online at the last refresh.
		findInCatalogButton.setEnabled(model.isCatalogOnline());

		if (TorrentState.DOWNLOADING == torrentState) {
			// Remaining bytes times 1000 over the speed, e.g. 10,000,000 left at 1,000,000 gives
			// 10,000 for changeViewTime; a zero speed yields 0 instead of dividing.
			long restOfTime = downSpeed == 0 ? 0 : ((totalLength - completedLength) * 1000) / downSpeed;
			timeLeftLabel.setText("~ " + ViewTime.changeViewTime(restOfTime));
		}
		// The time-left label is visible only while downloading, so its text can be stale when
		// hidden.
		timeLeftLabel.setVisible(TorrentState.DOWNLOADING == torrentState);

		// Required after panels had children removed and added during this refresh.
		validate();
		repaint();
	}

	private void registerListeners() {
		findInCatalogButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Builds a fresh mini anthology model from the current share id and asks to open
				// it in the online catalog.
				eventDispatcher.fireEvent(new CatalogOpenContent(this, model.getOnlineCatalog(), anthologyModel
						.buildMiniAnthologyModel(downloadInfo.getShareId()), MainMenuItem.ONLINE_CATALOG));
			}
		});

		findInFolderButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				eventDispatcher.fireEvent(new OpenDownloadedContentEvent(this, downloadInfo.getShareId(), null));
			}
		});
		downloadNowButton.addActionListener(new ActionListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void actionPerformed(ActionEvent e) {
				// Does nothing once the entry is downloaded; a group moves all its child ids, a
				// single entry a list of its own id, both with the true flag.
				if (!downloadInfo.isDownloaded()) {
					if (downloadInfo instanceof DownloadInfoGroup) {
						eventDispatcher.fireEvent(new ChangeDownloadQueuePositionEvent(this,
								((DownloadInfoGroup) downloadInfo).getIds(), true));
					} else {
						eventDispatcher.fireEvent(new ChangeDownloadQueuePositionEvent(this, Arrays.asList(downloadInfo
								.getId()), true));
					}
				}
			}
		});

		startPauseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				eventDispatcher.fireEvent(new PauseResumeDownloadEvent(this, downloadInfo));
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			// Holds the dialog created on the latest click so the dialog callbacks below can hide
			// it.
			private SimpleOptionDialog dialog;

			@Override
			public void actionPerformed(ActionEvent e) {
				// For a group, collects the share id of every child so the delete event covers all
				// of them.
				final List<Long> shares = new ArrayList<Long>();
				
				if (downloadInfo instanceof DownloadInfoGroup) {
					for (DownloadInfo dInfo : ((DownloadInfoGroup)downloadInfo).getDownloadInfos()) {
						shares.add(dInfo.getShareId());
					}
				} else {
					shares.add(downloadInfo.getShareId());					
				}
				
				// Looked up by the entry's own share id, which for a group is the group's id, not
				// a child's.
				final MiniAnthologyModel miniAnthologyModel = downloadsModel.getMiniAnthologiesModels().get(
						downloadInfo.getShareId()); // для удаления файла

				int widthDialog = 390;
				int heightDialog = 155;

				dialog = new SimpleOptionDialog(mainView, "Удаление",
						"Вы уверены что хотите удалить файл из Коллекции?", widthDialog, heightDialog,
						"Вы уверены что хотите удалить файл из Коллекции?", "<html>Удалить из<br>коллекции</html>",
						"<html>Удалить из<br>компьютера</html>", TypeAnswerButton.CANCEL.getName(),
						new DialogListener() {

							// Button 3 only hides the dialog; buttons 1 and 2 fire the same delete
							// event with the flag false or true and then hide it.
							@Override
							public void clickButton3() {
								dialog.setVisible(false);
							}

							@Override
							public void clickButton2() {
								eventDispatcher.fireEvent(new DeleteDownloadedContentEvent(DownloadElement.this,
										miniAnthologyModel, shares, true));
								dialog.setVisible(false);
							}

							@Override
							public void clickButton1() {
								eventDispatcher.fireEvent(new DeleteDownloadedContentEvent(DownloadElement.this,
										miniAnthologyModel, shares, false));
								dialog.setVisible(false);
							}
						});
				dialog.setLocationRelativeTo(mainView);
				dialog.setVisible(true);
			}

		});

		reportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The model is built fresh for this click; a group reports all its share ids, a
				// single entry a list of one.
				Long shareId = downloadInfo.getShareId();
				MiniAnthologyModel miniAnthologyModel = anthologyModel.buildMiniAnthologyModel(shareId);
				miniAnthologyModel.setCurrentShareId(shareId);
				if (downloadInfo instanceof DownloadInfoGroup) {
					eventDispatcher.fireEvent(new ShowContentProblemDialogEvent(this, miniAnthologyModel.getAnthologyId(), ((DownloadInfoGroup)downloadInfo).getSharesId()));
				} else {
					eventDispatcher.fireEvent(new ShowContentProblemDialogEvent(this, miniAnthologyModel.getAnthologyId(), Arrays.asList(shareId)));					
				}
			}
		});

		playButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each selected file is checked in order and the first available one is played,
				// looked up through its own DownloadInfo id because in a group it can belong to a
				// child; if none is available, nothing happens.
				List<DownloadFileState> selectedFiles = downloadInfo.getSelectedFiles();
				// plays the first available selected file
				for (DownloadFileState fileState : selectedFiles) {
					if (fileState.isFileAvialable()) {
						DownloadInfo info = downloadsModel.getDownloadInfoById(fileState.getDownloadInfoId());
						File file = fileState.getFile();
						eventDispatcher.fireEvent(new SelectFileToPlayEvent(this, new ChoiseFile(
								info.getShareId(), new Torrent.TorrentFile(file, 0l), info.getVideoFileIndex(file))));
						return;
					}
				}
			}
		});
		
		expandButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Expanding or collapsing is left to the event handler; the button text is updated
				// on the next refresh by updatePlayButton.
				eventDispatcher.fireEvent(new ExpandDownloadInfoEvent(this, downloadInfo));
			}
		});
		
		filesButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				eventDispatcher.fireEvent(new DownloadInfoShowFilesEvent(this, downloadInfo));
			}
		});

	}

	/**
	 * Offset is only stored and returned here.
	 */
	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Returns the shared static height, so every instance reports the same value.
	 */
	public double getElementHeight() {
		return DownloadElement.ELEMENT_HEIGHT;
	}
	
	/**
	 * Chooses the button: not playable, a group of more than one entry, or more than one file
	 * shows expand; only a single playable file shows play. E.g. a group of 3 episodes gets
	 * expand, a single one-file movie gets play. The expand text reflects whether the model's
	 * expanded entry is this exact instance.
	 */
	private void updatePlayButton(ContentTypeEnum contentType) {
		playButtonPanel.removeAll();
		GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0);
		
		if (downloadsModel.getExpandedDownloadInfo() == downloadInfo) {
			expandButton.setText("Скрыть файлы");
		} else {
			expandButton.setText("Показать файлы");
		}		
		
		if (!contentType.isPlayable()) {
			playButtonPanel.add(expandButton, c);
			return;
		}
		
		if (downloadInfo instanceof DownloadInfoGroup) {
			Collection<DownloadInfo> downloadInfos = ((DownloadInfoGroup)downloadInfo).getDownloadInfos();
			if (downloadInfos.size() > 1) {
				playButtonPanel.add(expandButton, c);
				return;
			}
		}
		
		if (downloadInfo.getFileCount() > 1) {
			playButtonPanel.add(expandButton, c);
			return;
		}		
		
		playButtonPanel.add(playButton, c);
	}
}
