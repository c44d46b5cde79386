/*
 * Shows a help window whose tab strip switches between a support request form and two HTML pages
 * loaded from the classpath, and turns a completed form into a SendLogsEvent. A click on the tab
 * strip calls selectType, which empties descriptionPanel, fills it through supportPage or
 * htmlPage, and installs a new rest panel holding the strip and a scroll pane. The support form's
 * fields are rebuilt each time that page is shown, while the attached file and its name field live
 * for the whole dialog. Send checks the fields in a fixed order, closes the window through the
 * listener, and only then dispatches the event.
 */
package tv.tz.client.view;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.client.MainView;
import tv.tz.client.Platform;
import tv.tz.client.PlatformProvider;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.LogsData;
import tv.tz.client.event.RepaintAfterFileChooser;
import tv.tz.client.event.SendLogsEvent;
import tv.tz.client.model.Model;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;
import tv.tz.client.view.filter.Selectable;
import tv.tz.client.view.filter.SelectorDialog;
import tv.tz.client.view.filter.TypeSelector;
import tv.tz.tools.RegexTools;

public class HelpDialog extends AbstractDialog {

	private static final long serialVersionUID = -5805061236293773620L;

	private static final Logger log = LoggerFactory.getLogger(HelpDialog.class);

	/**
	 * Receives the SendLogsEvent built by fireEvent and the repaint event sent after the file
	 * chooser closes.
	 */
	protected EventDispatcher eventDispatcher;

	private JScrollPane scrollPane;
	/**
	 * Reused for every page: selectType empties it and the page builders add their rows to it.
	 */
	protected JPanel descriptionPanel;
	/**
	 * Created once, so the same pane is reused on every support page, but supportPage gives it a
	 * fresh document each time, which drops any text typed earlier.
	 */
	protected JEditorPane message = new MessagePane();
	/**
	 * Created once and never replaced, so the chosen file name is still shown after switching
	 * pages and coming back.
	 */
	private JTextField fileNameField = new JTextField(13);
	/**
	 * Stays null until a file is chosen, so fireEvent can pass a null file.
	 */
	protected File file;
	private DialogListener listener;
	protected TypeSelector typeSelector;
	/**
	 * Holds the open theme or city popup so that its own selection callback can hide it.
	 */
	private SelectorDialog<String> dialog;
	/**
	 * The form fields below are replaced on each supportPage call; after a switch to an HTML page
	 * they still point to the last support form built.
	 */
	protected JTextField textTheme;
	protected JTextField textEmail;
	protected JTextField textName;
	protected JTextField textCity;
	protected JCheckBox addLogs;
	
	protected Font textFont;
	private Font labelFont;
	/**
	 * simpleDialog and msgDialog are kept in fields so that their anonymous listeners can hide
	 * them.
	 */
	private SimpleDialog simpleDialog;
	/**
	 * Owner of the validation pop-ups, which are then centred on the screen rather than over this
	 * window.
	 */
	private Window parent;
	private SimpleDialog msgDialog;

	protected Model model;

