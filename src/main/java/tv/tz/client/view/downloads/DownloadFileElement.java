/*
 * Renders one file of a download as a single row with the file name, a watch button, an open-file
 * button, size text, a progress bar, and pause/resume, problem-report and cancel buttons.
 * initComponent builds the widgets and leaves the row hidden. update accepts a DownloadInfoFile
 * and stores it along with its file. While no file is known it shows the wait overlay; otherwise
 * it reveals the row and refreshes it through updateDownloadInfoFile. The button listeners read
 * the stored file and info at click time, so they act on whatever update stored last. They turn
 * clicks into events on the EventDispatcher or a delete dialog on MainView.
 */
package tv.tz.client.view.downloads;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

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

import tv.tz.client.MainView;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.OpenDownloadedContentEvent;
import tv.tz.client.event.PauseResumeFileEvent;
import tv.tz.client.event.SelectFileToPlayEvent;
import tv.tz.client.event.ShowContentProblemDialogEvent;
import tv.tz.client.model.DownloadFileState;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadInfoFile;
import tv.tz.client.model.DownloadState;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.FileStateEnum;
import tv.tz.client.stream.ChoiseFile;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.HelvFont;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.WaitComponentWrapper;
import tv.tz.client.view.catalog.ContentElement;
import tv.tz.util.Utils;
import tv.tz.util.ViewBites;

/**
 * Prototype scope gives every file row its own instance.
 */
@Named
@Scope("prototype")
public class DownloadFileElement extends DownloadElement {

	private static final long serialVersionUID = 7727120035483848141L;
	
	public static int ELEMENT_HEIGHT = 45;
	private static final Logger log = LoggerFactory.getLogger(ContentElement.class);

	@Inject
	private EventDispatcher eventDispatcher;
	
	@Inject
	private ClientAnthologyModel anthologyModel;
	
	@Inject
	private DownloadsModel downloadsModel;
	
	private JPanel filesPanel;
	
	
	/**
	 * Last DownloadInfoFile passed to update; the report and open-file listeners read its file
	 * when clicked.
	 */
	private DownloadInfoFile downloadInfo;
	
	private JPanel rootPanel;
	
	/**
	 * Wraps rootPanel; its wait panel is visible while the download info has no file yet.
	 */
	private WaitComponentWrapper waitComponent;
	
	/**
	 * Kept for getOffset and setOffset; nothing else in this class reads it.
	 */
	private int offset;
	
	/**
	 * File from the latest DownloadInfoFile; each refresh and the play, pause and cancel listeners
	 * read it.
	 */
	private ChoiseFile file;
	
	private MyButton filePlayButton;
	private MyButton filePauseButton;
	private MyButton fileCancelButton;
	private MyButton reportButton;
	private MyButton fileButton;
	
	private JProgressBar progress;
	
	private JLabel fileNameLabel;
	private JLabel sizeLabel;
	
	@Inject
	private MainView mainView;
	
	@Override
	public void update(DownloadInfo downloadInfo) {
		// Other DownloadInfo kinds are ignored, leaving the previously shown state untouched.
		if (!(downloadInfo instanceof DownloadInfoFile)) return;
		this.downloadInfo = (DownloadInfoFile)downloadInfo;
		file = this.downloadInfo.getFile();
		
		// Without a file the row keeps its old visibility, so an element that never got a file
		// stays hidden as initComponent left it.
		if (file == null) {
			waitComponent.getWaitPanel().setVisible(true);
			return;
		} else {
			if (waitComponent.getWaitPanel().isVisible()) waitComponent.getWaitPanel().setVisible(false);
			setVisible(true);
			updateDownloadInfoFile();
		}
	}

	@Override
	public int getOffset() {
		return offset;
	}
	
	@Override
	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	@Override
	public double getElementHeight() {
		return ELEMENT_HEIGHT;
	}
	
