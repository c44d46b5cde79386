/*
 * Shows the content queued for writing to a disk as a list with a running total size, and lets the
 * user name the disk, pick a storage kind and start the write. The list comes from the
 * ModelForWritingToDisk and is rebuilt by update(), which runs once while the page is built and
 * again on every ModelForWritingChanged event. User actions never touch the model directly:
 * clearing, deleting one item, opening an item's files and writing are each sent as events through
 * the EventDispatcher. The size field keeps the total from the last update() and is what the write
 * button checks against the chosen disk.
 */
package tv.tz.client.view.settings;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.DeleteFileFromDisk;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.ModelForWritingChanged;
import tv.tz.client.event.OpenFilesToWriteEvent;
import tv.tz.client.event.WriteToDiskEvent;
import tv.tz.client.model.ModelForWritingToDisk;
import tv.tz.client.model.WrittenContent;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.view.DatalStorageEnum;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.MyComboBox;
import tv.tz.client.view.PTSansFont;
import tv.tz.client.view.SimpleDialog;
import tv.tz.client.view.TypeAnswerButton;
import tv.tz.util.ViewBites;

public class WriteToDiskPage extends JPanel {
	
	/**
	 * Confirmation dialog for deleting one item, created on first use and then reused with a fresh
	 * listener each time.
	 */
	private SimpleDialog dialog;
	private Font textFont;
	private EventDispatcher eventDispatcher;
	private SettingsDialog settingsDialog;
	private JPanel panelContents;
	private ModelForWritingToDisk model;
	
	private JLabel sizeLabel;
	private JTextField nameField;
	private MyComboBox comboBoxDisk;
	
	/**
	 * Sum of getSize() over the listed items, reset and recomputed by every update(), and compared
	 * with the selected disk's getSize() when writing.
	 */
	private long size;
	
