/*
 * Builds an on/off page: a label, a toggle button and a description pane. The initial state comes
 * from a stored property when the page is built. Each click flips serviceWorks, restyles the
 * button and fires an event with the new value; the page itself never writes the property back.
 * The protected methods getLabelText, getPropertyValue, fireEvent and prepare let a subclass reuse
 * this layout for another switch. The no-argument constructor skips prepare, so a subclass using
 * it must call prepare itself.
 */
package tv.tz.client.view.settings;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import tv.tz.client.event.ChangeUpnpParameters;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.PTSansFont;
import tv.tz.client.view.newspage.AgeLinksDialog;

public class UpnpPage extends JPanel {
	private static final long serialVersionUID = 5452911669098668683L;
	protected EventDispatcher eventDispatcher;
	protected Window mainWindow;
	protected boolean serviceWorks;
	private Font textFont;
	private MyButton onButton;

	public UpnpPage(){
		
	}
	
	public UpnpPage(Window parent, ClientPropertiesStorage propertiesStorage, EventDispatcher eventDispatcher) {
		this.eventDispatcher = eventDispatcher;
		this.mainWindow = parent;
		prepare(propertiesStorage, getPropertyValue(propertiesStorage));
	}

	protected void prepare(ClientPropertiesStorage propertiesStorage, String propertyUpnp) {
		// A missing, empty or "1" value means on; anything else, such as "0", means off.
		if (propertyUpnp == null || propertyUpnp.isEmpty() || "1".equals(propertyUpnp)) {
			serviceWorks = true;
		} else {
			serviceWorks = false;
		}
		// The font must be set before init, which applies it to the label and the button.
		textFont = PTSansFont.REGULAR.getFont(14);
		setLayout(new GridBagLayout());
		init();
	}

	protected void openAgeLinksDiaslog() {
		AgeLinksDialog ageLinksDialog = new AgeLinksDialog(mainWindow);
		ageLinksDialog.setVisible(true);
	}

	protected String getLabelText() {
		return "Сервис UPnP";
	}

	protected String getPropertyValue(ClientPropertiesStorage propertiesStorage) {
		return propertiesStorage.getProperty(ClientPropertyEnum.UPNP_SERVICE);
	}

	/**
	 * Sends the current serviceWorks, so it must run after the click handler has flipped the flag.
	 */
	protected void fireEvent() {
		eventDispatcher.fireEvent(new ChangeUpnpParameters(this, serviceWorks));
	}

	private void init() {
		JLabel label = new JLabel(getLabelText());
		label.setFont(textFont);
		onButton = new MyButton("Выключить");
		// The button always shows the action that a click will perform. When the service is on it
		// offers to switch off and is named Button.Black; when off it offers to switch on and is
		// named Button.Green.
		if (serviceWorks) {
			onButton.setName("Button.Black");
		} else {
			onButton.setText("Включить");
			onButton.setName("Button.Green");
		}
		onButton.setFont(textFont);
		onButton.setHorizontalAlignment(SwingConstants.LEFT);
		onButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Text, name and font are reset together on each toggle so the button stays
				// consistent with the flag.
				if (serviceWorks) {
					serviceWorks = false;
					onButton.setText("Включить");
					onButton.setName("Button.Green");
					onButton.setFont(textFont);
				} else {
					serviceWorks = true;
					onButton.setText("Выключить");
					onButton.setName("Button.Black");
					onButton.setFont(textFont);
				}
				fireEvent();
			}
		});
		JEditorPane text = new JEditorPane();
		text.setName("EditorPane.Description");
		text.setEnabled(false);
		text.setContentType("text/html");
		text.setFont(textFont);
		text.setFont(PTSansFont.REGULAR.getFont(13));
		String descriptionText = "";
		text.setText(descriptionText);		
		text.setMargin(new Insets(0, 0, 5, 0));
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		// The label and button share extra width equally, and the description pane spans both
		// columns beneath them.
		panel.add(label, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
		panel.add(onButton, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(4, 10, 0, 0),
				0, 0));
		panel.add(text, new GridBagConstraints(0, 1, 2, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(4, 0, 0, 0), 0,
				0));
		// Fill NONE with weighty 0.2 keeps the inner panel at its preferred size, anchored to the
		// top-left with 10-pixel margins.
		add(panel, new GridBagConstraints(0, 0, 1, 1, 1, 0.2, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
	}

}
