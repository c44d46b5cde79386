package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import tv.tz.client.AppProvider;
import tv.tz.client.DirectionPlaceButton;
import tv.tz.client.FunctionalButtonType;
import tv.tz.client.Platform;
import tv.tz.client.PlatformProvider;
import tv.tz.util.AplicationContextHolder;

/**
 * Базовый класс диалоговых окон
 * 
 */
public abstract class AbstractDialog extends JDialog {

	private static final long serialVersionUID = -6929245864718442948L;
	protected String title = "";
	protected JPanel titlePanel;
	protected JLabel nameDialog;
	private JComponent restPanel;
	private JButton closeButton;

	/**
	 * Конструктор
	 * @param owner
	 */
	public AbstractDialog(Window owner) {
		// Only the JDialog constructor runs here. No title panel, label or Esc binding is built,
		// so methods that use nameDialog need initDialog to have been called.
		super(owner);
	}
	
	/**
	 * Конструктор
	 * @param parent
	 * @param title
	 * @param width
	 * @param height
	 * @param closeButton
	 * @param platform
	 * @param withoutEsc
	 */
	public AbstractDialog(Window parent, String title, int width, int height, boolean closeButton, Platform platform,
			boolean withoutEsc) {
		super(parent);
		initDialog(title, width, height, closeButton, platform);
		// Passing true leaves Esc unbound, so the dialog can only be closed by its own controls.
		if (!withoutEsc) {
			addListenerEscButton();
		}
	}
	
	/**
	 * Конструктор
	 * @param parent
	 * @param title
	 * @param width
	 * @param height
	 * @param closeButton
	 * @param platform
	 */
	public AbstractDialog(Window parent, String title, int width, int height, boolean closeButton, Platform platform) {
		super(parent);
		initDialog(title, width, height, closeButton, platform);
		addListenerEscButton();
	}

	/**
	 * Конструктор
	 * @param title
	 * @param width
	 * @param height
	 * @param closeButton
	 * @param platform
	 */
	public AbstractDialog(String title, int width, int height, boolean closeButton, Platform platform) {
		initDialog(title, width, height, closeButton, platform);
		addListenerEscButton();
	}

	/**
	 * Устанавливаем вторую панель (всё что ниже заголовка)
	 * @param newRestPanel
	 */
	public void setRestPanel(JComponent newRestPanel) {
		// Null becomes an empty panel, so removeRestPanel always has a component to take out.
		if (newRestPanel == null) {
			restPanel = new JPanel();
		} else {
			restPanel = newRestPanel;
		}
		// Row 1 sits under the title in row 0. A height of 0 equals GridBagConstraints.REMAINDER,
		// and weight 1 gives this panel all extra space.
		getContentPane().add(
				restPanel,// что вставляем 
				new GridBagConstraints(
					0,// позиция X
					1,// позиция Y
					1,// кол-во ячеек по Х
					0,// кол-во ячеек по Y
					1,// вес по Х
					1,// вес по Y
					GridBagConstraints.NORTH,// как прикатываем (куда прижимаем)
					GridBagConstraints.BOTH,// как наш компонент заполняет выделенное ему место
					new Insets(0, 0, 0, 0),// отступы
					0,// внутренний отступ по горизонтали
					0));// внутренний отступ по вертикали
	}

	/**
	 * Удаляет вторую панель (всё что ниже заголовка)
	 */
	public void removeRestPanel() {
		if (restPanel != null) {
			getContentPane().remove(restPanel);
			// This also empties the caller's panel, so the same panel cannot be shown again
			// unchanged.
			restPanel.removeAll();
		}
	}

