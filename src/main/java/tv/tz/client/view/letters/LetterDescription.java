/*
 * Shows the body of the letter selected in LettersModel inside the scrolling description panel.
 * update is the entry point: it brings up the wait panel while the model is loading and skips work
 * when the same letter is already shown. Otherwise it rebuilds the content with showLetter or a
 * prompt label, and it reports the first viewing of an unread letter through LetterIsShownEvent.
 * showLetter fills labels and staticHeight, which the inherited scroll-pane paint reuses to
 * recompute heights when the width changes.
 */
package tv.tz.client.view.letters;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Named;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.catalog.model.user.messages.MessageTypeEnum;
import tv.tz.client.event.letters.LetterIsShownEvent;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.PTSansFont;

@Named
@Scope(value = "prototype")
public class LetterDescription extends LetterDescViewScrollPane {

	private static final long serialVersionUID = 1L;

	protected final static Logger log = LoggerFactory
			.getLogger(LetterDescription.class);

	protected MessageModel letter;
	/**
	 * Holds the id of the letter shown before the current update. It is compared with the model's
	 * current letter so the same content is not rebuilt.
	 */
	protected Long oldLetterInfoId;

	protected Font linkFont;

	protected double heightMainBox;

	public LetterDescription() {
		setName("Panel.White");

		setLayout(new GridBagLayout());
		scrollPane.getVerticalScrollBar().setName("ScrollBar.White");
		scrollPane.setPreferredSize(new Dimension(100, 10));

		linkFont = (PTSansFont.REGULAR.getFont(13));
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	protected void update() {
		// while the letter is still loading, show the wait panel and stop here
		if (!waitLayer.getWaitPanel().isVisible() && lettersModel.isWaitLetter()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					
					waitLayer.getWaitPanel().setVisible(true);
				}
			});
			
			// Only an update that finds the wait panel hidden stops here. Once the deferred call
			// has made it visible, later updates go on to the rebuild even while loading
			// continues.
			return;
		}

		oldLetterInfoId = letter == null ? null : new Long(letter.getId());
		// For example, if letter 7 is shown and the model still points at 7, nothing is rebuilt
		// and no read event is sent again.
		if (oldLetterInfoId != null && lettersModel.getCurrentLetter() != null && oldLetterInfoId.equals(
						lettersModel.getCurrentLetter().getId())) {
			return;
		}
		letter = lettersModel.getCurrentLetter();
		removeAll();

		labels.clear();
		if (letter != null) {
			showLetter();
			// The read event is sent only when the letter has just been rebuilt and is still
			// marked unread.
			if (!letter.isRead()) {
				eventDispatcher.fireEvent(new LetterIsShownEvent(this, letter
						.getId()));
			}
		} else if (!lettersModel.getMessagesMapById().isEmpty()) {
			addFoundNothing();
		}

		super.update();

		// Each rebuilt letter opens scrolled to the top.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				scrollPane.getVerticalScrollBar().setValue(0);
			}
		});
		if (waitLayer.getWaitPanel().isVisible() && !lettersModel.isWaitLetter()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
						waitLayer.getWaitPanel().setVisible(false);
				}
			});
		}
	}

	protected void showLetter() {
		mainBoxPanel.removeAll();
		// Uses the same width as the scroll pane's paint, the scroll pane width minus 30, so the
		// heights measured here match its later recomputations.
		final int widthMainBoxPanel = scrollPane.getWidth() - 30;

		mainBoxPanel.setLayout(new BoxLayout(mainBoxPanel, BoxLayout.Y_AXIS));
		add(mainBoxPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE,
				1, 1, 0.2, 0.2, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));

		// Starts at 10 to cover the top inset of mainBoxPanel. staticHeight keeps this offset for
		// the paint recomputation.
		heightMainBox = 10;
		staticHeight = heightMainBox;
		MessageTypeEnum messageType = letter.getMessageType();
		// Broadcast letters get their title in bold above the body, and the two line breaks add
		// space before the message.
		if (MessageTypeEnum.FOR_ALL_CLIENTS == messageType
				|| MessageTypeEnum.FOR_ALL_USERS == messageType) {
			String title = letter.getTitle();
			if (title != null) {

				JEditorPane currentLabel = new JEditorPane();
				currentLabel.setContentType("text/html");

				currentLabel.setText(title + "<br><br>");
				currentLabel.setFont(PTSansFont.BOLD.getFont(14));
				currentLabel.setEditable(false);
				labels.add(currentLabel);

				heightMainBox += getFixedWidth(currentLabel, widthMainBoxPanel);

				JPanel currentPanel = new JPanel();
				currentPanel.setLayout(new GridBagLayout());
				currentPanel.add(currentLabel, new GridBagConstraints(0, 0, 1, 1, 1.0,
						1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
						new Insets(0, 18, 0, 0), 0, 0));

				mainBoxPanel.add(currentPanel);
			}
		}

		String description = letter.getMessage();
		if (description != null) {
			JEditorPane currentLabel = new JEditorPane();
			currentLabel.setContentType("text/html");

			currentLabel.setText(description);
			currentLabel.setFont(linkFont);
			currentLabel.setEditable(false);

			labels.add(currentLabel);
			heightMainBox += getFixedWidth(currentLabel, widthMainBoxPanel);
			JPanel currentPanel = new JPanel();
			currentPanel.setLayout(new GridBagLayout());

			currentPanel.add(currentLabel, new GridBagConstraints(0, 0, 1, 1, 1.0,
					1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
					new Insets(0, 18, 0, 0), 0, 0));
			mainBoxPanel.add(currentPanel);
		}

		// For example, a title 40 high and a body 120 high give 10 + 40 + 120 = 170 as the box
		// height.
		Dimension dimensionMainBox = new Dimension(widthMainBoxPanel, new Double(
				heightMainBox).intValue());
		mainBoxPanel.setPreferredSize(dimensionMainBox);
		mainBoxPanel.add(new Box.Filler(new Dimension(1, 1), dimensionMainBox,
				dimensionMainBox));

	}

	private void openLink(String html) {
		if (Desktop.isDesktopSupported()) {
			try {
				URI uri = new URI(html);

				if (uri != null) {
					Desktop.getDesktop().browse(uri);
				}
			}
			catch (IOException e) {
				log.error("Cannot open link", e);
			}
			catch (URISyntaxException e) {
				log.error("Cannot open link", e);
			}
		}
	}
	
	private void addFoundNothing() {
		String title = "Выберите письмо";
	
			JLabel text=new JLabel(title);
			text.setIcon(new ImageIcon(FirstView.loadImage("arrow_to_right.png")));
			text.setHorizontalAlignment(JLabel.CENTER);
			text.setHorizontalTextPosition(SwingConstants.RIGHT);
			text.setVerticalTextPosition(SwingConstants.BOTTOM);
			Dimension dimension=new Dimension(250,17);
			text.setPreferredSize(dimension);
			text.setSize(dimension);
			text.setFont(PTSansFont.REGULAR.getFont(14));
			// Adds a single centered label with a 20-pixel bottom inset. NONE fill keeps it at its
			// 250 by 17 size.
			add(text, new GridBagConstraints(0, 0, 1, 1, 1.0,
					1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0, 0, 20, 0), 0, 0));
	}

	// -------------------------------------------------------------------------
	// ------------------ helpers
	// -------------------------------------------------------------------------

	public static void setFixedWidth(JComponent component, int width) {
		component.setPreferredSize(null);
		component.setSize(new Dimension(width, Short.MAX_VALUE));
		Dimension preferredSize = component.getPreferredSize();

		component.setPreferredSize(new Dimension(width, preferredSize.height));
	}
}
