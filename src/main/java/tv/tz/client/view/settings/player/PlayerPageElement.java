/*
 * One row of the player settings: a radio button and the type's name, and for every type other
 * than EMBEDDED also a path field with a browse button. The radio button joins the caller's
 * ButtonGroup, so only one row across the page can be selected. getPath returns null when there is
 * no field or the text is blank, and otherwise the raw text.
 */
package tv.tz.client.view.settings.player;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import tv.tz.client.PlatformProvider;
import tv.tz.client.player.PlayerTypeEnum;
import tv.tz.client.view.FileChooser;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.PTSansFont;

public class PlayerPageElement extends JPanel {

	private static final long serialVersionUID = -7554443336012351179L;
	
	Font textFont = PTSansFont.REGULAR.getFont(14);
	private JRadioButton radioButton;
	/**
	 * Stays null for EMBEDDED rows; getPath relies on that to return null.
	 */
	private JTextField pathField;
	private PlayerTypeEnum type;

	public PlayerPageElement(PlayerTypeEnum type, String path, ButtonGroup group, boolean selected) {
		this.type = type;
		radioButton = new JRadioButton();
		this.setLayout(new GridBagLayout());
		JLabel label = new JLabel(type.getName());
		label.setFont(textFont);
		// The radio button spans two grid rows so it sits beside both the name label and the path
		// panel below it.
		this.add(
				radioButton,
				new GridBagConstraints(0, 0, 1, 2, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 5), 0, 0));
		this.add(
				label,
				new GridBagConstraints(1, 0, 1, 1, 1, 1,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
		group.add(radioButton);
		// ButtonGroup.setSelected acts only when the flag is true, so passing false leaves the
		// group's current selection as it is.
		group.setSelected(radioButton.getModel(), selected);
		// EMBEDDED rows stop here with no path controls.
		if (PlayerTypeEnum.EMBEDDED == type) return;
		JPanel pathPanel = new JPanel();
		pathPanel.setLayout(new GridBagLayout());
		JLabel pathLabel = new JLabel("Путь:");
		pathLabel.setPreferredSize(new Dimension(40, 25));
		pathLabel.setFont(textFont);
		pathPanel.add(
				pathLabel,
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
		pathField = new JTextField();
		// A null path leaves the field empty.
		pathField.setText(path);
		pathField.setPreferredSize(new Dimension(300, 25));
		pathField.setName("TextField.White");
		pathField.setFont(textFont);
		pathPanel.add(
				pathField,
				new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
		MyButton browseButton = new MyButton("Обзор...");
		browseButton.setFont(textFont);
		browseButton.setName("Button.Green");
		browseButton.setPreferredSize(new Dimension(100, 25));
		pathPanel.add(
				browseButton,
				new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		browseButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The chooser is set to files only, the platform's player filter and the
				// platform's app folder on every click, before it is shown.
				JFileChooser jFileChooser = FileChooser.getInstance();
				jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				jFileChooser.setFileFilter(PlatformProvider.getCurrentPlatform().getPlayerFileFilter());
				jFileChooser.setCurrentDirectory(new File(PlatformProvider.getCurrentPlatform().getAppFolder()));
				int returnVal = jFileChooser.showOpenDialog(PlayerPageElement.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					pathField.setText(jFileChooser.getSelectedFile().getAbsolutePath());
					// The chooser's selected file is cleared after the path is copied, so this
					// choice is not carried into a later opening.
					jFileChooser.setSelectedFile(new File(""));
				}
			}
		});
		this.add(
				pathPanel,
				new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));

	}

	public boolean isSelected() {
		return radioButton.getModel().isSelected();
	}

	public String getPath() {
		if (pathField == null) return null;
		String text = pathField.getText();
		// Whitespace-only text counts as no path, but non-blank text is returned untrimmed, so the
		// save check tests the exact string typed, spaces included.
		if (text.trim().isEmpty()) return null;
		return text;
	}

	public PlayerTypeEnum getPlayerType() {
		return type;
	}
}
