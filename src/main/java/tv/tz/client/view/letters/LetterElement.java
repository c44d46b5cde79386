/*
 * Renders one row of the letter list: a date line above a text pane holding either the title or
 * the message. The text is bold while the letter is unread, and the row is restyled when it holds
 * the model's current letter. setLetterInfo binds a MessageModel to the row and restyles it, and
 * clear unbinds it so the row can be reused. A left click anywhere on the row fires
 * LetterSelectEvent with the bound letter's id through the dispatcher given to the constructor.
 */
package tv.tz.client.view.letters;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.catalog.model.user.messages.MessageTypeEnum;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.letters.LetterSelectEvent;
import tv.tz.client.model.catalog.LettersModel;
import tv.tz.client.view.PTSansFont;

public class LetterElement extends JPanel {

	public static final int HEIGHT = 71;

	private static final Logger log = LoggerFactory
			.getLogger(LetterElement.class);

	private static final long serialVersionUID = 1L;

	private EventDispatcher eventDispatcher;
	private MessageModel letter;

	private LettersModel lettersModel;

	private MouseAdapter mouseAdapter;
	private JLabel timeLabel;
	private JTextPane description;
	private Font font;
	private Font fontBold;
	private Font font13;
	private Font font13Bold;

	public LetterElement() {
	}

	/**
	 * The dispatcher and model passed here are used later by the click handler and by
	 * setSelectedStyle.
	 */
	public LetterElement(EventDispatcher eventDispatcher,
			LettersModel lettersModel) {
		this.eventDispatcher = eventDispatcher;
		this.lettersModel = lettersModel;
		setName("Panel.ContentElement");
		setLayout(new GridBagLayout());
		font = PTSansFont.REGULAR.getFont(12);
		font13 = PTSansFont.REGULAR.getFont(13);

		fontBold = PTSansFont.BOLD.getFont(12);
		font13Bold = PTSansFont.BOLD.getFont(13);
		timeLabel = new JLabel();
		timeLabel.setVerticalAlignment(JLabel.TOP);
		timeLabel.setVerticalTextPosition(SwingConstants.TOP);
		timeLabel.setPreferredSize(new Dimension(50, 17));
		timeLabel.setFont(font);

		description = new JTextPane();
		description.setPreferredSize(new Dimension(50, 30));

		// The negative top inset pulls the text up three pixels, closer to the date.
		description.setBorder(BorderFactory.createEmptyBorder(-3, 0, 0, 0));
		description.setName("TextPane.BlackText");
		description.setEditable(false);
		
		description.setFont(font13);

		add(timeLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 9, 0, 5), 0, 0));

		add(description, new GridBagConstraints(0, 1, 1, 1, 1.0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 9, 5, 5), 0, 0));

		registerMouseListener();
	}

	private void registerMouseListener() {
		mouseAdapter = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Clicks with other buttons, or on a cleared row, do nothing.
				if (SwingUtilities.isLeftMouseButton(e) && letter != null) {
					eventDispatcher.fireEvent(new LetterSelectEvent(
							LetterElement.this, letter.getId()));
				} else {
					return;
				}
			}
		};

		// The listener is also registered on the child components, so presses on the text pane,
		// which handles mouse events itself, still select the row.
		addMouseListener(mouseAdapter);
		description.addMouseListener(mouseAdapter);
		timeLabel.addMouseListener(mouseAdapter);
	}

	/**
	 * 
	 * @return description
	 */
	public JTextPane getDescription() {
		return description;
	}

	/**
	 * Resets the text, the binding and the component name, but leaves the fonts as they were.
	 */
	public void clear() {
		description.setText("");
		timeLabel.setText("");
		letter = null;
		setName("Panel.ContentElement");
		description.repaint();
	}

	public void setLetterInfo(MessageModel letterInfo) {
		this.letter = letterInfo;
		if (letterInfo != null) {
			setSelectedStyle();
			setTimeText(letter.getTime());
			MessageTypeEnum messageType = letter.getMessageType();
			// Broadcast letters show their title in the row, and all others show the message text.
			if (MessageTypeEnum.FOR_ALL_CLIENTS == messageType || MessageTypeEnum.FOR_ALL_USERS == messageType) {
				setDescriptionText(letter.getTitle());
			} else {
				setDescriptionText(letter.getMessage());
			}
		} else {
			// A null letter keeps the previous text and only changes the preferred size to 10 by
			// 60.
			setPreferredSize(new Dimension(10, 60));
		}
	}
	

	public synchronized void setSelectedStyle() {
		if (letter == null) {
			return;
		}
		Long currentLetterId = lettersModel.getCurrentLetterId();
		// The current letter changes only the component name and keeps whatever fonts were set
		// before. Read state sets the fonts only for the other rows.
		if (currentLetterId != null && letter.getId().equals(currentLetterId)) {
			setName("Panel.Blue");
		} else {
			setName("Panel.ContentElement");
			if (letter.isRead()) {
				timeLabel.setFont(font);
				description.setFont(font13);
			} else {
				timeLabel.setFont(fontBold);
				description.setFont(font13Bold);
			}
		}
	}

	public boolean isContainsContent(MessageModel another) {
		if (letter == null || another == null) {
			return false;
		}
		// Rows without an id never match, even against the same object.
		if (letter.getId() == null || another.getId() == null) {
			return false;
		}
		return letter.getId().equals(another.getId());
	}

	// ------------------------------------------------------------------------------------------------------------
	// ---------------------- elements
	// ------------------------------------------------------------------------------------------------------------
	public void setTimeText(Long time) {
		if (time != null) {
			// Uses a day.month.year hours:minutes pattern in the JVM default time zone. A null
			// time leaves the previous text.
			timeLabel.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm")
					.format(new Date(time)));
		}
	}

	public void setDescriptionText(String text) {
		description.setText(text);
	}

	public void setRead(boolean read) {
		if (letter != null) {
			// Changes the bound MessageModel itself, so every holder of that object sees the new
			// state. The fonts change only at the next setSelectedStyle call.
			letter.setRead(read);
		}
	}

}