	public WriteToDiskPage(SettingsDialog settingsDialog, ModelForWritingToDisk model, ClientPropertiesStorage propertiesStorage, EventDispatcher eventDispatcher) {
		
		this.settingsDialog = settingsDialog;
		this.model = model;
		this.eventDispatcher = eventDispatcher;
		
		textFont = PTSansFont.REGULAR.getFont(14);
		
		setLayout(new GridBagLayout());
		
		// init() creates panelContents and sizeLabel, which update() needs, so the listener that
		// calls update() is registered only afterwards.
		init();
		
		eventDispatcher.addListener(ModelForWritingChanged.class, new AppEventViewListener() {
			
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				update();		
			}
		});

	}

	private void init() {
		
		JButton continueChoice = new JButton("Продолжить выбор");
		continueChoice.setName("Button.Green");
		continueChoice.setFont(textFont);
		continueChoice.setPreferredSize(new Dimension( 140, 24 ));
		continueChoice.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Hands control back to the settings dialog through its first-button callback; the
				// cancel button makes the same call.
				settingsDialog.getListener().clickButton1();
			}
		});
		// The continue button, the clear button and the size label share grid cell (0,0); the
		// clear button's 160-pixel left inset places it just past the 140-pixel continue button,
		// and the label anchors to the cell's far end.
		add(continueChoice, new GridBagConstraints( 0, 0, 1, 1, 0.2, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets( 10, 10, 0, 0 ), 0, 0 ));
		
		JButton clearPanel = new JButton("Очистить");
		clearPanel.setName("Button.Black");
		clearPanel.setFont(textFont);
		clearPanel.setPreferredSize(new Dimension( 80, 24 ));
		clearPanel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				clearPanelWithContents();
			}
		});
		add(clearPanel, new GridBagConstraints( 0, 0, 1, 1, 0.2, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets( 10, 160, 0, 0 ), 0, 0 ));
		
		sizeLabel = new JLabel("Общий размер: ");
		sizeLabel.setFont(textFont);
		add( sizeLabel, new GridBagConstraints( 0, 0, 1, 1, 0.2, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets( 15, 0, 0, 10 ), 0, 0 ) );
		
		
		JPanel panel = new JPanel();
		panel.setName("Panel.Description");
		panel.setLayout(new GridBagLayout());
		// A gridheight of 0 equals GridBagConstraints.REMAINDER, so this panel is the last in its
		// column and, with both weights at 1.0, takes the spare space.
		add(panel, new GridBagConstraints( 0, 1, 1, 0, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets( 10, 0, 1, 1 ), 0, 0 ));
		
		panelContents = new JPanel();
		panelContents.setLayout(new GridBagLayout());
		panel.add(panelContents, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 2, 0, 0, 0 ), 0, 0 ));

		// Runs once panelContents and sizeLabel exist, filling the list before the disk controls
		// are added under it.
		update();
		
		JPanel panelDisk = new JPanel();
		panelDisk.setName("Panel.Description");
		// Fixes the disk area at 80 pixels high; the width of 10 is only a floor, since the panel
		// fills horizontally.
		Dimension dimensionDiskPanel = new Dimension(10, 80);
		panelDisk.setPreferredSize(dimensionDiskPanel);
		panelDisk.setMinimumSize(dimensionDiskPanel);
		panelDisk.setSize(dimensionDiskPanel);
		
		panelDisk.setLayout(new GridBagLayout());
		panel.add(panelDisk, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets( 2, 0, 0, 0 ), 0, 0 ));
		
		JLabel choiceLavel = new JLabel("Выбор носителя:");
		choiceLavel.setFont( textFont );
		panelDisk.add(choiceLavel, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets( 10, 10, 0, 0 ), 0, 0 ));
		
		// Entries follow DatalStorageEnum.values() order, so the combo index maps straight back to
		// the enum in the write handler; the first entry is the default choice.
		List<String> diskList = new LinkedList<String>();
		
		for ( DatalStorageEnum disk : DatalStorageEnum.values() ) {

			diskList.add(disk.getNameDisk() );
		}
		comboBoxDisk = new MyComboBox( settingsDialog, diskList.get(0), diskList );
		comboBoxDisk.setFont(textFont);
		comboBoxDisk.setPreferredSize( new Dimension( 100, 24 ) );
		panelDisk.add( comboBoxDisk, new GridBagConstraints( 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets( 5, 5, 0, 15 ), 0, 0 ) );
		
		
		JLabel nameDisk = new JLabel("Название диска");
		nameDisk.setFont( textFont );
		panelDisk.add(nameDisk, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets( 10, 5, 0, 0 ), 0, 0 ));

		nameField = new JTextField();
		nameField.setName("TextField.White");
		nameField.setFont( textFont );
		// Limits the disk name to 10 characters
		nameField.setDocument(new PlainDocument() {

			@Override
			public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {

				// Null text is dropped without an exception.
				if (str == null) {

					return;
				}
				int length = getLength();

				int strLength = str.length();

				// Text that fits is inserted whole; otherwise only what fits is kept, e.g. with 7
				// characters present and 5 pasted, size is 3 and just the first three are
				// inserted, and a full field takes nothing.
				if (length + strLength <= 10) {

					super.insertString(offset, str, attr);

				} else {

					int size = 10 - length;

					if (size > 0) {

						super.insertString(offset, str.substring(0, size), attr);
					}
				}
			}
		});
		nameField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {

				int keyCode = e.getKeyCode();

				if (Character.isLetterOrDigit(keyCode) || Character.isSpaceChar(keyCode)) {

					super.keyPressed(e);
				}
			}
		});
		panelDisk.add(nameField, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 0 ), 0, 0 ));
		
		Dimension dimensionButton = new Dimension( 90, 24 );
		MyButton writeButton =  new MyButton("Запись");
		writeButton.setName("Button.Green");
		writeButton.setFont( textFont );
		writeButton.setPreferredSize(dimensionButton);
		writeButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				// Treats the combo's selected index as an ordinal into DatalStorageEnum.values(),
				// which holds because the combo was filled in that order.
				DatalStorageEnum kindDisk = DatalStorageEnum.values()[comboBoxDisk.getSelectedIndex()];
				
				// A total larger than the disk's capacity shows an error and fires nothing; a
				// total exactly equal to it is allowed.
				if (kindDisk.getSize() < size) {
					FirstView.createMessageDialog(settingsDialog, "Ошибка",
							"Размер выбранных файлов превышает размер выбранного диска");
					return;
				}
				
				String text = nameField.getText();
				// The name goes out as typed, possibly empty, together with the chosen disk kind.
				eventDispatcher.fireEvent(new WriteToDiskEvent(this, text, kindDisk));
			}
		});
		panelDisk.add(writeButton, new GridBagConstraints( 1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets( 10, 5, 0, 110 ), 0, 0 ));
		
		
		MyButton cancelButton = new MyButton("Отмена");
		cancelButton.setName("Button.Black");
		cancelButton.setFont( textFont );
		cancelButton.setPreferredSize(dimensionButton);
		cancelButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Cancel both returns through the first-button callback and fires the same
				// clearing event as the clear button.
				settingsDialog.getListener().clickButton1();
				clearPanelWithContents();
			}
		});
		panelDisk.add(cancelButton, new GridBagConstraints( 2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets( 10, 5, 0, 15 ), 0, 0 ));
	}
	
	private void clearPanelWithContents() {
		// Carries a null id, unlike the per-item deletion in showDeleteDialog, which passes the
		// content's id.
		eventDispatcher.fireEvent(new DeleteFileFromDisk(this, null));
	}
	
    /**
     * Rebuilds the list from scratch: old rows are removed, one WrittenContentElement is added per
     * model entry, and the total and its label are recomputed.
     */
    public void update() {
        
        panelContents.removeAll();
        
        // Iterates over a copy of the model's list rather than the list itself.
        List<WrittenContent> list = new LinkedList<WrittenContent>(model.getList());
        
        JPanel boxPanel = new JPanel();
        boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.Y_AXIS));
        panelContents.add(boxPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0.2, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Reset so the new total does not stack on the previous one; two items of 100 and 250 give
        // 350.
        size = 0;
        
        if (!list.isEmpty()) {
        	
            for (final WrittenContent content : list) {
                
            	size += content.getSize();
            	
            	// Each row's listener captures its own content: button 2 fires an
            	// OpenFilesToWriteEvent for it, button 1 asks for delete confirmation, and button
            	// 3 does nothing.
            	WrittenContentElement elem = new WrittenContentElement(content, new DialogListener() {
            		
                    @Override
                    public void clickButton3() { }
                    
                    @Override
                    public void clickButton2() {
                    	
						eventDispatcher.fireEvent( new OpenFilesToWriteEvent( this, content ));
                    }
                    
                    @Override
                    public void clickButton1() {
                    	
						showDeleteDialog(content.getId());
                    }
                });

                boxPanel.add(elem);
            }
        }
        sizeLabel.setText("Общий размер: " + ViewBites.changeViewBites(size));
        
        // Needed because children were removed and added while the panel may already be on screen.
        validate();
        repaint();
    }

	protected void showDeleteDialog(final Long contentId) {

		int widthDialog = 390;
		int heightDialog = 130;

		Rectangle bounds = settingsDialog.getBounds();

		// Builds the dialog only once; later calls swap in a new listener so that confirming
		// deletes the id passed to this call, not the one captured the first time.
		if (dialog == null) {
			dialog = new SimpleDialog(settingsDialog, "Удаление", widthDialog, heightDialog,
					"Вы уверены что хотите удалить этот контент?",
					"", null, TypeAnswerButton.YES, TypeAnswerButton.NO,
					new DialogListener() {

						@Override
						public void clickButton3() {
							dialog.setVisible(false);
						}

						@Override
						public void clickButton2() {
							// Only button 2 deletes; buttons 1 and 3 just hide the dialog.
							dialog.setVisible(false);
							eventDispatcher.fireEvent( new DeleteFileFromDisk( this , contentId ) );
						}

						@Override
						public void clickButton1() {
							dialog.setVisible(false);
						}
					});
		} else {

			dialog.updateListener(new DialogListener() {

				@Override
				public void clickButton3() {
					dialog.setVisible(false);
				}

				@Override
				public void clickButton2() {
					dialog.setVisible(false);
					eventDispatcher.fireEvent(new DeleteFileFromDisk( this , contentId ));
				}

				@Override
				public void clickButton1() {
					dialog.setVisible(false);
				}
			});
		}

		// Centres the dialog over the settings dialog, e.g. bounds x 100 and width 790 give x =
		// 100 + (790 - 390) / 2 = 300.
		dialog.setBounds(bounds.x + (bounds.width - widthDialog) / 2,
				bounds.y + (bounds.height - heightDialog) / 2, widthDialog,
				heightDialog);

		dialog.setVisible(true);

	}

}
