/*
 * Renders one chat message: author login, a timestamp shown only on hover, a menu button and an
 * HTML text pane. After the text is inserted, a document listener replaces smiley signs with icons
 * once and sizes the panel from the wrapped text height. The last element then asks for the chat
 * scroll bar to be set. Choosing a menu entry fires a ChangeChatAnswerEvent carrying this
 * message's id.
 */
package tv.tz.client.view.chat;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLEditorKit;

import tv.tz.catalog.content.dto.DtoChatMessage;
import tv.tz.catalog.model.registration.DtoUser;
import tv.tz.client.MainView;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.SetChatScrollBarEvent;
import tv.tz.client.event.chat.ChangeChatAnswerEvent;
import tv.tz.client.model.Model;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.ManageChatAnswerButtons;
import tv.tz.client.view.PTSansFont;
import tv.tz.client.view.SmileyEnum;
import tv.tz.client.view.filter.Selectable;
import tv.tz.client.view.filter.SelectorDialog;
import tv.tz.util.ViewTime;

@SuppressWarnings({ "serial" })
public class AnswerElement extends JPanel {

	private EventDispatcher eventDispatcher;
	private JLabel name;
	private JLabel time;
	private JTextPane answer;
	private JButton choice;
	private MainView mainView;
	private Model model;
	private DtoChatMessage element;
	private SelectorDialog<String> dialog;
	private int widthPanel;
	// Set on the first deferred insert pass so that smiley replacement and sizing run only once
	// per element.
	private boolean fixedSize;
	private int index;
	private int size;

