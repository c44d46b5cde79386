/*
 * Acts as the main-menu button for the letters section and shows the unread-letter count beside
 * its icon. A click asks the dispatcher to switch the menu to LETTERS, and a
 * LetterButtonNeedsUpdate event rewrites the label text. Both paths use the injected model and
 * dispatcher, and they are read only when events arrive.
 */
package tv.tz.client.view.letters;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.MainMenuClickEvent;
import tv.tz.client.event.letters.LetterButtonNeedsUpdate;
import tv.tz.client.model.Model;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.HelvFont;
import tv.tz.client.view.MainMenuItem;

@Named
@Singleton
public class LetterButton extends JButton {
	
	@Inject
	private Model model;
	
	@Inject
	private EventDispatcher eventDispatcher;

	public LetterButton() {
		setName("Button.WhiteText");
		setFont(HelvFont.NORMAL.getFont(10));

		setForeground(Color.YELLOW);
		setPreferredSize(new Dimension(85, 20));

		setIcon(new ImageIcon(FirstView.loadImage("letter.png")));

		setHorizontalAlignment(SwingConstants.LEFT);
		setHorizontalTextPosition(SwingConstants.RIGHT);
		setVerticalAlignment(SwingConstants.CENTER);

		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The field is read at click time, not in the constructor, because field injection
				// fills it only after construction. A click while LETTERS is already the current
				// item fires nothing.
				MainMenuItem currentMenuItem = model.getCurrentMenuItem();
				if (currentMenuItem != null
						&& MainMenuItem.LETTERS == currentMenuItem) {
					return;
				}

				eventDispatcher.fireEvent(new MainMenuClickEvent(this,
						MainMenuItem.LETTERS));
			}
		});
	}
	

	/**
	 * Registration waits for PostConstruct because the dispatcher is still null inside the
	 * constructor.
	 */
	@PostConstruct
	private void registerListener() {
		eventDispatcher.addListener(LetterButtonNeedsUpdate.class,
				new AppEventViewListener() {

					@Override
					public void handleAppEvent(AppEvent appEvent) {
						LetterButtonNeedsUpdate event = (LetterButtonNeedsUpdate) appEvent;
						updateText(event.getNotReadLetters() + "");
					}
				});
	}

	/**
	 * For example, 0 clears the text and 3 gives " (3)". Text that does not parse as an integer
	 * skips the zero check and is shown in parentheses as it is.
	 */
	private synchronized void updateText(String text) {
		try {
			Integer i = new Integer(text);
			if (i == 0) {
				setText("");
				return;
			}
		} catch (Exception e) {

		}

		setText(" (" + text + ")");
	}
}
