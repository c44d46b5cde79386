/*
 * Offers a reusable modal dialog for choosing which torrent files to download and, when required,
 * a target folder, then starts the downloads through the application's EventDispatcher. It is
 * built once with an empty file area. update fills it from a ChoceTorrentFilesParam by creating a
 * new MainFileChooser, showing the total size and hiding the wait overlay; given null, it resets
 * the fields and shows the overlay instead. Pressing Download fires events, records the started
 * share ids in downloadStartes, hides the dialog and opens a WaitDialog. A
 * StartDownloadCompleatEvent listener removes each reported share and closes that wait dialog once
 * none remain.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.client.ChoceTorrentFilesParam;
import tv.tz.client.MainView;
import tv.tz.client.PlatformProvider;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.EventStartDownloadRest;
import tv.tz.client.event.StartDownloadCompleatEvent;
import tv.tz.client.event.StartDownloadEvent;
import tv.tz.torrent.common.ITorrent;
import tv.tz.util.AplicationContextHolder;
import tv.tz.util.ViewBites;

public class ChoiceFilesToDownload extends AbstractDialog {

	private static final long serialVersionUID = 2121822812280409234L;

	private JButton okButton;
	private JLabel chosenSize;
	private JTextField pathField;

	/**
	 * Folder shown in pathField and returned by getSelctedFolder; set by update and by the browse
	 * button.
	 */
	private File file;
	private MainFileChooser mainFileChooser;
	private JLabel allSize;
	/**
	 * Controls whether the folder row is visible and, together with isDownloadRemoved, picks the
	 * Download branch that requires a chosen folder.
	 */
	private boolean chooseFolder;
	/**
	 * When non-null, Download takes the EventStartDownloadRest branch whatever chooseFolder says.
	 */
	private MultiValueHashMap<Long, File> downloadedFiles;
	private JPanel updatePanel;
	private ChoceTorrentFilesParam param;
	private EventDispatcher eventDispatcher;
	private MainView mainView;
	/**
	 * Wraps the main panel; its wait panel stays visible while no parameter is loaded.
	 */
	private WaitComponentWrapper waitComponentWrapper;
	private JPanel panelForFolder;
	private WaitDialog waitDialog;
	
	// Shares whose download start is still pending; the wait dialog closes once all have reported back
	private Set<Long> downloadStartes = new HashSet<Long>();

	public ChoiceFilesToDownload(Window parent, int width, int height) {
		super(parent, "Выбор файлов для скачивания", width, height, true, PlatformProvider.getCurrentPlatform());
	
		// Both beans are fetched from the application context at construction, so the context must
		// be available before this dialog is created.
		eventDispatcher = AplicationContextHolder.getBean(EventDispatcher.class);
		mainView = AplicationContextHolder.getBean(MainView.class);
		
		Font fontLabel = PTSansFont.REGULAR.getFont(14);
		Dimension buttonDimension = new Dimension(100, 24);
		waitComponentWrapper = new WaitComponentWrapper();
		JPanel panel = new JPanel();
		waitComponentWrapper.warpComponent(panel);
		panel.setLayout(new GridBagLayout());

		panelForFolder = new JPanel();
		panelForFolder.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		panel.add(panelForFolder, new GridBagConstraints(0, 0, 1, 1, 1.0d, 0d, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 10, 0), 0, 0));
		
		// chooseFolder is still false at this point, so the folder row starts hidden until update
		// sets it from the parameter.
		panelForFolder.setVisible(chooseFolder);
		
		JLabel pathLabel = new JLabel("Папка");
		pathLabel.setFont(fontLabel);
		panelForFolder.add(pathLabel);

		pathField = new JTextField();
		pathField.setName("TextField.White");
		pathField.setFont(fontLabel);
		Dimension dimensionField = new Dimension(300, 24);
		pathField.setPreferredSize(dimensionField);
		pathField.setMinimumSize(dimensionField);
		pathField.setSize(dimensionField);
		pathField.setEditable(false);
		panelForFolder.add(pathField);

		JButton browseFolder = new JButton("Выбрать");
		browseFolder.setName("Button.Black");
		browseFolder.setPreferredSize(buttonDimension);
		browseFolder.setMinimumSize(buttonDimension);
		browseFolder.setSize(buttonDimension);
		panelForFolder.add(browseFolder);
		browseFolder.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The shared FileChooser instance is switched to directories only and opened at
				// the current folder; a cancelled choice leaves file and the field unchanged.
				final JFileChooser jFileChooser = FileChooser.getInstance();
				jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				jFileChooser.setCurrentDirectory(file);
				int returnVal = jFileChooser.showOpenDialog(ChoiceFilesToDownload.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					file = jFileChooser.getSelectedFile();
					pathField.setText(jFileChooser.getSelectedFile().getAbsolutePath());
					// Moving the caret to 0 keeps the start of a long path visible in the 300px
					// field.
					pathField.setCaretPosition(0);
				}
			}
		});

		allSize = new JLabel();
		allSize.setFont(fontLabel);
		allSize.setText("Размер раздачи: ");
		chosenSize = new JLabel();
		chosenSize.setFont(fontLabel);
		chosenSize.setText("Размер выбранного: ");
		chosenSize.setPreferredSize(dimensionField);
		chosenSize.setMinimumSize(dimensionField);
		chosenSize.setSize(dimensionField);

		Dimension choiceButton = new Dimension(110, 24);
		JButton chooseAll = new JButton("Выбрать все");
		chooseAll.setName("Button.Black");
		chooseAll.setPreferredSize(choiceButton);
		chooseAll.setMinimumSize(choiceButton);
		chooseAll.setSize(choiceButton);

		JButton chooseNothing = new JButton("Снять выбор");
		chooseNothing.setName("Button.Black");
		chooseNothing.setPreferredSize(choiceButton);
		chooseNothing.setMinimumSize(choiceButton);
		chooseNothing.setSize(choiceButton);

		panel.add(chooseAll, new GridBagConstraints(0, 1, 1, 1, 0d, 0d, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		panel.add(chooseNothing, new GridBagConstraints(0, 1, 1, 1, 0d, 0d, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 130, 10, 10), 0, 0));

		okButton = new JButton("Скачать");
		okButton.setName("Button.Green");
		okButton.setPreferredSize(buttonDimension);
		okButton.setMinimumSize(buttonDimension);
		okButton.setSize(buttonDimension);
		
		// Slot that update empties and refills with a fresh chooser on each load.
		updatePanel = new JPanel();
		updatePanel.setLayout(new GridBagLayout());
		panel.add(updatePanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 50.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(1, 1, 0, 1), 0, 0));

		panel.add(allSize, new GridBagConstraints(0, 3, 1, 1, 1d, 0d, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		panel.add(chosenSize, new GridBagConstraints(0, 4, 1, 1, 1d, 0d, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));

		chooseAll.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (mainFileChooser != null) {
					mainFileChooser.chooseAll();
					// Validate and repaint after the selection changes so the dialog redraws the
					// updated chooser.
					ChoiceFilesToDownload.this.validate();
					ChoiceFilesToDownload.this.repaint();
				}
			}
		});
		chooseNothing.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (mainFileChooser != null) {
					mainFileChooser.chooseNothing();
					ChoiceFilesToDownload.this.validate();
					ChoiceFilesToDownload.this.repaint();
				}
			}
		});

		JButton cancel = new JButton("Отмена");
		cancel.setName("Button.Black");
		cancel.setPreferredSize(buttonDimension);
		cancel.setMinimumSize(buttonDimension);
		cancel.setSize(buttonDimension);

		panel.add(okButton, new GridBagConstraints(0, 5, 1, 1, 0d, 0d, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(10, 0, 10, 120), 0, 0));
		panel.add(cancel, new GridBagConstraints(0, 5, 1, 1, 0d, 0d, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(10, 0, 10, 10), 0, 0));

		setRestPanel(waitComponentWrapper);

		MouseAdapter closeAdapter = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				setVisible(false);
			}
		};
		getCloseButton().addMouseListener(closeAdapter);
		cancel.addMouseListener(closeAdapter);

		okButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Presses still reach listeners on a disabled button, so a disabled Download does
				// nothing here.
				if(!okButton.isEnabled()){
					return;
				}
				MiniAnthologyModel miniAnthologyModel = param.getMiniAnthologyModel();
				// With already-downloaded files, one EventStartDownloadRest covers every selected
				// share. When a folder is required, a folder must be set and one
				// StartDownloadEvent per share carries it. Otherwise the same per-share events
				// carry a null folder.
				if(downloadedFiles != null){
					MultiValueHashMap<Long, File> files = getSelectedFiles(); 
					long filesSize = getSizeOfSelectedFiles();
					// Share ids are recorded before the event fires so completion events handled
					// later find them in the set.
					downloadStartes.addAll(files.keySet());
					eventDispatcher.fireEvent(new EventStartDownloadRest(this, miniAnthologyModel, files, filesSize));
				}else if(chooseFolder || param.isDownloadRemoved()){
					File selectedFolder = getSelctedFolder();
					if(selectedFolder == null){
						FirstView.createMessageDialog(mainView, "Ошибка", "Не выбран путь для загрузки файлов");
					}else{
						MultiValueHashMap<Long, File> files = getSelectedFiles();
						// An empty selection returns at once, leaving the dialog open and firing
						// nothing.
						if(files.values().isEmpty()){
							return;
						}
						
						long filesSize = getSizeOfSelectedFiles();
						Map<Long, byte[]> torrents = miniAnthologyModel.getTorrents();
						// Looping over the model's torrents sets the event order by that map and
						// skips shares with no selected file; for example, torrents {1,2,3} with
						// files only under 1 and 3 fire two events.
						for(Long shareId : torrents.keySet()){
							if(!files.keySet().contains(shareId)){
								continue;
							}
							
							// Each event gets its own copy of the model with its share as current,
							// so the events do not share one mutable current-share id.
							MiniAnthologyModel copy = miniAnthologyModel.copyModel();
							copy.setCurrentShareId(shareId);
							
							List<File> values = new ArrayList<File>(files.values(shareId));
							downloadStartes.add(shareId);
							// filesSize is the total of all selected files and is passed unchanged
							// with every per-share event.
							eventDispatcher.fireEvent(new StartDownloadEvent(this, copy, values, filesSize, selectedFolder));
						}
					}
				}else{
			
					MultiValueHashMap<Long, File> files = getSelectedFiles();
					if(files.values().isEmpty()){
						return;
					}
					long filesSize = getSizeOfSelectedFiles();
					Map<Long, byte[]> torrents = miniAnthologyModel.getTorrents();
					// Same per-share loop as the folder branch, but with a null folder.
					for(Long shareId : torrents.keySet()){
						if(!files.keySet().contains(shareId)){
							continue;
						}
						
						MiniAnthologyModel copy = miniAnthologyModel.copyModel();
						copy.setCurrentShareId(shareId);
						
						List<File> values = new ArrayList<File>(files.values(shareId));
						downloadStartes.add(shareId);
						eventDispatcher.fireEvent(new StartDownloadEvent(this, copy, values, filesSize, null));
					}
				}
				// The file dialog is hidden before the wait dialog appears; the completion
				// listener below closes the wait dialog.
				ChoiceFilesToDownload.this.setVisible(false);
				waitDialog = new WaitDialog(mainView, 320, 160,
						"Пожалуйста, подождите", "Начинается загрузка...");
				waitDialog.setVisible(true);
			}
		});
		eventDispatcher.addListener(StartDownloadCompleatEvent.class, new AppEventViewListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				// Completion events that arrive before any Download press has created a wait
				// dialog are ignored.
				if(waitDialog == null){
					return;
				}
				StartDownloadCompleatEvent event = (StartDownloadCompleatEvent)appEvent;
				// Removal and the emptiness check run together under the wait dialog's lock. For
				// example, with two shares started, the first completion leaves one pending and
				// the second empties the set and closes the dialog.
				synchronized(waitDialog){
					downloadStartes.remove(event.getShare());
					if(downloadStartes.isEmpty()){
						waitDialog.close();
					}
				}
			}
		});
	}

	public void update(ChoceTorrentFilesParam param){
		// Each load starts with a fresh pending set, and the previous chooser component is removed
		// from the slot.
		downloadStartes = new HashSet<Long>();
		updatePanel.removeAll();
		// A null parameter clears state and text, shows the wait overlay and returns without
		// building a chooser.
		if(param == null){
			waitComponentWrapper.getWaitPanel().setVisible(true);;
			this.param = null;
			chooseFolder = false;
			downloadedFiles = null;
			file = null;
			pathField.setText("");
			allSize.setText("");
			return;
		}
		this.param = param;
		chooseFolder = param.isChooseFolder();
		downloadedFiles = param.getDownloaded();
		file = param.getFolder();
		
		panelForFolder.setVisible(chooseFolder);
		// param.getFolder() must be non-null here because its absolute path is read directly.
		pathField.setText(file.getAbsolutePath());
		
		try {
			// The chooser gets the chosen-size label and the Download button to update, plus the
			// disable-selected flag from the parameter.
			mainFileChooser = new MainFileChooser(param.getTorrents(), downloadedFiles, chosenSize, okButton, param.isDisableSelected());
			long size = 0;
			for(ITorrent file : param.getTorrents().values()){
				size+=file.getSize();
			}
			allSize.setText("Размер раздачи: " + ViewBites.changeViewBites(size));
			updatePanel.add(mainFileChooser, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		} catch (Exception e) {
			// If construction fails, the exception is printed and the slot stays empty, yet the
			// overlay below is still hidden.
			e.printStackTrace();;
		}
		waitComponentWrapper.getWaitPanel().setVisible(false);;
	}
	
	public MultiValueHashMap<Long, File> getSelectedFiles() {
		return mainFileChooser.getSelectedFiles();
	}

	public long getSizeOfSelectedFiles() {
		return mainFileChooser.getSizeOfSelectedFiles();
	}
	
	/**
	 * Returns the folder from update or the browse button, or null after update(null).
	 */
	public File getSelctedFolder() {
		return file;
	}
}
