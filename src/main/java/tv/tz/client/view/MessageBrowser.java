/*
 * Shows one user message at a time in a reusable singleton dialog. addMessges stores the message
 * and a flag saying whether the next button should be offered, then update rebuilds the content
 * panel from scratch. The panel holds a timestamp, the message body and either a next or a close
 * button, or placeholder text and a close button when the message is null. Pressing next only
 * fires a ClickMessageEvent on the EventDispatcher; the dialog does not advance by itself. init
 * must be called once so the title-bar close button hides the dialog.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.client.PlatformProvider;
import tv.tz.client.event.ClickMessageEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.ModelChangeEvent;

@Named
@Singleton
public class MessageBrowser extends AbstractDialog {
	private static final long serialVersionUID = 6759096294626379122L;

	/**
	 * The message currently shown; null makes update show the empty-state text.
	 */
	private MessageModel message;

    @Inject
    private EventDispatcher eventDispatcher;
    
    /**
     * When true, the bottom button is next rather than close.
     */
    private boolean showNext;

    public MessageBrowser() {
        super("Сообщения", 600, 300, true, PlatformProvider.getCurrentPlatform());
    }

    public void init() {
        getCloseButton().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                
                setVisible(false);
            }
        });
    }

    private void update() {
        // Discards the previous content panel so each call shows only the current message.
        removeRestPanel();

        JPanel rootPanel  = new JPanel();
        rootPanel.setLayout(new GridBagLayout());
        
        if (message != null) {
        	// Notifies listeners of a model change each time a non-null message is shown, before
        	// its view is built.
        	eventDispatcher.fireEvent(new ModelChangeEvent(this));
			String messageCreationTime = "";
			long time = 0;
			String title = message.getTitle();
			// Wrapping the body in html makes the JLabel render it as HTML, in black.
			String msg = "<html><font color=\"#000000\" >" + message.getMessage() + "</font></html>";
			time = message.getTime();

			setTitleDialog(title);
			// Formats the millisecond timestamp as day/month/year with 24-hour time, in the
			// default time zone.
			DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            messageCreationTime = formatter.format(calendar.getTime());
			
            JLabel messgeTime = new JLabel();
            messgeTime.setText(messageCreationTime);
            rootPanel.add(messgeTime, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 2), 0, 0));
            
            
            JLabel messageText = new JLabel();
            messageText.setText(msg);
            messageText.setLocation(0, 0);

            // The body spans 10 grid rows and takes all spare weight, which pushes the bottom
            // button toward the lower-right corner.
            rootPanel.add(messageText, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 10, 1, 1, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 2), 0, 0));
            if (showNext) {
            	rootPanel.add(createNextButton(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.SOUTHEAST,
                        GridBagConstraints.NONE, new Insets(0, 2, 2, 2), 0, 0));
            } else {
            	rootPanel.add(createCloseButton(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.SOUTHEAST,
                        GridBagConstraints.NONE, new Insets(0, 2, 2, 2), 0, 0));
            }
        } else {
            JLabel label = new JLabel();
            label.setText("Нет сообщений");

            rootPanel.add(label, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 2), 0, 0));
            
            rootPanel.add(createCloseButton(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.SOUTHEAST,
                    GridBagConstraints.NONE, new Insets(0, 2, 2, 2), 0, 0));
        }
        setRestPanel(rootPanel);
        validate();
        repaint();
    }

    private JButton createNextButton() {
        JButton nextButton = new JButton();
        nextButton.setText("Следующее");
        Dimension dimension = new Dimension(100, 24);
        nextButton.setPreferredSize(dimension);
        nextButton.setMinimumSize(dimension);
        nextButton.setSize(dimension);
        nextButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Fires with a null payload, so this dialog itself does not choose the next
				// message.
				eventDispatcher.fireEvent(new ClickMessageEvent(this, null));
			}
		});
        nextButton.setEnabled(showNext);
        nextButton.setName("Button.Green");
        nextButton.setFont(PTSansFont.REGULAR.getFont(14));
        return nextButton;
    }

	private JButton createCloseButton() {
		JButton closeButton = new JButton();
		closeButton.setName("Button.Black");

		closeButton.setText("Выход");
		Dimension dimension = new Dimension(75, 24);
		closeButton.setPreferredSize(dimension);
		closeButton.setMinimumSize(dimension);
		closeButton.setSize(dimension);
		closeButton.setFont(PTSansFont.REGULAR.getFont(14));
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Only hides the dialog; the stored message stays until addMessges replaces it.
				setVisible(false);
			}
		});
		return closeButton;
	}

    public void addMessges(final MessageModel message, boolean showNext) {
        this.message = message;
        this.showNext = showNext;
        update();
    }
}
