/*
 * Shows a message as centred black HTML text above one Ok button that hides the dialog; the built
 * panel is installed through setRestPanel.
 */
package tv.tz.client.view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InformationDialog extends AbstractDialog {

	private static final long serialVersionUID = -6444784500796014325L;

	public InformationDialog(Window parent, String title, String message,
							 int width, int height) {
		super(parent, title, width, height, false, null);

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		JLabel labelText = new JLabel();
		// The message is placed inside the HTML as is, so any markup it contains is rendered by
		// the label.
		labelText.setText("<html><div align=\"center\" color=black>" + message
				+ "</div></html>");
		labelText.setName("Label.Information");
		labelText.setFont(PTSansFont.REGULAR.getFont(15));

		// RELATIVE y puts each component in the next row; the label spans 1 + 3 + 1 = 5 columns
		// and, with weight 1.0 and BOTH fill, takes the spare space above the button.
		panel.add(labelText,
				new GridBagConstraints(0, GridBagConstraints.RELATIVE,
						1 + 3 + 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
						GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		JButton buttonOk = new JButton("Ok");
		buttonOk.setName("Button.Green");
		buttonOk.setFont(PTSansFont.REGULAR.getFont(14));
		buttonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Hides the dialog without disposing it.
				setVisible(false);
			}
		});

		panel.add(buttonOk,
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1,
						0.3, 0.3, GridBagConstraints.NORTH,
						GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		setRestPanel(panel);
	}
}
