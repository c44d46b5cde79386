/*
 * Wraps JFileChooser so that it is built under the platform look-and-feel and switches back to the
 * application look-and-feel after an open or save dialog closes. Instances should come from the
 * factory methods, which set the look-and-feel and treat only directories as traversable; the
 * preview variant also adds an image preview accessory.
 */
package tv.tz.client.view;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileView;

import tv.tz.client.MainView;

public class FileChooser extends JFileChooser{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The platform look-and-feel is set before construction so that the chooser's UI is created
	 * with it.
	 */
	public static FileChooser getInstance() {
		MainView.setPlatformLookAndFeel();
		FileChooser jFileChooser = new FileChooser();
		jFileChooser.setFileView(new FileView() {
			@Override
			public Boolean isTraversable(final File f) {
				return f.isDirectory();
			}
		});
		return jFileChooser;
	}
	public static FileChooser getPreviewInstance(){
		// The previewer both listens for property changes and is shown as the accessory panel.
		FileChooser jFileChooser = getInstance();
	    ImagePreview previewer = new ImagePreview(jFileChooser);
	    jFileChooser.addPropertyChangeListener(previewer);
	    jFileChooser.setAccessory(previewer);

	    return jFileChooser;
		
	}
	protected void putBackLookAndFeel() {
		MainView.setApplicationLookAndFeel();
	}
	
	@Override
	public int showOpenDialog(final Component parent) throws HeadlessException {
		// Restores the application look-and-feel after the modal dialog returns, whatever the user
		// chose.
		int result = super.showOpenDialog(parent);
		putBackLookAndFeel();
		return result;
	}
	
	@Override
	public int showSaveDialog(final Component parent) throws HeadlessException {
		int result = super.showSaveDialog(parent);
		putBackLookAndFeel();
		return result;
	}
}
