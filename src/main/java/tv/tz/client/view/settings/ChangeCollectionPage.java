/*
 * Settings panel for choosing the collection (downloads) folder. The constructor loads
 * DOWNLOADS_FOLDER into both collectionPath and originalCollectionPath. The Change button replaces
 * only collectionPath. Save compares the two and, if they differ, fires
 * BeforeChangeCollectionFolderEvent with both absolute paths. Save and Cancel both end with
 * listener.clickButton1(). updatePage() reloads the stored folder so the page can be reused after
 * a change.
 */
package tv.tz.client.view.settings;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import tv.tz.client.MainView;
import tv.tz.client.event.BeforeChangeCollectionFolderEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.MoveContentsToCollectionEvent;
import tv.tz.client.event.subscription.UpdateCurrentSettingsButtonEvent;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.PTSansFont;

public class ChangeCollectionPage extends JPanel {
	private JTextField pathField = new JTextField(13);
	/**
	 * Folder as loaded from storage; it stays fixed while the user picks folders, so Save can tell
	 * whether anything changed.
	 */
	private File originalCollectionPath;
	/**
	 * Folder currently shown and selected by the user; it starts equal to originalCollectionPath.
	 */
	private File collectionPath;
	private Font textFont;
	private MainView mainView;
	private DialogListener listener;
	private EventDispatcher eventDispatcher;
	private ClientPropertiesStorage propertiesStorage;
	private JCheckBox allFiles;

	public ChangeCollectionPage(MainView mainView, ClientPropertiesStorage propertiesStorage,
			EventDispatcher eventDispatcher, DialogListener listener) {
		this.mainView = mainView;
		this.propertiesStorage = propertiesStorage;
		this.eventDispatcher = eventDispatcher;
		this.listener = listener;
		collectionPath = propertiesStorage.getFolder(ClientPropertyEnum.DOWNLOADS_FOLDER);
		originalCollectionPath = collectionPath;
		textFont = PTSansFont.REGULAR.getFont(14);

		setLayout(new GridBagLayout());

		init();

	}

	private void init() {
		JPanel panelCollection = new JPanel();
		panelCollection.setLayout(new GridBagLayout());
		// Weighty 0.2 here and 0 for the button row give all spare height to this panel, which
		// keeps the Save/Cancel row at the bottom.
		add(panelCollection, new GridBagConstraints(0, 0, 1, 1, 1, 0.2, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		JLabel labelCollection = new JLabel("Коллекция");
		labelCollection.setName("Label.BigBold");
		labelCollection.setHorizontalAlignment(JLabel.LEFT);
		panelCollection.add(labelCollection, new GridBagConstraints(0, 0, 1, 1, 1, 0.2,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 20, 10, 20), 0, 0));

		Dimension dimension = new Dimension(105, 24);
		JLabel labelPath = new JLabel("Текущий путь:");
		labelPath.setFont(textFont);
		labelPath.setHorizontalAlignment(JLabel.LEFT);

		pathField.setName("TextField.White");
		pathField.setFont(textFont);

		// The canonical path can throw IOException; in that case the field falls back to the
		// absolute path, so it is never left empty at construction.
		try {
			pathField.setText(this.collectionPath.getCanonicalPath());
		} catch (IOException e1) {
			pathField.setText(this.collectionPath.getAbsolutePath());
		}
		pathField.setEditable(false);

		panelCollection.add(labelPath, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 20, 7, 0), 0, 0));
		// Gridwidth 0 is GridBagConstraints.REMAINDER, so the field spans the rest of row 1. Its
		// left inset of 120 places it after the 105-wide label in the same cell.
		panelCollection.add(pathField, new GridBagConstraints(0, 1, 0, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 120, 7, 30), 0, 0));

		MyButton changePath = new MyButton("Изменить");
		changePath.setPreferredSize(dimension);
		changePath.setName("Button.Black");
		changePath.setFont(textFont);
		changePath.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The chooser opens at the current selection. Its result replaces both the
				// displayed text and collectionPath, while originalCollectionPath is left
				// untouched.
				String downloadsDirectory = mainView.showFolderChooser(collectionPath, false);
				pathField.setText(downloadsDirectory);
				collectionPath = new File(downloadsDirectory);

				repaint();
				// Other listeners are told that the current settings changed; the event source is
				// this anonymous listener, not the page.
				eventDispatcher.fireEvent(new UpdateCurrentSettingsButtonEvent(this));
			}
		});
		panelCollection.add(changePath, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(0, 0, 10, 30), 0, 0));

		allFiles = new JCheckBox("<html><font color=\"black\">"
				+ "Перенос всех раздач, а не только раздач, лежащих в старой папке коллекции." + "</font></html>");
		allFiles.setPreferredSize(new Dimension(105, 35));
		allFiles.setFont(textFont);

		final MyButton moveEverythingToCollection = new MyButton("Перенести все в коллекцию");
		moveEverythingToCollection.setPreferredSize(new Dimension(210, 24));
		moveEverythingToCollection.setName("Button.Black");
		moveEverythingToCollection.setFont(textFont);
		moveEverythingToCollection.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				ChangeCollectionPage.this.eventDispatcher
						.fireEvent(new MoveContentsToCollectionEvent(ChangeCollectionPage.this));
			}
		});

		final MyButton cancel = new MyButton("Отмена");
		cancel.setPreferredSize(dimension);
		cancel.setName("Button.Black");
		cancel.setFont(textFont);
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				listener.clickButton1();
			}
		});

		final MyButton save = new MyButton("Сохранить");
		save.setPreferredSize(dimension);
		save.setName("Button.Green");
		save.setFont(textFont);
		save.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// With no selected folder, nothing is compared or fired, but the dialog listener
				// is still called below.
				if (collectionPath != null) {
					String oldAbsolutePath = originalCollectionPath.getAbsolutePath();
					String newAbsolutePath = collectionPath.getAbsolutePath();

					// Every ".\" sequence is removed from the original path before the comparison.
					// For example, C:\app\.\Downloads becomes C:\app\Downloads, so picking that
					// same folder fires no event. The event itself still receives the unstripped
					// oldAbsolutePath.
					String toCompare = originalCollectionPath.getAbsolutePath().replace(".\\", "");
					if (!toCompare.equals(newAbsolutePath)) {
						boolean allSelected = false;
						eventDispatcher.fireEvent(new BeforeChangeCollectionFolderEvent(ChangeCollectionPage.this,
								oldAbsolutePath, newAbsolutePath, allSelected));
					}
				}
				// Reached whether or not the folder changed, so Save always finishes the same way
				// Cancel does.
				listener.clickButton1();
			}
		});

		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		buttons.add(save);
		buttons.add(cancel);

		add(buttons, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LAST_LINE_END,
				GridBagConstraints.NONE, new Insets(10, 0, 15, 20), 0, 0));

	}

	/**
	 * Call this before the page is shown again: it makes the stored folder the new baseline for
	 * both fields. If the canonical path fails here, the field keeps its previous text.
	 */
	public void updatePage() {
		collectionPath = propertiesStorage.getFolder(ClientPropertyEnum.DOWNLOADS_FOLDER);
		originalCollectionPath = collectionPath;
		try {
			pathField.setText(this.collectionPath.getCanonicalPath());
		} catch (IOException e) {
		}
		allFiles.setSelected(false);
	}

}
