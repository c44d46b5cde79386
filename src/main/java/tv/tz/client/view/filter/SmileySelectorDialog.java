/*
 * A borderless popup showing one image button per SmileyEnum constant, nine to a row. Clicking a
 * button passes that constant's getSign() text to the overridable onValueSelect hook and hides the
 * dialog. Escape or losing window focus hides it without a callback.
 */
package tv.tz.client.view.filter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import tv.tz.client.PlatformProvider;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.SmileyEnum;

/**
 * Класс управления панелью смайлов.
 */
public class SmileySelectorDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Конструктор класса SmileySelectorDialog - установка параметров 
     * диалога и заполнение его смайлами
     */
    public SmileySelectorDialog() {
        setUndecorated(true);
        setResizable(false);
        setSize(300, 85);
        PlatformProvider.getCurrentPlatform().setPaneOpacity(this);
        PlatformProvider.getCurrentPlatform().setWindowOpacity(this);
        final KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        final ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                setVisible(false);
            }
        };
        PlatformProvider.getCurrentPlatform().setDraggableProperty(getRootPane());
        getRootPane().registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        JPanel panel = new JPanel();
        panel.setName("Panel.PanelChoice");
        // The panel is already the content pane when it is filled, so fillSmileys ends with
        // validate and repaint to lay out and show the new buttons.
        setContentPane(panel);
        panel.setLayout(new GridBagLayout());
        fillSmileys(panel);
        addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent event) {
                setVisible(false);
            }
        });
    }

    /**
     * Метод обработки выбора смайла.
     * @param text обозначение выбранного смайла
     */
    protected void onValueSelect(String text) {

    }

    /**
     * Метод заполнения панели кнопками смайлов, по 9 в ряд.
     * @param panel панель, в которую добавляются смайлы
     * @see SmileyEnum
     */
    private void fillSmileys(JPanel panel) {
        // Clearing first keeps the grid from duplicating buttons if the panel is filled again.
        panel.removeAll();
        int column = 0;
        int row = 0;
        for (final SmileyEnum elem : SmileyEnum.values()) {
            // The column check runs before each add, so the tenth constant starts row 1. With 20
            // constants, rows 0 and 1 hold nine each and row 2 holds two.
            if (column >= 9) {
                column = 0;
                row++;
            }
            final JButton smiley = new JButton(new ImageIcon(FirstView.loadImage(elem.getPicture())));
            smiley.setOpaque(false);
            // A RELATIVE gridx places each button after the previous one in the given row, so
            // column only decides when to wrap.
            panel.add(smiley, new GridBagConstraints(GridBagConstraints.RELATIVE, row, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
            smiley.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The final loop variable is captured per iteration, so each button reports
                    // its own constant's sign.
                    onValueSelect(elem.getSign());
                    setVisible(false);
                }
            });
            column++;
        }
        panel.validate();
        panel.repaint();
    }
}