	/**
	 * Инициализация диалогового окна
	 * @param title
	 * @param width
	 * @param height
	 * @param closeButton
	 * @param platform
	 */
	protected void initDialog(String title, int width, int height, boolean closeButton, Platform platform) {
		// убираем заголовок окна
		setUndecorated(true);
		setResizable(false);
		// Size must be set before getTitlePanel runs, because it reads getWidth() for the title
		// width.
		setSize(width, height);
		setModal(true);
		
		JPanel mainPanel = getMainPanel();
		mainPanel.setLayout(new GridBagLayout());// менеджер раскладки
		// From here on getContentPane() returns mainPanel, which both the title and the rest panel
		// are added to.
		setContentPane(mainPanel);
		PlatformProvider.getCurrentPlatform().setPaneOpacity(this);
		// делаем возможным прозрачность окна
		PlatformProvider.getCurrentPlatform().setWindowOpacity(this);
		// подключаем механизм таскания окна
		PlatformProvider.getCurrentPlatform().setDraggableProperty(getRootPane());
		this.title = title;
		nameDialog = new JLabel(title);
		nameDialog.setName("Label.TitleDialog");
		setDialogFont();
		titlePanel = getTitlePanel();
		// The title bar stands in for the removed window decoration when the dialog is dragged.
		MovedFrame<JDialog> movedFrame = new MovedFrame<JDialog>(this);
		titlePanel.addMouseListener(movedFrame);
		titlePanel.addMouseMotionListener(movedFrame);

		// Если заголовок содержит кнопки закрытия
		if (closeButton && platform != null) {
			// Stored first, because the layout branches below fetch it through getCloseButton().
			setCloseButton(platform.getMainButton(FunctionalButtonType.CLOSE));

			// в зависимоти от текущей платформы содержимое заголовка будет разное
			switch (platform.getDirection()) {
			// Close button on the left, then the title.
			case LEFT:
				titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 4));
				titlePanel.add(getCloseButton());
				titlePanel.add(nameDialog);
				break;
			// Title in column 0, pinned to the start, and close button in column 1, pinned to the
			// end.
			case RIGHT:
				titlePanel.setLayout(new GridBagLayout());
				titlePanel.add(
						nameDialog,// что вставляем
						new GridBagConstraints(
							0,// позиция X
							0,// позиция Y
							1,// кол-во ячеек по Х
							1,// кол-во ячеек по Y
							1,// вес по Х
							1,// вес по Y
							GridBagConstraints.FIRST_LINE_START,// как прикатываем (куда прижимаем)
							GridBagConstraints.NONE,// как наш компонент заполняет выделенное ему место
							new Insets(6, 15, 3, 15),// отступы
							0,// внутренний отступ по горизонтали
							0));// внутренний отступ по вертикали
				titlePanel.add(
						getCloseButton(),// что вставляем 
						new GridBagConstraints(
							1,// позиция X
							0,// позиция Y
							1,// кол-во ячеек по Х
							1,// кол-во ячеек по Y
							1,// вес по Х
							1,// вес по Y
							GridBagConstraints.FIRST_LINE_END,// как прикатываем (куда прижимаем)
							GridBagConstraints.NONE,// как наш компонент заполняет выделенное ему место
							new Insets(0, 15, 3, 0),// отступы
							0,// внутренний отступ по горизонтали
							0));// внутренний отступ по вертикали
				break;
			// Any other direction leaves the title panel empty: neither the label nor the close
			// button is added.
			default:
				break;
			}
		} else {
			// With no close button, or no platform, only the title label is shown.
			titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 3));
			titlePanel.add(nameDialog);
		}
		// Weight Y is 0, so the title keeps its fixed height and the rest panel takes all extra
		// height.
		getContentPane().add(titlePanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Реакция на клавишу Esc
	 */
	protected void addListenerEscButton() {
		// WHEN_IN_FOCUSED_WINDOW makes Esc work whichever component inside the dialog has focus.
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				actionEscButton();
			}
		};

		// KeyStroke -- объект, который содержит в себе код клавиши

		getRootPane().registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Реакция на клавишу Esc
	 */
	protected void actionEscButton() {
		// Hides without disposing, and goes through the overridden setVisible, so
		// ModalDialogManager is told about the close.
		setVisible(false);
	}

	/**
	 * Установить новый заголовок диалоговому окну
	 * @param title
	 */
	public void setTitleDialog(String title) {
		this.title = title;
		nameDialog.setText(title);
	}

	/**
	 * Returns the text of the title label, kept in step by setTitleDialog. JDialog.setTitle does
	 * not change it.
	 */
	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * Возвращает главную панель диалогового окна (содержит заголовок и панель ниже заголовка)
	 * @return
	 */
	protected JPanel getMainPanel() {
		JPanel panel = new JPanel();
		panel.setName("Panel.Dialog");
		return panel;
	}

	/**
	 * Возвращает панель заголовка диалогового окна
	 * @return
	 */
	protected JPanel getTitlePanel() {
		JPanel panel = new JPanel();
		// The width is the dialog width at the time of the call, and the height is fixed at 27
		// pixels.
		Dimension dimension = new Dimension(getWidth(), 27);
		panel.setMinimumSize(dimension);
		panel.setPreferredSize(dimension);
		panel.setSize(dimension);
		return panel;
	}

	/**
	 * Устанавливает иконку заголовку диалогового окна
	 * @param icon
	 */
	public void setIcon(Icon icon) {
		nameDialog.setIcon(icon);
	}

	/**
	 * Возвращает [JLabel] - заголовок диалогового окна
	 * @return
	 */
	public JLabel getNameDialog() {
		return nameDialog;
	}

	@Override
	public void setVisible(boolean b) {
		// The manager is told before super.setVisible, because showing a modal dialog blocks until
		// it is closed.
		ModalDialogManager dialogManager = AplicationContextHolder.getBean(ModalDialogManager.class);
		if (b) {
			dialogManager.onCreate(this);
		} else {
			// произведено закрытие
			dialogManager.onClose(this);
		}
		super.setVisible(b);
	}

	/**
	 * Устанавливает прозрачность диалогового окна
	 */
	protected void setOpacityDialog() {
		PlatformProvider.getCurrentPlatform().setPaneOpacity(this);
		PlatformProvider.getCurrentPlatform().setWindowOpacity(this);
	}

	/**
	 * Возвращает кнопку закрытия окна
	 * @return
	 */
	protected JButton getCloseButton() {
		return closeButton;
	}

	void setCloseButton(JButton button) {
		closeButton = button;
	}

	/**
	 * Устанавливает шрифт названия диалогового окна
	 */
	protected void setDialogFont() {
		// With no platform font the label keeps its default font.
		Font font = AppProvider.getCurrentPlatform().getAbstractDialogFont();
		if (font != null) {
			nameDialog.setFont(font);
		}
	}
}
