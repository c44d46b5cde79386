/*
 * A settings panel for choosing which player shows videos. The constructor calls init, which gets
 * the event dispatcher, player model and main view from AplicationContextHolder and lays out a
 * title, an empty middle panel, a checkbox and a save button. update(url) must run before the
 * panel is useful: it fills the middle panel with one PlayerPageElement per platform player type,
 * all sharing one ButtonGroup, and stores the url. On save, the rows are checked, the listener is
 * notified, and a PlayerSaveSettingsEvent carries the default player, checkbox state, paths and
 * url.
 */
package tv.tz.client.view.settings.player;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tv.tz.client.MainView;
import tv.tz.client.PlatformProvider;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.PlayerSaveSettingsEvent;
import tv.tz.client.player.PlayerModel;
import tv.tz.client.player.PlayerTypeEnum;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.PTSansFont;
import tv.tz.util.AplicationContextHolder;

public class PlayerPage extends JPanel {

	private static final long serialVersionUID = 4863143462075760365L;
	
	private EventDispatcher eventDispatcher;
	private PlayerModel playerModel;
	private ButtonGroup group;
	private Font textFont;
	/**
	 * Holds only the per-player rows, so update can clear and refill it without touching the title
	 * or the bottom controls.
	 */
	private JPanel midlePanel;
	private JCheckBox enableCheckBox;
	/**
	 * Kept in step with the rows in midlePanel; the save handler reads the rows only through this
	 * map.
	 */
	Map<PlayerTypeEnum, PlayerPageElement> elementsByType = new HashMap<PlayerTypeEnum, PlayerPageElement>();
	private MainView mainView;
	private DialogListener listener;
	
	/**
	 * Set by update and passed unchanged into the save event.
	 */
	private String url;

	public PlayerPage(DialogListener listener) {
		this.listener = listener;
		init();
	}

	public void update(String url) {
		this.url = url;
		// The checkbox and the rows are reloaded from playerModel on every call, so unsaved edits
		// from an earlier showing are dropped.
		enableCheckBox.getModel().setSelected(playerModel.isShowDialog());
		midlePanel.removeAll();
		elementsByType.clear();
		
		for (PlayerTypeEnum typeEnum : PlatformProvider.getCurrentPlatform().getPlayersTypes()) {
			boolean selected = false;
			// A row is selected if its type is the model's default, or, when the model has no
			// default, if it is EMBEDDED; e.g. default null with types EMBEDDED and another
			// selects only the EMBEDDED row.
			selected |= typeEnum == playerModel.getDefaultPlayer();
			selected |= playerModel.getDefaultPlayer() == null
					&& PlayerTypeEnum.EMBEDDED == typeEnum;
			// The stored path is looked up per type and may be null when the model has no entry
			// for it.
			PlayerPageElement playerPageElement = new PlayerPageElement(
					typeEnum, playerModel.getPlayers().get(typeEnum), group,
					selected);
			// gridy RELATIVE stacks each row under the previous one in a single column, in the
			// platform's order.
			midlePanel.add(
					playerPageElement,
					new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
							GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 5, 0), 0, 0));
			elementsByType.put(typeEnum, playerPageElement);

		}
		
	}

	private void init() {
		eventDispatcher = AplicationContextHolder.getBean(EventDispatcher.class);
		group = new ButtonGroup();
		playerModel = AplicationContextHolder.getBean(PlayerModel.class);
		mainView = AplicationContextHolder.getBean(MainView.class);
		
		textFont = PTSansFont.REGULAR.getFont(14);
		this.setLayout(new GridBagLayout());
		JPanel rootPanel = new JPanel();
		rootPanel.setLayout(new GridBagLayout());
		// Weights with NONE fill and a NORTHWEST anchor keep the content at its natural size,
		// pinned to the top-left corner.
		this.add(
				rootPanel,
				new GridBagConstraints(0, 0, 1, 1, 1, 0.2,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(10, 10, 0, 0), 0, 0));

		JLabel titleLabel = new JLabel("Выберите, каким плеером смотреть видео");
		titleLabel.setFont(textFont);

		rootPanel.add(
				titleLabel,
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 15, 0), 0, 0));

		midlePanel = new JPanel();
		midlePanel.setLayout(new GridBagLayout());

		rootPanel.add(
				midlePanel,
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 10, 0), 0, 0));

		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new GridBagLayout());

		rootPanel.add(
				bottomPanel,
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 10, 0), 0, 0));
		

		enableCheckBox = new JCheckBox(
				"Показывать диалог выбора плеера при каждом запуске видео");
		enableCheckBox.setFont(textFont);
		bottomPanel.add(
				enableCheckBox,
				new GridBagConstraints(0, 0, 1, 1, 1, 1,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 5, 0), 0, 0));
		
		MyButton saveButton = new MyButton("Сохранить");
		saveButton.setName("Button.Green");
		saveButton.setFont(textFont);
		saveButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Collects type-to-path pairs from every row; a row with no path is stored with a
				// null value.
				HashMap<PlayerTypeEnum, String> res = new HashMap<PlayerTypeEnum, String>();
				PlayerTypeEnum defaultPlayer = null;
				boolean selected = enableCheckBox.isSelected();
				
				// HashMap order, not display order; the first failed check shows a dialog and
				// returns, so no event is fired and the listener is not called.
				for (PlayerPageElement element : elementsByType.values()) {
					PlayerTypeEnum playerType = element.getPlayerType();

					if (element.isSelected()) {
						defaultPlayer = playerType;
						// Only the selected row must have a path, and EMBEDDED is exempt because
						// it has no path field.
						if (element.getPath() == null && PlayerTypeEnum.EMBEDDED != playerType) {
							mainView.showInformationDialog("Не все поля заполнены!", "Вы не указали путь к выбранному плееру");
							return;
						}
					}
					
					// проверка правильности пути
					if (element.getPath() != null) {
						File file = new File(element.getPath());
						if (!file.exists()) {
							mainView.showInformationDialog("Ошибка", "Указан неверный путь к плееру " + playerType.getName());
							return;
						}
					}
					
					res.put(playerType, element.getPath());
				}
				// The listener is told before the event is fired.
				listener.clickButton1();
				// Inside the anonymous class, this is the ActionListener instance, so that becomes
				// the event source rather than the panel.
				eventDispatcher.fireEvent(new PlayerSaveSettingsEvent(this, defaultPlayer, selected, res, url));
			}
		});
		bottomPanel.add(
				saveButton,
				new GridBagConstraints(1, 1, 1, 1, 0, 0,
						GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 2, 0), 0, 0));
		
	}

}