	@Override
	protected void initComponent() {
		setLayout(new GridBagLayout());
		setName("DownloadElement.File");
		rootPanel = new JPanel(new GridBagLayout());
		waitComponent = new WaitComponentWrapper();
		// rootPanel lives inside the wait wrapper, and the wrapper is what this element itself
		// holds.
		waitComponent.warpComponent(rootPanel);
		add(waitComponent, new GridBagConstraints(1,1,1,1,1,1,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
		// The delay is set on the shared ToolTipManager, so it applies to every tooltip in the
		// application, not only this row.
		ToolTipManager.sharedInstance().setInitialDelay(500);
		
		filesPanel = new JPanel(new GridBagLayout());
		
		rootPanel.add(filesPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(1, 50, 1, 17), 0, 0));
		
		this.setVisible(false);
		
		
		filePlayButton = createPlayButton();
		filePlayButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Inside the anonymous class, this is the listener, so it becomes the event source
				// rather than the element; the same holds for the other listeners.
				eventDispatcher.fireEvent(new SelectFileToPlayEvent(this, file));
			}
		});
		
		filePauseButton = createPauseButton();
		filePauseButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The event is the same whichever state the button shows; updateDownloadInfoFile
				// only swaps its icon and tooltip.
				eventDispatcher.fireEvent(new PauseResumeFileEvent(this, file.getShareId(), null, file.getTorrentFile()));
			}
		});
		
		fileCancelButton = createCancelButton();
		fileCancelButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				mainView.showDeleteFileDialog(file.getShareId(), downloadsModel.getDownloadFileModel(), file.getTorrentFile());
			}
		});
		
		reportButton = createReportButton();
		reportButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reports a problem for the anthology of this download's share id, naming only
				// this file's share id.
				eventDispatcher.fireEvent(new ShowContentProblemDialogEvent(this, 
						anthologyModel.getAnthologyId(downloadInfo.getShareId()), 
						Arrays.asList(downloadInfo.getFile().getShareId())));
			}
		});
		
		fileButton = createFileButton();
		fileButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				eventDispatcher.fireEvent(new OpenDownloadedContentEvent(this, downloadInfo.getFile().getShareId(), downloadInfo.getFile().getName()));
			}
		});
		
		// The 0 to 100 range matches the percentage computed in updateDownloadInfoFile; string
		// painting shows the status text set there instead of a bare percentage.
		progress = new JProgressBar(0, 100);
		progress.setStringPainted(true);
		progress.setFont(HelvFont.NORMAL.getFont(12));
		progress.setName("downloadProgress");
		progress.setPreferredSize(new Dimension(10,24));
		
		fileNameLabel = new JLabel();
		fileNameLabel.setPreferredSize(new Dimension(350,25));
		
		sizeLabel = new JLabel();
		
		// Each cell is a fixed-size panel; the name label asks for 350 pixels, but its 220-pixel
		// cell decides, and the horizontal fill sizes the label to that width.
		JPanel fileNamePanel = wrapToPanel(new Dimension(220,25), fileNameLabel);
		
		JPanel playPanel = wrapToPanel(new Dimension(91,25), filePlayButton);
		
		JPanel fileButtonPanel = wrapToPanel(new Dimension(31,25), fileButton);
		
		JPanel sizePanel = wrapToPanel(new Dimension(150,25), sizeLabel);
		
		JPanel progressPanel = wrapToPanel(new Dimension(75,25), progress);
		
		JPanel pausePanel = wrapToPanel(new Dimension(24,25), filePauseButton);
		
		JPanel reportPanel = wrapToPanel(new Dimension(24,25), reportButton);
		
		JPanel cancelPanel = wrapToPanel(new Dimension(24,25), fileCancelButton);
		
		// RELATIVE gridx places the cells left to right on row 0 in the order they are added. Only
		// the progress cell has horizontal weight and fill, so it absorbs any extra width while
		// the others keep their fixed sizes.
		filesPanel.add(fileNamePanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0.1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 0, 0), 0, 0));
		filesPanel.add(playPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0.1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 5, 0, 0), 0, 0));
		filesPanel.add(fileButtonPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0.1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 15, 0, 0), 0, 0));
		filesPanel.add(sizePanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0.1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 15, 0, 0), 0, 0));
		filesPanel.add(progressPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1, 0.1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 15, 0, 0), 0, 0));
		filesPanel.add(pausePanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0.1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1, 8, 0, 0), 0, 0));
		filesPanel.add(reportPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0.1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1, 5, 0, 0), 0, 0));
		filesPanel.add(cancelPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0.1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1, 5, 0, 0), 0, 0));
		
	}
	
	/**
	 * Fixed at 91 by 23 pixels with left-aligned text and a 10-pixel left margin, to fit the
	 * 91-pixel cell it is wrapped in.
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
	
	private MyButton createPauseButton() {
		MyButton button = new MyButton("");
		button.setPreferredSize(new Dimension(24, 25));
		return button;
	}
	
	/**
	 * started true shows the pause icon and tooltip, false shows the start ones; the icon image is
	 * loaded anew on each call.
	 */
	private void updatePauseButton(boolean started) {
		if (!started) {
			filePauseButton.setIcon(new ImageIcon(FirstView.loadImage("downloadStart.png")));
			filePauseButton.setToolTipText("Продолжить загрузку");
		} else {
			filePauseButton.setIcon(new ImageIcon(FirstView.loadImage("downloadPause.png")));
			filePauseButton.setToolTipText("Приостановить загрузку");
		}
	}
	
	private MyButton createCancelButton() {
		MyButton button = new MyButton("");
		button.setPreferredSize(new Dimension(24,25));
		button.setName("Button.Downloads.Cancel");
		button.setToolTipText("Отменить загрузку");
		return button;
	}
	
	private MyButton createReportButton() {
		MyButton button = new MyButton("");
		button.setPreferredSize(new Dimension(24,24));
		button.setName("Button.DownloadsError");
		button.setToolTipText("Сообщить об ошибке");
		return button;
	}
	
	private MyButton createFileButton() {
		MyButton button = new MyButton("");
		button.setPreferredSize(new Dimension(31, 23));
		button.setName("Button.Downloads.FindInFolder");
		button.setToolTipText("Перейти к файлу");
		return button;
	}
	
	/**
	 * Equal minimum, preferred and maximum sizes keep the outer GridBagLayout from resizing the
	 * cell; each component goes in the next column with weight 1 and horizontal fill.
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
		constraints.gridwidth=1;
		constraints.gridheight=1;
		constraints.weightx=1;
		constraints.weighty=1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.ipadx = 0;
		constraints.ipady = 0;
		for (JComponent each : components) jPanel.add(each, constraints);
		return jPanel;
	}
	
	private void updateDownloadInfoFile() {
		
		// Watching is offered only for names that Utils.isVideoFile accepts.
		filePlayButton.setEnabled(Utils.isVideoFile(file.getName()));
		// Completed and total lengths are looked up by file name within this download.
		long curSize = downloadInfo.getCompletedFileLength(file.getName());
		long fullSize = downloadInfo.getTotalFileLength(file.getName());
		
		// The file state comes from the model's current info for this share id, not from the
		// stored downloadInfo, and is matched by the torrent file's file field.
		DownloadInfo dInfo = downloadsModel.getDownloadInfoByShareId(file.getShareId());
		DownloadFileState fileState = dInfo.getFileState(file.getTorrentFile().file);
		
		// CHOSEN counts as started, so the button offers pausing; any other state offers resuming.
		updatePauseButton(FileStateEnum.CHOSEN == fileState.getState());
		
		fileButton.setEnabled(true);
		
		int progressValue;
		// A zero total would divide by zero, so 0 is shown. Otherwise the long product is divided
		// before narrowing, e.g. 750 of 1000 bytes gives 75000 / 1000 = 75.
		if(fullSize == 0L) {
			progressValue = 0;
			progress.setValue(progressValue);
		} else {
			progressValue = (int) (curSize * 100 / fullSize);
			progress.setValue(progressValue);
		}
		
		String progressBarText = "";
		// The loading text appears only when the file is CHOSEN and the download is RUNNING or
		// QUEUED. At 100% or more it gives way to the completion text, and any other combination
		// shows the stopped text.
		if (FileStateEnum.CHOSEN == fileState.getState() && (DownloadState.RUNNING == dInfo.getDownloadState() || DownloadState.QUEUED == dInfo.getDownloadState())) {
			progressBarText = "Загружается... ";
			if (fullSize == 0L) progressBarText += "0%";
			else if(progressValue >= 100) {
				progressBarText = "Готово";
			}
			else progressBarText += progressValue + "%";
		} else {
			progressBarText = "Остановлено";
		}
		
		progress.setString(progressBarText);
		
		
		fileNameLabel.setText(file.getName());
		fileNameLabel.setToolTipText(file.getName());
		
		// Both sizes are formatted by ViewBites.changeViewBites and joined as completed of total.
		sizeLabel.setText(ViewBites.changeViewBites(curSize) + " из " + ViewBites.changeViewBites(fullSize));
		
	}
	
}
