/*
 * Shows a modal dialog for picking which files of one or more torrents to write, along with the
 * total size of all the torrents and the size of the current selection. The constructor takes the
 * downloaded and already selected files from the parameter object. It builds a
 * FileChooserForBurning rooted at the parameter folder's absolute path and hands it the
 * chosen-size label and the confirm button. Confirm forwards to the supplied DialogListener, while
 * cancel and the close button only hide the dialog. Callers then read the final selection through
 * getSelectedFiles and getSizeOfSelectedFiles, which both delegate to the chooser.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.client.ChoseFilesForBurningParam;
import tv.tz.client.MainView;
import tv.tz.client.PlatformProvider;
import tv.tz.torrent.common.ITorrent;
import tv.tz.util.ViewBites;

public class ChoiceFilesForWriting extends AbstractDialog {
	
	private JButton okButton;
	private JLabel chosenSize;
	private FileChooserForBurning mainFileChooser;
	private JLabel allSize;
	/**
	 * Initial selection from the parameter object, passed into the chooser; later reads go through
	 * the chooser, not this field.
	 */
	private MultiValueHashMap<Long, File> selectedFiles;
	private DialogListener listener;
	private MultiValueHashMap<Long, File> downloadedFiles;
	
	public ChoiceFilesForWriting(MainView parent, int width, int height, ChoseFilesForBurningParam param, DialogListener dialogListener){
		super(parent, "Выбор файлов для записи", width, height, true, PlatformProvider.getCurrentPlatform());
		this.downloadedFiles = param.getDownloaded();
		selectedFiles = param.getSelectedFiles();
		listener = dialogListener;
		Font fontLabel = PTSansFont.REGULAR.getFont(14);
		Dimension buttonDimension = new Dimension(100, 24);
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		allSize = new JLabel();
		allSize.setFont(fontLabel);
		allSize.setText("Размер раздачи: ");
		chosenSize = new JLabel();
		chosenSize.setFont(fontLabel);
		chosenSize.setText("Размер выбранного: ");
		
		Dimension dimensionField = new Dimension(300, 24);
				
		// Pinning preferred and minimum size at 300x24 keeps the label's width fixed as its size
		// text changes, since the layout does not stretch it (fill NONE).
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
		
		// Both choice buttons share grid cell (0,1). The second one's 130px left inset puts it
		// just past the first, which spans 10 to 120 (10 inset plus 110 width).
		panel.add(chooseAll, new GridBagConstraints(0, 1, 1, 1, 0d,0d, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		panel.add(chooseNothing, new GridBagConstraints(0, 1, 1, 1, 0d,0d, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 130, 10, 10), 0, 0));
		
		okButton = new JButton("Подтвердить");
		okButton.setName("Button.Green");
		okButton.setPreferredSize(buttonDimension);
		okButton.setMinimumSize(buttonDimension);
		okButton.setSize(buttonDimension);
		
		// If building the chooser throws, the exception is printed, mainFileChooser stays null and
		// no chooser is added; the choose-all and choose-nothing handlers check for that null.
		try {
			mainFileChooser = new FileChooserForBurning(param.getTorrents(), param.getFolder().getAbsolutePath(), downloadedFiles, selectedFiles, 
					chosenSize, okButton);
			// Sums getSize over every torrent in the map; for example, torrents of 700 MB and 300
			// MB give 1000 MB, formatted by ViewBites.changeViewBites.
			long size = 0;
			for(ITorrent iTorrent : param.getTorrents().values()){
				size+=iTorrent.getSize();
			}
			allSize.setText("Размер раздачи: " + ViewBites.changeViewBites(size));
			// A weighty of 50 against 0 for the other rows gives the chooser row nearly all spare
			// vertical space.
			panel.add(mainFileChooser, new GridBagConstraints(0, 2, 1, 1, 1.0,50.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(1, 1, 0, 1), 0, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		panel.add(allSize, new GridBagConstraints(0, 3, 1, 1, 1d,0d, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		panel.add(chosenSize, new GridBagConstraints(0, 4, 1, 1, 1d,0d, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
		
		chooseAll.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if(mainFileChooser != null){
					mainFileChooser.chooseAll();
				}
			}
		});
		chooseNothing.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if(mainFileChooser != null){
					mainFileChooser.chooseNothing();
				}
			}
		});
		
		JButton cancel = new JButton("Отмена");
		cancel.setName("Button.Black");
		cancel.setPreferredSize(buttonDimension);
		cancel.setMinimumSize(buttonDimension);
		cancel.setSize(buttonDimension);
		
		// Confirm and Cancel share cell (0,5) anchored at the line end; right insets of 120 and 10
		// place Confirm left of the 100px-wide Cancel.
		panel.add(okButton, new GridBagConstraints(0, 5, 1, 1, 0d,0d, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(10, 0, 10, 120), 0, 0));
		panel.add(cancel, new GridBagConstraints(0, 5, 1, 1, 0d,0d, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(10, 0, 10, 10), 0, 0));
		
		setRestPanel(panel);
		
		// One adapter is shared by the close button and Cancel; both only hide the dialog and
		// never notify the listener.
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
				// Mouse listeners still receive presses on a disabled button, so this check stops
				// a confirm while the button (handed to the chooser) is disabled.
				if(okButton.isEnabled()){
					listener.clickButton1();
				}
			}
		});
	}

	/**
	 * Returns the chooser's current selection rather than the map received in the parameter
	 * object.
	 */
	public MultiValueHashMap<Long, File> getSelectedFiles() {
		return mainFileChooser.getSelectedFiles();
	}
	
	public long getSizeOfSelectedFiles(){
		return mainFileChooser.getSizeOfSelectedFiles();
	}
	
}
