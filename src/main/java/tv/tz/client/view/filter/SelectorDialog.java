/*
 * A borderless, non-modal popup with one left-aligned button per Selectable, stacked vertically in
 * a scroll pane. Clicking a button passes that item's value to the overridable onValueSelect hook
 * and hides the dialog; Escape or losing window focus hides it without a callback. A key listener
 * on every button provides type-ahead. The selectedLetter and count fields persist between key
 * releases, so repeated presses of one letter cycle through the buttons starting with it,
 * scrolling to each and moving the mouse pointer onto it.
 */
package tv.tz.client.view.filter;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import tv.tz.client.PlatformProvider;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.PTSansFont;

/**
 * Диалог выбора значения из списка.
 */
public class SelectorDialog<T> extends JDialog {
    private static final long serialVersionUID = 1L;
    private JPanel boxPanel;
    private JScrollPane scroll;
    /**
     * The letter of the previous key release, or null after a wrap-around. Together with count, it
     * decides which matching button comes next.
     */
    private Character selectedLetter;
    /**
     * Zero-based index of the wanted button among those whose text starts with selectedLetter.
     */
    private int count;

    /**
     * Конструктор класса.
     *
     * @param parent Родительское окно.
     * @param values Список с элементами типа Selectable
     * @see Selectable
     */
    public SelectorDialog(Window parent, List<Selectable<T>> values) {
        super(parent);
        setUndecorated(true);
        setResizable(false);
        setSize(100, 200);
        setModal(false);
        SwingUtilities.getWindowAncestor(parent);
        addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent event) {
                setVisible(false);
            }
        });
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
        final GridBagLayout gridLayout = new GridBagLayout();
        final JPanel panel = new JPanel();
        panel.setName("Panel.PanelChoice");
        panel.setLayout(gridLayout);
        boxPanel = new JPanel();
        boxPanel.setLayout(new GridBagLayout());
        scroll = new JScrollPane(boxPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.getVerticalScrollBar().setName("ScrollBar.White");
        scroll.getVerticalScrollBar().setUnitIncrement(10);
        scroll.setOpaque(false);
        scroll.getViewport().setOpaque(false);
        // Переход к кнопке по первой букве; повторное нажатие — к следующей с той же буквой
        KeyAdapter keyAdapter = new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                char key = e.getKeyChar();
                Character charKey = new Character(key);
                // Pressing the same letter again advances to the next match; any other key
                // restarts at the first match.
                if (selectedLetter != null && selectedLetter.equals(charKey))
                    count++;
                else {
                    selectedLetter = charKey;
                    count = 0;
                }
                int size = boxPanel.getComponentCount();
                if (size == 0)
                    return;
                int i = 0;
                int similar = 0;
                boolean choosen = false;
                // Example with buttons apple, avocado and banana. The first 'a' gives count 0 and
                // picks apple. The second gives count 1: apple only raises similar to 1, and
                // avocado is picked. The third gives count 2: the loop ends with similar at 2 and
                // nothing chosen, so the wrap-around below restarts at apple.
                for (Component comp : boxPanel.getComponents()) {
                    if (comp instanceof MyButton) {
                        MyButton toggle = (MyButton) comp;
                        // The typed character is compared as typed against the lowercased first
                        // letter of the button text.
                        char firstChar = toggle.getText().toLowerCase().charAt(0);
                        if (key == firstChar && similar == count) {
                            int heightButton = new Double(toggle.getPreferredSize().getHeight()).intValue();
                            // The offset is i button heights, using this button's preferred height
                            // for every button before it.
                            scroll.getVerticalScrollBar().setValue(i * heightButton);
                            int x = new Double(toggle.getLocationOnScreen().getX() + 10).intValue();
                            int y = new Double(toggle.getLocationOnScreen().getY() + 5).intValue();
                            try {
                                // Moving the pointer onto the button and then one pixel further
                                // changes its position even if it already sat at (x, y). If a
                                // Robot cannot be created, the exception is ignored and only the
                                // scrolling takes effect.
                                Robot r = new Robot();
                                r.mouseMove(x, y);
                                r.mouseMove(x + 1, y);
                            } catch (Exception ignored) {
                            }
                            choosen = true;
                            break;
                        }
                        if (key == firstChar)
                            similar++;
                        i++;
                    }
                }
                // When there are more presses than matches, clearing the letter and re-running
                // keyReleased sets count to 0 and selects the first match. If no button starts
                // with the key, similar stays 0 and nothing happens.
                if (similar != 0 && count >= similar && !choosen) {
                    selectedLetter = null;
                    keyReleased(e);
                }
            }
        };
        // Buttons are added in list order, which is also the order type-ahead cycles through.
        for (final Selectable<T> value : values) {
            MyButton myButton = new MyButton(value.getDisplayValue());
            myButton.setHorizontalAlignment(SwingConstants.LEFT);
            myButton.setName("TagFilter.Button");
            myButton.setFont(PTSansFont.REGULAR.getFont(13));
            boxPanel.add(myButton, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 1, 0, 2), 0, 0));
            myButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    onValueSelect(value.getValue());
                    setVisible(false);
                }
            });
            // Type-ahead responds only while one of these buttons holds keyboard focus.
            myButton.addKeyListener(keyAdapter);
        }
        panel.add(scroll, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(3, 1, 0, 0), 0, 0));
        setContentPane(panel);
    }

    /**
     * Empty hook that subclasses override to receive the chosen item's getValue() result. It is
     * called before the dialog hides.
     */
    protected void onValueSelect(T value) {

    }
}