	public HelpDialog(Window parent, int width, int height,
			EventDispatcher eventDispatcher, Platform platform,
			DialogListener l, Model model) {
		super(parent, "Помощь", width, height, true, platform);
		this.parent = parent;
		
		listener = l;
		this.eventDispatcher = eventDispatcher;
		this.model = model;
		
		// Input fields use size 14 and labels size 13.
		textFont = PTSansFont.REGULAR.getFont(14);
		labelFont = PTSansFont.REGULAR.getFont(13);
	
		// The anonymous selector forwards tab clicks to selectType, so clicks and the initial call
		// below follow the same path.
		typeSelector = new TypeSelector() {
			private static final long serialVersionUID = 611065903147458552L;

			@Override
			protected void onTypeSelect(HelpButtons contentTypeEnum) {
				HelpDialog.this.selectType(contentTypeEnum);
			}
		};

		typeSelector.init();
		typeSelector.setName("Panel.Submenu");
		Dimension dimension = new Dimension(width, 28);
		typeSelector.setPreferredSize(dimension);
		typeSelector.setMinimumSize(dimension);
		typeSelector.setSize(dimension);

		// descriptionPanel must exist before the selectType call below, because selectType empties
		// it and fills it.
		descriptionPanel = new JPanel();

		descriptionPanel.setLayout(new GridBagLayout());

		// Shows the support form when the window first opens, which also creates the form fields
		// that selectTheme and selectAddInfo change.
		selectType(HelpButtons.SUPPORT);

		// The close button, the window's close box and Esc all call listener.clickButton1; the
		// dialog leaves closing to the listener.
		getCloseButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.clickButton1();
			}
		});

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				listener.clickButton1();
			}
		});

	}

	@Override
	protected void actionEscButton() {
		listener.clickButton1();
	}

	public void selectType(HelpButtons typeEnum) {

		// The strip is updated before the content, so for FAQ the highlight can be set back to
		// SUPPORT afterwards.
		typeSelector.update(typeEnum);
		descriptionPanel.removeAll();

		// FAQ has no page of its own: it opens the configured URL in the desktop browser, moves
		// the highlight back to SUPPORT and shows the support form in its place.
		if (typeEnum == HelpButtons.FAQ) {
			ResourceManager resourceManager = PlatformProvider
					.getCurrentPlatform().getResourceManager();
			openLink(resourceManager.getStringResource(ResourceEnum.FAQ_URL));
			typeSelector.update(HelpButtons.SUPPORT);
			supportPage();
		} else if (typeEnum == HelpButtons.AGREEMENT) {
			htmlPage("/agreement.html");
		} else if (typeEnum == HelpButtons.RULES) {
			htmlPage("/rules.html");
		} else if (typeEnum == HelpButtons.SUPPORT) {
			supportPage();
		}
		// The whole rest panel is rebuilt on each call, with the strip on row 0 and a new scroll
		// pane around descriptionPanel on row 1.
		removeRestPanel();
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the strip spans the full row.
		panel.add(typeSelector, new GridBagConstraints(0, 0, 0, 1, 1.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setName("ScrollBar.White");
		scrollPane.setViewportView(descriptionPanel);

		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		
		panel.add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0,
						0, 0), 0, 0));
		
		setRestPanel(panel);
		
		// Needed because components were removed and added after the window was shown; without it
		// the old layout stays on screen.
		validate();
		repaint();
	}

	private void htmlPage(String path) {
		JEditorPane text = new JEditorPane();
		text.setFont(PTSansFont.REGULAR.getFont(14));
		text.setEditable(false);
		text.setContentType("text/html; charset=utf-8");
		// The path is looked up against the classpath root; if the resource is missing the pane is
		// left empty and nothing is logged.
		URL helpURL = HelpDialog.class.getResource(path);
		if (helpURL != null) {
			try {
				text.setPage(helpURL);
			} catch (IOException e) {
				log.error("Cannot create url", e);
			}
		}

		text.addHyperlinkListener(new HyperlinkListener() {

			@Override
			public void hyperlinkUpdate(final HyperlinkEvent e) {
				// Only clicks are handled; hover enter and exit events are ignored.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					JEditorPane pane = (JEditorPane) e.getSource();
					// Frame links are passed to the document so the target frame loads in place.
					if (e instanceof HTMLFrameHyperlinkEvent) {
						log.error("_____________HTMLFrameHyperlinkEvent");
						HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
						HTMLDocument doc = (HTMLDocument) pane.getDocument();

						doc.processHTMLFrameHyperlinkEvent(evt);
					} else {
						try {
							URI uri = e.getURL().toURI();
							String ref = e.getURL().getRef();
							if ((ref == null || "".equals(ref))
									&& uri != null && ref == null && !uri.getScheme()
									.equals("file")) {		
								Desktop.getDesktop().browse(uri);
							
							}
						} catch (IOException e1) {
							log.error("Cannot open link");
						} catch (URISyntaxException e1) {
							log.error("Cannot create uri");
						}
					}
				}
			}
		});

		JScrollPane scrollText = new JScrollPane(text,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		scrollText.getVerticalScrollBar().setName("ScrollBar.White");

		scrollText.getVerticalScrollBar().setUnitIncrement(16);

		// A tiny preferred size stops the long HTML text from setting the layout size, so the BOTH
		// fill and weights decide how large the pane is.
		scrollText.setPreferredSize(new Dimension(10, 10));
		descriptionPanel.add(scrollText, new GridBagConstraints(0, 0, 1, 1,
				1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(0, 10, 0, 0), 0, 0));

	}

	/**
	 * Lays out the form on a two-column grid: header on row 0, theme and city on rows 1–2, name
	 * and email on rows 3–4, message on rows 7–8, attachment on rows 9–10, log checkbox on row 11,
	 * notes on rows 12 and 14, buttons on row 15. GridBag gives no height to the unused row
	 * numbers.
	 */
	protected void supportPage() {
		JLabel labelHeader = new JLabel(getSupportTitle());
		labelHeader.setName("Label.BigBold");
		labelHeader.setHorizontalAlignment(SwingConstants.LEFT);
		descriptionPanel.add(labelHeader, new GridBagConstraints(0, 0, 1, 1,
				1.0, 0.2, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 20, 10, 20), 0, 0));

		JLabel labelLogin = new JLabel("ФИО");
		labelLogin.setName("Label.TagEditor");
		labelLogin.setFont(labelFont);
		labelLogin.setHorizontalAlignment(SwingConstants.LEFT);

		labelLogin.setHorizontalAlignment(SwingConstants.LEFT);

		textName = new JTextField();
		textName.setText("");
		textName.setName("TextField.White");
		textName.setFont(textFont);

		JLabel labelEmail = new JLabel("Email");
		labelEmail.setName("Label.TagEditor");
		labelEmail.setFont(labelFont);
		labelEmail.setHorizontalAlignment(SwingConstants.LEFT);

		textEmail = new JTextField();

		// The email is prefilled from the logged-in account when there is one; otherwise it starts
		// empty.
		if (model.getLogin() != null) {
			textEmail.setText(model.getLogin().getEmail());
		} else {
			textEmail.setText("");
		}

		textEmail.setName("TextField.White");
		textEmail.setFont(textFont);

		JLabel labelTheme = new JLabel("Тема сообщения");
		labelTheme.setName("Label.TagEditor");
		labelTheme.setFont(labelFont);
		labelTheme.setHorizontalAlignment(SwingConstants.LEFT);

		textTheme = new JTextField();
		textTheme.setText("");
		textTheme.setName("TextField.WithArrow");
		textTheme.setFont(textFont);
		// The default theme is the first entry of makeListCause, so an override of that list also
		// changes this default.
		textTheme.setText(makeListCause().get(0));
		// Theme and city are read-only and change only through the popup opened at the mouse
		// position.
		textTheme.setEditable(false);
		textTheme.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				chooseTheme(textTheme, e.getXOnScreen(), e.getYOnScreen());
			}
		});
		
		JLabel labelCity = new JLabel("Город");
		labelCity.setName("Label.TagEditor");
		labelCity.setFont(labelFont);
		labelCity.setHorizontalAlignment(SwingConstants.LEFT);

		textCity = new JTextField();
		textCity.setText("");
		textCity.setName("TextField.WithArrow");
		textCity.setFont(textFont);
		// The default city is the last entry in makeListCities.
		textCity.setText("Другой город");
		textCity.setEditable(false);
		textCity.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				chooseCity(textCity, e.getXOnScreen(), e.getYOnScreen());
			}
		});

		Dimension dimensionLogin = new Dimension(280, 20);

		labelTheme.setPreferredSize(dimensionLogin);
		labelCity.setPreferredSize(dimensionLogin);

		descriptionPanel.add(labelTheme, new GridBagConstraints(0, 1, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
				new Insets(7, 20, 0, 10), 0, 0));

		descriptionPanel.add(labelCity, new GridBagConstraints(1, 1, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
				new Insets(7, 10, 0, 20), 0, 0));

		descriptionPanel.add(textTheme, new GridBagConstraints(0, 2, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(3, 20, 7, 10), 0, 0));

		descriptionPanel.add(textCity, new GridBagConstraints(1, 2, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(3, 10, 7, 20), 0, 0));

		descriptionPanel.add(labelLogin, new GridBagConstraints(0, 3, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(7, 20, 0, 10), 0, 0));

		descriptionPanel.add(textName, new GridBagConstraints(0, 4, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(3, 20, 7, 10), 0, 0));

		descriptionPanel.add(labelEmail, new GridBagConstraints(1, 3, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(7, 10, 0, 20), 0, 0));

		descriptionPanel.add(textEmail, new GridBagConstraints(1, 4, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(3, 10, 7, 20), 0, 0));

		JLabel labelMessage = new JLabel("Сообщение");
		labelMessage.setName("Label.TagEditor");
		labelMessage.setFont(labelFont);
		labelMessage.setHorizontalAlignment(SwingConstants.LEFT);

		JScrollPane scrollText = new JScrollPane(message,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		scrollText.getVerticalScrollBar().setName("ScrollBar.White");
		scrollText.setOpaque(false);
		scrollText.getViewport().setOpaque(false);

		message.setFont(textFont);

		// Replacing the document also clears any message left from an earlier visit to this page.
		message.setDocument(new PlainDocument() {
			private static final long serialVersionUID = 8769671441584934827L;

			// adds text not more 4000 symbols in message
			@Override
			public void insertString(int offset, String str, AttributeSet attr)
					throws BadLocationException {
				if (str == null)
					return;
				int length = getLength();
				int strLength = str.length();
				// Inserts that keep the total at or below 4000 go through whole. A larger insert
				// is cut to 3999 minus the current length; for example, with 3990 characters a
				// 20-character paste keeps 9, leaving 3999. At 4000 the count is negative, so
				// nothing is inserted.
				if (length + strLength <= 4000) {
					super.insertString(offset, str, attr);
				} else {
					int count = 3999 - length;
					super.insertString(offset,
							str.substring(0, count > 0 ? count: 0), attr);
				}
			}

		});

		JPanel panelWhite = new JPanel();
		panelWhite.setName("TextField.White");
		panelWhite.setLayout(new GridBagLayout());
		// A width of 10 with HORIZONTAL fill lets the grid set the width, while 175 fixes the
		// height of the message box.
		Dimension dimensionMessage = new Dimension(10, 175);

		panelWhite.setPreferredSize(dimensionMessage);
		panelWhite.setSize(dimensionMessage);
		panelWhite.add(scrollText, new GridBagConstraints(0, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				new Insets(0, 5, 0, 0), 0, 0));

		descriptionPanel.add(labelMessage, new GridBagConstraints(0, 7, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(10, 20, 0, 20), 0, 0));

		descriptionPanel.add(panelWhite, new GridBagConstraints(0, 8, 2, 1,
				1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 20, 10, 20), 0, 0));

		Dimension dimension = new Dimension(105, 24);
		addAttacheFileButton(dimension);
	

		addLogs = new JCheckBox(
				"Отправить файлы с отладочной информацией (может занимать до 10 минут)");
		addLogs.setFont(labelFont);
		// Logs are attached by default; unticking shows a warning, and ticking again shows
		// nothing.
		addLogs.setSelected(true);
		addLogs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!addLogs.isSelected()) {

					int widthDialog = 400;			
					int heightDialog = 140;

					Rectangle bounds = getBounds();
					msgDialog = new SimpleDialog(
							HelpDialog.this,
							"Внимание",
							widthDialog,
							heightDialog,
							"<center>Отказ пересылать отладочную информацию сильно замедляет решение Вашей проблемы.</center>",
							"",TypeAnswerButton.OK , null, null, new DialogListener() {
								
								@Override
								public void clickButton3() {		
								}
								
								@Override
								public void clickButton2() {							
								}
								
								@Override
								public void clickButton1() {
									msgDialog.setVisible(false);							
								}
							});
					// Centres the warning over this window; for example, a window at x=100 with
					// width 800 puts the 400-wide warning at x=100+(800-400)/2=300.
					msgDialog
					.setBounds(bounds.x
							+ (bounds.width - widthDialog) / 2,
							bounds.y
							+ (bounds.height - heightDialog)
							/ 2, widthDialog, heightDialog);
					msgDialog.setVisible(true);
				}
			}
		});
		descriptionPanel.add(addLogs, new GridBagConstraints(0, 11, 2, 1,
				1.0, 0.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 20, 0, 20), 0, 0));
		
		JLabel simpleText = new JLabel("Онлайн-поддержка осуществляется круглосуточно.");
		simpleText.setName("Label.TagEditor");
		simpleText.setFont(labelFont);

		descriptionPanel.add(simpleText, new GridBagConstraints(0, 12, 2, 1,
				1.0, 0.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE, new Insets(5,
				20, 0, 20), 0, 0));
		
		try {
			MyLink emailLink = new MyLink(new URI("mailto:support@helpdesk.example"), "support@helpdesk.example");
			JLabel ourEmail = new JLabel("email:");
			ourEmail.setName("Label.TagEditor");
			ourEmail.setFont(labelFont);

			// The label and the link share the cell in row 14; the link's left inset of 70 places
			// it to the right of the "email:" text.
			descriptionPanel.add(ourEmail, new GridBagConstraints(0, 14, 2, 1,
					1.0, 0.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE, new Insets(3,
					20, 0, 20), 0, 0));	
			descriptionPanel.add(emailLink, new GridBagConstraints(0, 14, 2, 1,
					1.0, 0.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE, new Insets(3,
					70, 0, 20), 0, 0));
			
		} catch (URISyntaxException e1) {
			log.error("Cannot create links");
		}
		
		MyButton cancel = new MyButton("Отмена");

		cancel.setPreferredSize(dimension);
		cancel.setName("Button.Black");
		cancel.setFont(textFont);
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.clickButton1();
			}
		});
		MyButton send = new MyButton("Отправить");
		send.setPreferredSize(dimension);
		send.setName("Button.Green");
		send.setFont(textFont);
		// Checks run in order: name, email filled, email format, message. The first failure shows
		// a notice and stops. Only the empty string counts as unfilled, so a name made of spaces
		// passes.
		send.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String name = textName.getText();

				if (name == null || "".equals(name)) {
					createRefuseDialog("Заполните поле \"ФИО\".");
				} else {
					String email = textEmail.getText();

					if (email == null || "".equals(email)) {
						createRefuseDialog("Заполните поле \"Email\".");
					} else {
						if (!RegexTools.isEmailCorrect(textEmail.getText())) {
							createRefuseDialog("Введите правильный email");
						} else {
							String textMessage = message.getText();
							if (textMessage == null || "".equals(textMessage)) {
								createRefuseDialog("Заполните поле \"Сообщение\".");
							} else {
							
								// The listener is told to close the window before the event is
								// sent; fireEvent still reads the fields afterwards.
								listener.clickButton1();
								fireEvent();
							}
						}
					}
				}
			}
		});
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		buttons.add(cancel);
		buttons.add(send);
		descriptionPanel.add(buttons, new GridBagConstraints(0, 15, 2, 1,
				1.0, 0.0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 15, 20), 0, 0));
	}

	/**
	 * Adds rows 9 and 10: a label, and a button that opens the file chooser next to the read-only
	 * name field.
	 */
	protected void addAttacheFileButton(Dimension dimension) {
		JLabel labelFile = new JLabel("Прикрепить файл");
		labelFile.setName("Label.TagEditor");
		labelFile.setFont(labelFont);
		labelFile.setHorizontalAlignment(SwingConstants.LEFT);

		MyButton addFile = new MyButton("Выбрать");
		addFile.setPreferredSize(dimension);
		addFile.setName("Button.Black");
		addFile.setFont(textFont);
		addFile.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The chooser is a shared instance, so the selection mode is set again on every
				// click.
				JFileChooser jFileChooser = FileChooser.getInstance();
				jFileChooser
						.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				int returnVal = jFileChooser.showOpenDialog(HelpDialog.this);
				// The application look and feel is restored right after the chooser closes,
				// whether or not a file was chosen.
				MainView.setApplicationLookAndFeel();
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = jFileChooser.getSelectedFile();
					setInfoFile(file);

				}

				// The repaint event is sent even when the chooser is cancelled; its source is the
				// button listener, not the dialog.
				eventDispatcher.fireEvent(new RepaintAfterFileChooser(this));

			}
		});

		descriptionPanel.add(labelFile, new GridBagConstraints(0, 9, 1, 1,
				1.0, 1.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE,
				new Insets(10, 20, 0, 20), 0, 0));
		JPanel addFilePanel = new JPanel();
		addFilePanel.setLayout(new GridBagLayout());

		addFilePanel.add(addFile, new GridBagConstraints(0, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 10), 0, 0));

		fileNameField.setName("TextField.FileName");
		fileNameField.setFont(textFont);
		fileNameField.setEnabled(false);

		addFilePanel.add(fileNameField, new GridBagConstraints(1, 0, 1, 1,
				1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		descriptionPanel.add(addFilePanel, new GridBagConstraints(0, 10, 1,
				1, 0.0, 1.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE,
				new Insets(5, 20, 10, 20), 0, 0));
	}

	/**
	 * Overridable so a subclass can reuse the form under another header.
	 */
	protected String getSupportTitle() {
		return "Техническая поддержка";
	}

	/**
	 * Copies the current form values into one LogsData. The file is whatever setInfoFile stored
	 * last and may be null, and the info flag follows the log checkbox.
	 */
	protected void fireEvent() {

		LogsData logsData = new LogsData();
		logsData.setFile(file);
		logsData.setCity(textCity.getText());
		logsData.setTheme(textTheme.getText());
		logsData.setName(textName.getText());
		logsData.setEmail(textEmail.getText());
		logsData.setMessage(message.getText());
		logsData.setInfo(addLogs.isSelected());
		SendLogsEvent evt = new SendLogsEvent(this, logsData);
		eventDispatcher.fireEvent(evt);

	}

	/**
	 * Shows a fixed 320x150 notice centred on the whole screen; for example, on a 1920-wide screen
	 * x=(1920-320)/2=800.
	 */
	protected void createRefuseDialog(String text) {

		int width = 320;
		int height = 150;

		simpleDialog = new SimpleDialog(parent, "Уведомление", width,
				height, text, "", null, TypeAnswerButton.OK, null ,new DialogListener() {

					@Override
					public void clickButton3() {
					}

					@Override
					public void clickButton2() {
						simpleDialog.setVisible(false);

					}

					@Override
					public void clickButton1() {
					}
				});

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		simpleDialog.setBounds(
				(int) (screenSize.getWidth() - width) / 2,
				(int) (screenSize.getHeight() - height) / 2, width,
				height);
		simpleDialog.setVisible(true);
	}

	/**
	 * content must not be null, since its name is read at once; the file is kept until another one
	 * is chosen.
	 */
	public void setInfoFile(File content) {
		file = content;
		fileNameField.setText(content.getName());
	}

	private void chooseTheme(JTextField field, int xOnScreen, int yOnScreen) {
		List<String> values = makeListCause();
		chooseValue(field, xOnScreen, yOnScreen, values);
	}

	private void chooseCity(JTextField field, int xOnScreen, int yOnScreen) {
		List<String> values = makeListCities();
		chooseValue(field, xOnScreen, yOnScreen, values);
	}

	/**
	 * Wraps each string in a Selectable and opens a popup at the click point. The width is 100
	 * plus 5 per character of the longest entry, and the height is 20 per row for at most 10 rows.
	 * For example, the city list has 42 entries and its longest, "Набережные Челны", has 16
	 * characters, giving 180x200; the six themes give 210x120.
	 */
	private void chooseValue(JTextField field, int xOnScreen, int yOnScreen,
			List<String> list) {
		ArrayList<Selectable<String>> values = new ArrayList<Selectable<String>>();
		int maxLen = 0;
		for (String str : list) {
			if (str.length() > maxLen) {
				maxLen = str.length();
			}
			values.add(new Selectable<String>(str) {

				@Override
				public String getDisplayValue() {
					return str;
				}
			});
		}

		dialog = new SelectorDialog<String>(this, values) {

			private static final long serialVersionUID = 1965456095286903312L;

			@Override
			protected void onValueSelect(String value) {
				field.setText(value);

				// Hides the popup through the field, since the anonymous subclass has no other
				// reference to the current instance.
				HelpDialog.this.dialog.setVisible(false);
				repaint();
			}
		};
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		double widthScreen = screenSize.getWidth();
		// 35 pixels are kept free at the bottom of the screen.
		double heightScreen = screenSize.getHeight() - 35;
		int width = 100 + (maxLen * 5);
		int height = (Math.min(values.size(), 10)) * 20;
		// Moves the popup back onto the screen; for example, on a 1920-wide screen a click at
		// x=1800 with width 180 becomes x=1920-180-1=1739. A popup too low moves up so that it
		// ends 35 pixels above the screen bottom.
		if (xOnScreen + width > widthScreen) {
			xOnScreen = (int) (widthScreen - width - 1);
		}
		if (yOnScreen + height > heightScreen) {
			yOnScreen =(int) (heightScreen - height);
		}

		dialog.setBounds(xOnScreen, yOnScreen, width, height);
		dialog.setVisible(true);
	}

	/**
	 * If the desktop cannot open a browser, or the text is not a valid URI, the failure is only
	 * logged and the caller carries on.
	 */
	private void openLink(String link) {
		if (Desktop.isDesktopSupported()) {
			try {
				URI uri = new URI(link);
				if (uri != null) {

					Desktop.getDesktop().browse(uri);
				}

			} catch (IOException e) {
				log.error("Cannot open link", e);
			} catch (URISyntaxException e) {
				log.error("Cannot open link", e);
			}
		} else {

			log.error("Exception open url. Desctop not suppoted");
		}

	}

	/**
	 * Overridable list of themes; its first entry is the default theme on the form.
	 */
	protected List<String> makeListCause() {
		List<String> themes = new LinkedList<String>();
		themes.add("Ошибка в программе");
		themes.add("Мне нужна помощь");
		themes.add("Предложения");
		themes.add("Отзывы");
		themes.add("Сотрудничество");
		themes.add("Запрос правообладателя");
		return themes;
	}

	private List<String> makeListCities() {
		// "Другой город" is last and is also the city field's default.
		List<String> cities = Arrays.asList("Барнаул", "Брянск", "Волгоград",
				"Волжский", "Воронеж", "Дзержинск", "Екатеринбург", "Ижевск",
				"Иркутск", "Йошкар-Ола", "Казань", "Киров", "Красноярск",
				"Курган", "Курск", "Липецк", "Магнитогорск",
				"Набережные Челны", "Нижнекамск", "Нижний Новгород",
				"Новосибирск", "Омск", "Оренбург", "Пенза", "Пермь",
				"Ростов-на-Дону", "Рязань", "Самара", "Санкт-Петербург",
				"Саратов", "Сызрань", "Тверь", "Томск", "Тула", "Тюмень",
				"Ульяновск", "Уфа", "Чебоксары", "Челябинск", "Энгельс",
				"Ярославль", "Другой город");
		return cities;
	}

	/**
	 * Sets the theme only while the strip shows SUPPORT, so a hidden form left from an earlier
	 * visit is not changed; the value need not be one of makeListCause.
	 */
	public void selectTheme(String text) {
		if (HelpButtons.SUPPORT == typeSelector.getCurrentButton()) {
			textTheme.setText(text);
		}

	}
	
	/**
	 * Same guard as selectTheme, applied to the log checkbox; setSelected does not fire its action
	 * listener, so no warning is shown.
	 */
	public void selectAddInfo(boolean select) {
		if (HelpButtons.SUPPORT == typeSelector.getCurrentButton()) {
			addLogs.setSelected(select);
		}
	}

}
