/*
 * Shows a message asking the user to authorise, with link buttons that open a LoginDialog and a
 * RegistrationDialog. Both dialogs are built from the stored event dispatcher and model. The
 * longer constructor puts a heading above a centred row of middle text, login link, joining words,
 * registration link and trailing text, all at size 15. The shorter one puts the label, login link,
 * "или" and registration link in a single flow row at size 13. setModel changes the model passed
 * to dialogs opened later, and setLabelText replaces the text of the first label.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import tv.tz.client.PlatformProvider;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.Model;

/**
 * Panel indicates that you need authorisation and offers login and registration links
 * 
 */
public class NeedAuthorizPanel extends JPanel {

	private Model model;
	private EventDispatcher eventDispatcher;

	private JLabel label;
	private JLabel label2;
	private JLabel label3;

	/**
	 * The three strings fill, in order, the heading, the text before the login link and the text
	 * after the registration link.
	 */
	public NeedAuthorizPanel(final Window parent, EventDispatcher pEventDispatcher, Model pModel, String textLabel, String middleText, String afterText) {

		this.model = pModel;
		this.eventDispatcher = pEventDispatcher;
		Font labelFont = PTSansFont.REGULAR.getFont(15);

		this.setName("Panel.Grey");
		this.setLayout(new GridBagLayout());
		label = new JLabel(textLabel);
		label.setFont(labelFont);
		label.setName("Label.TagEditor");

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

		label2 = new JLabel(middleText);
		label2.setFont(labelFont);
		label2.setName("Label.TagEditor");
		// The links get a null URI, so their own action opens nothing. The dialogs are opened by
		// the mouse listeners added here instead.
		MyLink enter = new MyLink(null, "вход");
		enter.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// The handler reads the fields through NeedAuthorizPanel.this when the press
				// happens, so a model set later by setModel is used. setLocationRelativeTo(null)
				// centres the dialog on the screen.
				LoginDialog loginDialog = new LoginDialog(parent, 275, 235, NeedAuthorizPanel.this.eventDispatcher, PlatformProvider.getCurrentPlatform(),
						NeedAuthorizPanel.this.model);

				loginDialog.setLocationRelativeTo(null);
				loginDialog.setVisible(true);
			}
		});
		enter.setVerticalAlignment(SwingConstants.BOTTOM);
		enter.setFont(labelFont);

		JLabel labelOr = new JLabel("для авторизации или");
		labelOr.setFont(labelFont);
		labelOr.setName("Label.TagEditor");
		labelOr.setVerticalAlignment(SwingConstants.BOTTOM);

		MyLink registration = new MyLink(null, "зарегистрируйтесь");
		registration.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// Centres the 270x385 dialog on the screen, minus 35 pixels at the bottom. On a
				// 1920x1080 screen this gives x 825 and y 330.
				int width = 270;
				int height = 385;
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				double widthScreen = screenSize.getWidth();
				double heightScreen = screenSize.getHeight() - 35;
				int xOnScreen = (int) (widthScreen - width) / 2;
				int yOnScreen = (int) (heightScreen - height) / 2;

				RegistrationDialog newContentDialog = new RegistrationDialog(parent, width, height, NeedAuthorizPanel.this.eventDispatcher, NeedAuthorizPanel.this.model);

				newContentDialog.setBounds(xOnScreen, yOnScreen, width, height);
				newContentDialog.setVisible(true);
			}
		});
		registration.setVerticalAlignment(SwingConstants.BOTTOM);

		registration.setFont(labelFont);

		label3 = new JLabel(afterText);
		label3.setFont(labelFont);
		label3.setName("Label.TagEditor");
		panel.add(label2);
		panel.add(enter);
		panel.add(labelOr);
		panel.add(registration);
		panel.add(label3);

		// The heading sits in row 0 and the link row in row 1, both centred and not stretched.
		this.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
		this.add(panel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
	}

	/**
	 * Unlike the longer constructor, this one sets no panel style name, and the label is
	 * bottom-aligned to line up with the links.
	 */
	public NeedAuthorizPanel(final Window parent, EventDispatcher pEventDispatcher, Model pModel, String textLabel) {

		this.model = pModel;
		this.eventDispatcher = pEventDispatcher;
		Font labelFont = PTSansFont.REGULAR.getFont(13);

		// Puts everything in one centred row, with 5-pixel gaps between parts and 2 pixels above
		// and below.
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));

		label = new JLabel(textLabel);
		label.setFont(labelFont);
		label.setName("Label.TagEditor");
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		this.add(label);

		// As in the longer constructor, the null URI means the mouse listener alone opens the
		// login dialog.
		MyLink enter = new MyLink(null, "войдите");
		enter.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				LoginDialog loginDialog = new LoginDialog(parent, 275, 235, NeedAuthorizPanel.this.eventDispatcher, PlatformProvider.getCurrentPlatform(),
						NeedAuthorizPanel.this.model);

				loginDialog.setLocationRelativeTo(null);
				loginDialog.setVisible(true);
			}
		});
		enter.setVerticalAlignment(SwingConstants.BOTTOM);
		enter.setFont(labelFont);
		this.add(enter);

		JLabel labelOr = new JLabel("или");
		labelOr.setFont(labelFont);
		labelOr.setName("Label.TagEditor");
		labelOr.setVerticalAlignment(SwingConstants.BOTTOM);
		this.add(labelOr);

		MyLink registration = new MyLink(null, "зарегистрируйтесь");
		registration.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// Uses the same centring as the longer constructor: 270x385 on the screen minus 35
				// pixels at the bottom.
				int width = 270;
				int height = 385;
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				double widthScreen = screenSize.getWidth();
				double heightScreen = screenSize.getHeight() - 35;
				int xOnScreen = (int) (widthScreen - width) / 2;
				int yOnScreen = (int) (heightScreen - height) / 2;

				RegistrationDialog newContentDialog = new RegistrationDialog(parent, width, height, NeedAuthorizPanel.this.eventDispatcher, NeedAuthorizPanel.this.model);

				newContentDialog.setBounds(xOnScreen, yOnScreen, width, height);
				newContentDialog.setVisible(true);
			}
		});
		registration.setVerticalAlignment(SwingConstants.BOTTOM);

		registration.setFont(labelFont);
		this.add(registration);
	}

	/**
	 * Affects only dialogs opened after this call, because the handlers read the field at press
	 * time.
	 */
	public void setModel(Model model) {
		this.model = model;
	}

	/**
	 * label is created by both constructors, so it is never null here.
	 */
	public void setLabelText(String text) {
		this.label.setText(text);
	}
}
