/*
 * Edits a numeric episode tag and, for partner or admin users, adds a multi-episode checkbox and a
 * button that opens a window for matching episodes to files. The parent number editor handles
 * input, and this class only reworks the label row and the value field layout. The button reads
 * the file currently chosen in the add-content dialog and hands that file, or every file beneath
 * it, to the binding window. getBindValue later returns what the window holds, but only while the
 * checkbox is ticked.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

import tv.tz.client.PlatformProvider;
import tv.tz.client.model.Model;
import tv.tz.util.AplicationContextHolder;

/**
 * Редактор тэга для написания номера серии и кнопкой сопоставления
 * 
 */
public class TagEditorEpisodes extends TagEditorNumber {

	private static final long serialVersionUID = -7244422005490384308L;
	
	private JCheckBox multivalue;
	private JButton bindEpisodesButton;
	/**
	 * Created once with the editor and reused, so each click of the button refills the same window
	 * rather than building a new one.
	 */
	private BindEpisodesWindow bindEpisodesWindow = new BindEpisodesWindow(this, 
								"Сопоставление серий", 900, 300, true, PlatformProvider.getCurrentPlatform());
	private AddNewContentDialog addNewContentDialog;

	public TagEditorEpisodes(int quant, boolean justNumbers,
			AddNewContentDialog addNewContentDialog) {
		super(quant, justNumbers);
		this.addNewContentDialog = addNewContentDialog;
	}
	
	@Override
	protected void createNameLabel() {
		super.createNameLabel();
		
		typeNameLabel = new JLabel("");
		add(typeNameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 10, 3, 0), 0, 0));
		
		Model model = AplicationContextHolder.getBean(Model.class);
		
		// Other users never get the checkbox or the button, which leaves multivalue null;
		// getBindValue relies on that to return null.
		if(model.isPartner() || model.isAdmin()) {
			
			multivalue = new JCheckBox("Многосерийный контент");
			add(multivalue,new GridBagConstraints(1, 0, 1, 1, 0, 0,
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					new Insets(0, 10, 3, 0), 0, 0));
			multivalue.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent paramActionEvent) {
					bindEpisodesButton.setEnabled(multivalue.isSelected());
				}
			});
			
			bindEpisodesButton = new JButton("Сопоставить");
			// Starts disabled and then follows the checkbox state through the listener above.
			bindEpisodesButton.setEnabled(false);
			bindEpisodesButton.setPreferredSize(new Dimension(105,24));
			bindEpisodesButton.setName("Button.Black");
			add(bindEpisodesButton,new GridBagConstraints(2, 0, 1, 1, 0, 0,
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					new Insets(0, 10, 3, 0), 0, 0));
			bindEpisodesButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent paramActionEvent) {
					// The dialog's file is read at click time, so it reflects whatever was chosen
					// after the editor was built; with nothing chosen, the click does nothing.
					File contentFile = addNewContentDialog.getFile();
					
					if(contentFile == null) {
						return;
					}
					
					if(contentFile.isDirectory()) {
						// Both filters accept everything, so this collects every file in the
						// directory and in all its subdirectories, not just the top level.
						List<File> files = (List<File>) FileUtils.listFiles(contentFile, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
						bindEpisodesWindow.update(files);
					} else {
						bindEpisodesWindow.update(Arrays.asList(contentFile));
					}
					
					
					bindEpisodesWindow.setVisible(true);
				}
			});
		}
	}
	
	
	@Override
	protected void createValueField() {
		tagValueTextBox = new JFormattedTextField();
		
		super.makeStringField();
		
		// Placed in row 1 under the label row, spanning six columns with full horizontal weight so
		// the field stretches beneath the checkbox and the button.
		add(tagValueTextBox, new GridBagConstraints(0, 1, 6, 1, 1.0, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 0), 0, 0));
	}
	
	public String getBindValue() {
		if(multivalue == null) {
			return null;
		}
		
		if(multivalue.isSelected()) {
			return bindEpisodesWindow.getValue();
		}
		return null;
	}

}
