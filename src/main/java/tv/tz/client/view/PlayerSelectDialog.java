/*
 * Shows a modal dialog that lets the user pick the embedded player or another player for the given
 * url, and remember whether the dialog should appear again. Each choice button fires events
 * through the shared EventDispatcher and then hides the dialog. The embedded button starts
 * playback and then records the checkbox state. The other-player button records the checkbox state
 * first and then opens the settings dialog on its players section. Cancel and the close button
 * only hide the dialog.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import tv.tz.client.PlatformProvider;
import tv.tz.client.event.EnablePlayerDialogEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.OpenSettingsDialog;
import tv.tz.client.event.SetEmbeddedPlayerAndStartPlayEvent;
import tv.tz.client.player.PlayerModel;
import tv.tz.client.player.PlayerTypeEnum;
import tv.tz.client.view.settings.SettingsButtons;
import tv.tz.util.AplicationContextHolder;

public class PlayerSelectDialog extends AbstractDialog {

    private static final long serialVersionUID = 1070588882093710268L;

    public PlayerSelectDialog(final Window parent, final String url) {
        super(parent, "Выбор плеера", 400, 150, true, PlatformProvider.getCurrentPlatform());
        setModal(true);
        setLocationRelativeTo(parent);

        PlayerModel playerModel = AplicationContextHolder.getBean(PlayerModel.class);

        JPanel rootPanel = new JPanel();
        rootPanel.setLayout(new GridBagLayout());
        setRestPanel(rootPanel);

        // embedded button
        MyButton embeddedPlayerButton = new MyButton(PlayerTypeEnum.EMBEDDED.getName());
        embeddedPlayerButton.setName("Button.Green");
        embeddedPlayerButton.setPreferredSize(new Dimension(175, 25));

        // other button
        MyButton otherPlayerButton = new MyButton("Другой плеер (настройки)");
        otherPlayerButton.setName("Button.Green");
        otherPlayerButton.setPreferredSize(new Dimension(175, 25));

        // checkbox
        final JCheckBox enableCheckBox = new JCheckBox("Показывать при каждом запуске видео");
        // The checkbox starts from the stored preference, so an unchanged box re-sends the current
        // value when a player is chosen.
        enableCheckBox.getModel().setSelected(playerModel.isShowDialog());
        enableCheckBox.setFont(PTSansFont.REGULAR.getFont(14));

        // cancel button
        MyButton cancelButton = new MyButton("Отмена");
        cancelButton.setName("Button.Green");
        cancelButton.setPreferredSize(new Dimension(175, 25));

        // layout
        rootPanel.add(embeddedPlayerButton, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));
        rootPanel.add(otherPlayerButton, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 0, 0, 10), 0, 0));
        // The checkbox spans both columns (gridwidth 2) and has weighty 0, so the extra vertical
        // space goes to the button rows.
        rootPanel.add(enableCheckBox, new GridBagConstraints(0, 1, 2, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        // Cancel sits alone in column 1 of the third row, anchored east, so it lines up under the
        // other-player button on the right.
        rootPanel.add(cancelButton, new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 0, 5, 10), 0, 0));

        getCloseButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        // Cancel fires no EnablePlayerDialogEvent, so a toggled checkbox is discarded when the
        // dialog is dismissed this way.
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        final EventDispatcher eventDispatcher = AplicationContextHolder.getBean(EventDispatcher.class);

        // event handlers for buttons
        embeddedPlayerButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Playback is requested before the preference is stored, and the url from the
                // constructor goes with the request.
                eventDispatcher.fireEvent(new SetEmbeddedPlayerAndStartPlayEvent(this, url));
                eventDispatcher.fireEvent(new EnablePlayerDialogEvent(this, enableCheckBox.getModel().isSelected()));
                setVisible(false);
            }
        });

        otherPlayerButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Here the preference is stored before the settings dialog opens on
                // SettingsButtons.PLAYERS with the same url.
                eventDispatcher.fireEvent(new EnablePlayerDialogEvent(this, enableCheckBox.getModel().isSelected()));
                eventDispatcher.fireEvent(new OpenSettingsDialog(this, SettingsButtons.PLAYERS, false, url));
                setVisible(false);
            }
        });
    }

}