	public AnswerElement(int index, int size, MainView mainView, int width,
			Model pModel, EventDispatcher eventDispatcher,
			tv.tz.catalog.content.dto.DtoChatMessage elem) {
		this.index = index;
		this.size = size;
		widthPanel = width;
		this.eventDispatcher = eventDispatcher;
		this.mainView = mainView;
		model = pModel;

		element = elem;
		setName("Panel.Answer");

		setLayout(new GridBagLayout());

		// With no user, the login label stays a blank and the time loses its " - " prefix.
		String login = " ";
		String timeText = " - ";
		name = new JLabel();
		DtoUser user = element.getUser();
		if (user != null) {
			login = user.getLogin();
		} else {
			timeText = "";
		}
		name.setText(login);
		name.setName("Label.GreyText");
		name.setFont(PTSansFont.REGULAR.getFont(11));

		time = new JLabel(timeText + ViewTime.viewDateTime(element.getTime()));
		time.setName("Label.RedText");
		time.setFont(PTSansFont.REGULAR.getFont(11));
		time.setVisible(false);

		answer = new JTextPane();
		answer.setName("EditorPane.Description");
		answer.setEditable(false);
		answer.setFont(PTSansFont.REGULAR.getFont(13));
		answer.setContentType("text/html");
		answer.setEditorKit(new HTMLEditorKit());
		// The listener is installed before setText, so inserting the message itself triggers
		// smiley replacement and sizing.
		initListener();

		answer.setText(element.getMessage());
		answer.setMargin(new Insets(0, 0, 3, 0));

		fixedSize = false;

		choice = new JButton();
		choice.setOpaque(false);
		choice.setIcon(new ImageIcon(FirstView.loadImage("blueMenuButton.png")));
		choice.setMinimumSize(new Dimension(13, 13));
		choice.setVisible(false);

		add(name, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						12, 8, 0, 0), 0, 0));

		add(time, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						12, 0, 0, 0), 0, 0));

		add(choice, new GridBagConstraints(2, 0, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						12, 0, 0, 23), 0, 0));

		add(answer, new GridBagConstraints(0, 1, 3, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,
						8, 4, 0), 0, 0));

		// One adapter is shared by the panel, the text pane and the menu button, so hover styling
		// follows the pointer over all three. Leaving any of them hides the time and the menu
		// button.
		MouseAdapter mouseAdapterOverPanel = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent arg0) {
				setName("Panel.AnswerOverMouse");
				name.setName("Label.RedText");
				time.setVisible(true);
				AnswerElement.this.validate();
				AnswerElement.this.repaint();
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				setName("Panel.Answer");
				name.setName("Label.GreyText");
				time.setVisible(false);
				choice.setVisible(false);
				AnswerElement.this.validate();
				AnswerElement.this.repaint();
			}
		};
		this.addMouseListener(mouseAdapterOverPanel);

		answer.addMouseListener(mouseAdapterOverPanel);

		choice.addMouseListener(mouseAdapterOverPanel);
		choice.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Offsets the anchor 13 pixels right and 13 up from the click; openMenu then
				// places the dialog's left edge 130 pixels left of that point.
				openMenu(Double.valueOf(e.getXOnScreen() + 13).intValue(),
						Double.valueOf(e.getYOnScreen() - 13).intValue());
			}
		});

	}

	// Builds one selectable entry per ManageChatAnswerButtons value and opens a 130x90 selector
	// dialog at the anchor point. Picking an entry runs performAction and then hides the dialog.
	protected void openMenu(int xOnScreen, int yOnScreen) {
		ArrayList<Selectable<String>> values = new ArrayList<Selectable<String>>();
		for (final ManageChatAnswerButtons button : ManageChatAnswerButtons
				.values()) {
			values.add(new Selectable<String>(button.getName()) {

				@Override
				public String getDisplayValue() {
					return button.getName();
				}
			});
		}
		dialog = new SelectorDialog<String>(mainView, values) {

			@Override
			protected void onValueSelect(String value) {
				performAction(value);
				dialog.setVisible(false);
				repaint();
			}
		};
		final Dimension screenSize = Toolkit.getDefaultToolkit()
				.getScreenSize();
		final double widthScreen = screenSize.getWidth();
		// 35 pixels are taken off the screen height to form the lower limit for the dialog.
		final double heightScreen = screenSize.getHeight() - 35;

		int width = 130;
		int height = 90;

		// When the dialog would start at or left of x=0, the anchor moves to the screen width plus
		// one before the width is subtracted.
		if (xOnScreen - width <= 0)
			xOnScreen = Double.valueOf(widthScreen + 1).intValue();

		// Keeps the bottom edge within the reduced height. On a 1080-pixel screen the limit is
		// 1045, so a y of 987 becomes 1045 - 90 = 955.
		if (yOnScreen + height > heightScreen){
			yOnScreen = Double.valueOf(heightScreen
					- height).intValue();
		}
		dialog.setBounds(xOnScreen
				- width, yOnScreen
				, width, height);
		dialog.setVisible(true);
	}

	// Maps the chosen display text back to the first enum value with the same name; an unmatched
	// value fires nothing.
	protected void performAction(String value) {
		for (ManageChatAnswerButtons button : ManageChatAnswerButtons.values()) {
			if (button.getName().equals(value)) {
				eventDispatcher.fireEvent(new ChangeChatAnswerEvent(this,
						element.getMessageId(), button));
				break;
			}
		}

	}

	// Clears any fixed preferred size and gives the pane the requested width with a very tall
	// height. The preferred height then reflects the text wrapped at that width.
	public int getElementHeight(int widthAnswer) {
		synchronized (answer) {
			answer.setPreferredSize(null);
			answer.setSize(new Dimension(widthAnswer, Short.MAX_VALUE));
			Dimension preferredSize = answer.getPreferredSize();
			int heightAnswer = preferredSize.height;
			return heightAnswer;
		}
	}

	private void initListener() {

		answer.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent event) {
				final DocumentEvent e = event;
				// Deferred to the event thread because the document cannot be changed from inside
				// its own notification.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						if (e.getDocument() instanceof StyledDocument
								&& !fixedSize) {
							try {
								StyledDocument doc = (StyledDocument) e
										.getDocument();
								int start = 0;
								int end = e.getLength();
								String text = doc.getText(start, end - start);
								// Set before the replacements below, because each remove and
								// insert raises another insertUpdate. Those later passes find the
								// flag set and do nothing.
								fixedSize = true;
								// Replace smiley signs with their icons
								for (SmileyEnum elem : SmileyEnum.values()) {
									String sign = elem.getSign();
									int pos = text.indexOf(sign);
									while (pos >= 0) {
										SimpleAttributeSet attrs = new SimpleAttributeSet(
												doc.getCharacterElement(
														start + pos)
														.getAttributes());
										// An occurrence that already carries an icon is left
										// alone. Otherwise the sign is removed and reinserted at
										// the same place with the icon attribute.
										if (StyleConstants.getIcon(attrs) == null) {
											ImageIcon imageIcon = new ImageIcon(
													FirstView.loadImage(elem
															.getPicture()));
											StyleConstants.setIcon(attrs,
													imageIcon);
											doc.remove(start + pos,
													sign.length());
											doc.insertString(start + pos, sign,
													attrs);
										}
										// The sign is reinserted with the same length, so
										// positions found in the captured text stay valid for the
										// next search.
										pos = text.indexOf(sign, pos
												+ sign.length());
									}

								}

								// 8 matches the text pane's left inset, and 34 adds room for the
								// header row and its insets. A 300-pixel panel measures text at
								// 292 wide.
								int heightElement = getElementHeight(widthPanel - 8) + 34;

								Dimension dimensionPanel = new Dimension(
										widthPanel, heightElement);
								setPreferredSize(dimensionPanel);

								// Only the last of the size elements fires the scroll-bar event,
								// after its own height is set.
								if (index == size - 1) {
									eventDispatcher
											.fireEvent(new SetChatScrollBarEvent(
													this));
								}

							} catch (BadLocationException e1) {
								e1.printStackTrace();
							}
						}

					}
				});
			}

			@Override
			public void removeUpdate(DocumentEvent arg0) {

			}

			@Override
			public void changedUpdate(DocumentEvent arg0) {

			}
		});
	}
}
