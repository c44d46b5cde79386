/*
 * Builds a small non-modal prompt that offers to send diagnostic logs when loading has problems.
 * The constructor stacks a header, a panel with the single send button and an explanatory text in
 * one grid column. Pressing send fires a SendLogsEvent with the model's login name and email
 * through the EventDispatcher, then hides the window. showWindow places the window in the
 * bottom-right corner of the screen, just above the taskbar. The prototype scope gives each lookup
 * its own instance.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Scope;

import tv.tz.client.PlatformProvider;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.LogsData;
import tv.tz.client.event.SendLogsEvent;
import tv.tz.client.model.Model;
import tv.tz.util.AplicationContextHolder;

@Named
@Scope("prototype")
public class MessageNotificationWindow extends AbstractDialog {
	private static final String MESSAGE = "Нажимая \"Отправить данные\", Вы подтверждаете, что согласны на отправку диагностических данных о работе приложения (это может занять до 5-10 минут).";
	private static final long serialVersionUID = -6462333062084091782L;
	private static final String HEADER = "Проблемы с загрузкой?";
	@Inject
	private Model model;
	@Inject
	private EventDispatcher eventDispatcher;
	private JPanel main;
	private Font buttonFont;

	public MessageNotificationWindow() {
		super("Важное сообщение", 320, 210, true, PlatformProvider.getCurrentPlatform());
		buttonFont = HelvFont.LIGHT.getFont(12);
		getNameDialog().setFont(HelvFont.MEDIUM.getFont(14));
		getNameDialog().setName("Label.TitleDialogWithIcon");
		// Non-modal, so the rest of the application stays usable while the prompt is open.
		setModal(false);
		getCloseButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				setVisible(false);
			}
		});
		main = new JPanel();
		main.setLayout(new GridBagLayout());
		setRestPanel(main);
		
		JLabel headerArea = new JLabel();
		Dimension dimensionHeader = new Dimension(300, 25);
		headerArea.setName("TextArea.Header");
		headerArea.setFont(HelvFont.MEDIUM.getFont(15));
		headerArea.setEnabled(false);
		headerArea.setText(HEADER);
		headerArea.setHorizontalAlignment(SwingConstants.CENTER);
		headerArea.setPreferredSize(dimensionHeader);
		headerArea.setMinimumSize(dimensionHeader);
		JTextArea messageArea = new JTextArea();
		Dimension dimensionMessage = new Dimension(300, 80);
		messageArea.setName("TextArea.Header");
		messageArea.setFont(HelvFont.NORMAL.getFont(11));
		// Disabling the text area keeps the user from editing the explanation.
		messageArea.setEnabled(false);
		messageArea.setText(MESSAGE);
		messageArea.setWrapStyleWord(true);
		messageArea.setLineWrap(true);
		messageArea.setPreferredSize(dimensionMessage);
		messageArea.setMinimumSize(dimensionMessage);
		
		main.add(headerArea, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.1, 0.1, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		main.add(createActionPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.1, 0.1,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 10, 5), 0, 0));
		// The message area gets the 0.9 weights, so it takes most of the spare space while the
		// header and buttons stay near their preferred size.
		main.add(messageArea, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.9, 0.9,
				GridBagConstraints.LAST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
	}
	
	protected JPanel createActionPanel() {

		JPanel actionPanelTop = new JPanel();
		actionPanelTop.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		Dimension buttonSize = new Dimension(120, 30);

		MyButton sendButton = new MyButton("Отправить данные");
		sendButton.setName("Button.Green");
		sendButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		sendButton.setPreferredSize(buttonSize);
		sendButton.setSize(buttonSize);
		sendButton.setMaximumSize(buttonSize);
		sendButton.setMinimumSize(buttonSize);
		sendButton.setFont(buttonFont);
		actionPanelTop.add(sendButton);
		
		sendButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Besides the login name and email from the model, the event carries the fixed
				// automatic-request text, empty strings, a null first argument and true.
				eventDispatcher.fireEvent(new SendLogsEvent(this,
						new LogsData(null, "", "Автоматический запрос", model
								.getLoginName(), "", model.getEmail(), "",
								true)));
				setVisible(false);
			}
		});
		return actionPanelTop;
	}
	
	public void showWindow() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle winSize = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getMaximumWindowBounds();
		// Taskbar height is the screen height minus the usable window area. With a 1920x1080
		// screen and a usable height of 1040 it is 40, so a 320x210 window lands at (1600, 830).
		int taskBarHeight = screenSize.height - winSize.height;
		setBounds(screenSize.width - getWidth(), screenSize.height
				- getHeight() - taskBarHeight, getWidth(), getHeight());
		setVisible(true);
		// Brings the non-modal window above the others so it is not hidden behind the main window.
		toFront();
	}
	
	/**
	 * Standalone entry point that starts a Spring context and shows the window directly.
	 */
	public static void main(String[] args) {
		// The dialog asks the context for the ModalDialogManager when it is shown.
		new AnnotationConfigApplicationContext(AplicationContextHolder.class, ModalDialogManager.class);
		MessageNotificationWindow messageNotificationWindow = new MessageNotificationWindow();
		messageNotificationWindow.showWindow();
	}
}
