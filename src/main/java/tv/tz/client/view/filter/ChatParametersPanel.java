/*
 * Builds a one-line chat header with the current room name on the left and counts of ordinary
 * users and admins on the right. The ChatModel arrives through setChatModel. Each update() call
 * schedules a full rebuild on the Swing event thread, which reads the current theme and the user
 * map from that model. The labels are created once in the constructor and added again on every
 * rebuild; until a model is set, an update leaves the panel empty.
 */
package tv.tz.client.view.filter;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import tv.tz.catalog.model.registration.DtoUser;
import tv.tz.client.model.ChatModel;
import tv.tz.client.model.ChatRoomModel;
import tv.tz.client.view.AbstractViewPanel;
import tv.tz.client.view.PTSansFont;

/**
 * Панель, включающий в себя параметры чата: имя комнаты, количество пользователей и администраторов
 */
@Named
@Singleton
public class ChatParametersPanel extends AbstractViewPanel {

	/**
	 * Supplies the room name and the user map; while it is null, update only clears the panel.
	 */
	private ChatModel chatModel;

	// метка с именем комнаты
	private JLabel titleLabel;

	private JLabel usersText;

	/** метка - администраторы */
	private JLabel adminText;

	// метка с количеством пользователей
	private JLabel numberUsers;

	// метка с количеством администраторов
	private JLabel numberAdmins;

	public ChatParametersPanel() {
		setLayout(new GridBagLayout());

		final Font nameFont = PTSansFont.REGULAR.getFont(13);
		final Font font = PTSansFont.REGULAR.getFont(12);

		titleLabel = new JLabel("");
		titleLabel.setName("Label.BlueText");
		titleLabel.setFont(nameFont);

		usersText = new JLabel("Пользователей");
		usersText.setName("Label.DownloadName");
		usersText.setFont(font);

		adminText = new JLabel(", админов");
		adminText.setName("Label.DownloadName");
		adminText.setFont(font);

		numberUsers = new JLabel();
		numberUsers.setName("Label.BlueText");
		numberUsers.setFont(font);

		numberAdmins = new JLabel();
		numberAdmins.setName("Label.BlueText");
		numberAdmins.setFont(font);

	}

	public void setChatModel(ChatModel chatModel) {
		this.chatModel = chatModel;
	}

	@Override
	public void update() {
		// invokeLater lets update be called from any thread; the body runs later on the event
		// thread and sees whatever model is set at that moment.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Removing all children first stops the labels and the right panel from piling up,
				// since every run adds them again.
				removeAll();
				if (chatModel != null) {
					final ChatRoomModel currentTheme = chatModel.getCurrentTheme();
					if (currentTheme != null) {
						titleLabel.setText(currentTheme.getChatRoomName());
					} else {
						titleLabel.setText("");
					}

					// Runs before the labels are added so they carry the fresh counts and
					// captions.
					countUsers(); // считаем пользователей и администраторов

					// A left inset of 250 keeps the room name well clear of the panel's left edge,
					// and weightx 1 gives it the spare width.
					add(titleLabel,
							new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 250, 2, 0), 0, 0));

					// панель для количество пользователей и количество
					// администраторов
					Dimension dimension = new Dimension(200, 15);
					final JPanel rightPanel = new JPanel();
					// Fixing the preferred and minimum size at 200x15 gives the counts a constant
					// slot, whatever the length of their text.
					rightPanel.setPreferredSize(dimension);
					rightPanel.setMinimumSize(dimension);
					rightPanel.setSize(dimension);
					rightPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 1));
					rightPanel.add(usersText);
					rightPanel.add(numberUsers);
					rightPanel.add(adminText);
					rightPanel.add(numberAdmins);
					add(rightPanel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(3, 0, 2, 3), 0, 0));
				}
				// validate is required after changing children, otherwise the newly added
				// components are not laid out.
				validate();
				repaint();
			}
		});
	}

	/**
	 * Посчитать количество пользователей и администраторов
	 */
	private void countUsers() {

		final Map<Long, DtoUser> list = chatModel.getUsersList();

		long users = 0;
		long admins = 0;
		for (Long currentId : list.keySet()) {
			final DtoUser current = list.get(currentId);
			Long adminFlag = 1L;
			// Calling equals on the constant 1L means a null admin flag does not throw; any value
			// other than 1, null included, counts as an ordinary user.
			if (adminFlag.equals(current.getAdmin())) {
				admins++;
			} else {
				users++;
			}
		}

		// количество администраторов
		if (admins > 0) {
			// At 1000 or more admins a shortened caption replaces ", админов", so 1500 admins read
			// ", адм..ов 1500"; with zero admins both caption and number are blanked.
			numberAdmins.setText(String.valueOf(admins));
			final long limit = 1000;
			if (admins >= limit) {
				adminText.setText(", адм..ов");
			} else {
				adminText.setText(", админов");
			}
		} else {
			adminText.setText("");
			numberAdmins.setText("");
		}

		// количество обычных пользователей
		if (users > 0) {
			// Follows the same rule as for admins, but the threshold is 1,000,000: fewer users get
			// the full caption, zero users blank both labels.
			numberUsers.setText(String.valueOf(users));
			final long limit = 1000000;
			if (users >= limit) {
				usersText.setText("Поль..лей");
			} else {
				usersText.setText("Пользователей");
			}
		} else {
			usersText.setText("");
			numberUsers.setText("");
		}

	}

}
