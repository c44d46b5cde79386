/*
 * Asks the user what to do with a file of a share and reports the answer as an event. The
 * constructor builds a modal dialog over the given window with three buttons. The first two each
 * fire a CancelFileEvent through the EventDispatcher taken from the application context, carrying
 * the same shareId, model and torrent file but opposite boolean flags, and then hide the dialog.
 * Cancel and the dialog's close button only hide it and fire nothing.
 */
package tv.tz.client;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.CancelFileEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.view.AbstractDialog;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.PTSansFont;
import tv.tz.torrent.common.Torrent;
import tv.tz.util.AplicationContextHolder;

public class DeleteFileDialog extends AbstractDialog {
	
	private static final long serialVersionUID = 3953733401596875253L;
	/**
	 * Set by the instance initializer below, which runs after the superclass constructor returns
	 * and before the constructor body, so every button created there already gets this font.
	 */
	private Font fontLabel;
	{
		fontLabel = PTSansFont.REGULAR.getFont(14);
	}
	public DeleteFileDialog(Window topComponent, final Long shareId,
			final MiniAnthologyModel miniAnthologyModel, final Torrent.TorrentFile torrentFile) {
		super(topComponent, "Удаление файла", 350, 115, true, PlatformProvider.getCurrentPlatform());
		final EventDispatcher eventDispatcher = AplicationContextHolder.getBean(EventDispatcher.class);
		// Because the dialog is modal, a caller that makes it visible stays blocked until one of
		// the handlers below calls setVisible(false).
		setModal(true);
		setLocationRelativeTo(topComponent);
		JPanel root = new JPanel();
		root.setLayout(new GridBagLayout());
		final JButton deleteFromHDD = new JButton("Удалить с диска");
		deleteFromHDD.setName("Button.Green");
		deleteFromHDD.setFont(fontLabel);
		deleteFromHDD.setPreferredSize(new Dimension(150, 25));
		// Inside these anonymous listeners, this is the listener object, so it becomes the event
		// source, while setVisible resolves to the enclosing dialog.
		deleteFromHDD.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The flag is true for this first button and false for the second; everything else
				// passed to the event is identical.
				eventDispatcher.fireEvent(new CancelFileEvent(this, shareId, miniAnthologyModel, torrentFile, true));
				setVisible(false);
			}
		});
		final JButton deleteFromDownloads = new JButton("Оставить на диске");
		deleteFromDownloads.setPreferredSize(new Dimension(150, 25));
		deleteFromDownloads.setFont(fontLabel);
		deleteFromDownloads.setName("Button.Green");
		deleteFromDownloads.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				eventDispatcher.fireEvent(new CancelFileEvent(this, shareId, miniAnthologyModel, torrentFile, false));
				setVisible(false);
			}
		});
		MyButton cancel = new MyButton("Отменить");
		cancel.setPreferredSize(new Dimension(300, 25));
		cancel.setName("Button.Black");
		cancel.setFont(fontLabel);
		cancel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				
			}
		});
		// The title-bar close button behaves exactly like Cancel: it hides the dialog without
		// firing an event.
		this.getCloseButton().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);				
			}
		});
		setLayout(new GridBagLayout());
		// Grid: the two action buttons share row 0 in columns 0 and 1, and Cancel spans both
		// columns in row 1. All three stretch horizontally with equal weights.
		root.add(deleteFromHDD, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0, 0));
		root.add(deleteFromDownloads, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,0,0,5), 0, 0));		
		root.add(cancel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,5,0,5), 0, 0));		 
		// The assembled panel goes to AbstractDialog, which places it in the dialog body.
		setRestPanel(root);
	}
}
