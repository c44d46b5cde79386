/*
 * A borderless, non-modal popup with one text field and one button for entering a value. Pressing
 * the button or Enter passes the trimmed text to the overridable onValueSelect hook and then hides
 * the dialog. Escape or losing window focus hides it without a callback. When numeric input is
 * requested, the inner JTextFieldLimit becomes the field's document: it runs the static isNumeric
 * check on each insertion and caps the total length.
 */
package tv.tz.client.view.filter;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import tv.tz.client.PlatformProvider;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.PTSansFont;

public class NumericFieldDialog extends JDialog {
    private static final long serialVersionUID = 5266366071574063336L;
    /**
     * The Enter binding and the button listener both read this field's text on selection. It is
     * assigned in the constructor before either can fire.
     */
    private JTextField textField;

    /**
     * When numbers is true, input is limited to numeric chunks totalling at most four characters.
     * When false, the field accepts any text.
     */
    public NumericFieldDialog(boolean numbers) {
        setUndecorated(true);
        setResizable(false);
        setSize(100, 200);
        setModal(false);
        PlatformProvider.getCurrentPlatform().setPaneOpacity(this);
        PlatformProvider.getCurrentPlatform().setWindowOpacity(this);
        final KeyStroke strokeEscape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        final KeyStroke strokeEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        final ActionListener actionListenerEscape = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                NumericFieldDialog.this.setVisible(false);
            }
        };
        final ActionListener actionListenerEnter = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Enter reads the same trimmed text as the button, so an empty field yields an
                // empty string. The callback runs before the dialog hides.
                onValueSelect(textField.getText().trim());
                NumericFieldDialog.this.setVisible(false);
            }
        };
        // Hiding on focus loss makes the dialog close like a popup when another window is
        // activated.
        addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent event) {
                NumericFieldDialog.this.setVisible(false);
            }
        });
        PlatformProvider.getCurrentPlatform().setDraggableProperty(getRootPane());
        // Both keys are bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so they respond while
        // any component of this dialog has focus.
        getRootPane().registerKeyboardAction(actionListenerEscape, strokeEscape, JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(actionListenerEnter, strokeEnter, JComponent.WHEN_IN_FOCUSED_WINDOW);
        final GridBagLayout gridLayout = new GridBagLayout();
        final JPanel panel = new JPanel();
        panel.setName("Panel.PanelChoice");
        panel.setLayout(gridLayout);
        final JPanel boxPanel = new JPanel();
        boxPanel.setLayout(new GridBagLayout());
        final JScrollPane scroll =
                new JScrollPane(boxPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.getVerticalScrollBar().setName("ScrollBar.White");
        scroll.setOpaque(false);
        scroll.getViewport().setOpaque(false);
        textField = new JTextField();
        textField.setSize(55, 20);
        // Both components share row 0. Weights of 1.0 and 0.5 give the text field two thirds of
        // any extra width and the button one third.
        boxPanel.add(textField, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 1, 0, 2), 0, 0));
        textField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        if (numbers) {
            textField.setDocument(new JTextFieldLimit(4));
        }
        MyButton myButton = new MyButton("Выбрать");
        myButton.setHorizontalAlignment(SwingConstants.LEFT);
        myButton.setName("TagFilter.Button");
        myButton.setFont(PTSansFont.REGULAR.getFont(13));
        boxPanel.add(myButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.5, 0.5,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        myButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onValueSelect(textField.getText().trim());
                NumericFieldDialog.this.setVisible(false);
            }
        });
        panel.add(scroll, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(3, 1, 0, 0), 0, 0));
        setContentPane(panel);
    }

    /**
     * Empty hook that subclasses override to receive the trimmed text. It is called on the event
     * dispatch thread from the Enter binding or the button, just before the dialog is hidden.
     */
    protected void onValueSelect(String value) {

    }

    /**
     * Проверка на число.
     * 
     * @param text - проверяемое значение типа String.
     * @return True или false  
     */
    public static boolean isNumeric(String text) {
        try {
            // parseDouble accepts more than plain digits, including signs, a decimal point,
            // exponent notation and surrounding whitespace, so "1.5" and "2e3" both pass while
            // "abc" fails. A null argument throws NullPointerException, which this catch does not
            // handle; insertString filters null before calling it.
            Double.parseDouble(text);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Класс JTextFieldLimit Вспомогательный класс для проверки правильности
     * ввода
     * 
     */
    class JTextFieldLimit extends PlainDocument {
        private static final long serialVersionUID = 1L;
        private int limit;

        /**
         * Конструктор класса JTextFieldLimit
         * @param limit
         *            - максимально допустимая длина вводимого текста
         */
        JTextFieldLimit(int limit) {
            this.limit = limit;
        }

        /**
         * Конструктор класса JTextFieldLimit
         * @param limit int  
         * @param upper  - не используется
         */
        JTextFieldLimit(int limit, boolean upper) {
            this.limit = limit;
        }

		@Override
        public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
            if (str == null)
                return;
            // The check applies to the inserted chunk alone, not to the resulting text. When
            // typing key by key, a lone "." or "-" fails to parse and is dropped, while a pasted
            // "1.5" passes as a whole.
            if (!isNumeric(str))
                return;
            // An insertion that would exceed the limit is rejected entirely, not truncated. With
            // limit 4 and "123" present, pasting "45" gives 3 + 2 = 5 > 4, so nothing is inserted.
            if ((getLength() + str.length()) <= limit) {
                super.insertString(offset, str, attr);
            }
        }
    }
}
