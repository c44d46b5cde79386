/*
 * Text input for writing a new chat answer, with a smiley button painted into the top-right corner
 * of its scroll pane. The HTML text pane accepts at most 500 characters of inserted text. A paste
 * shortcut or Enter runs the plain text through checkCorrectWords, and Enter then fires a
 * SendNewAnswerEvent with the result and clears the pane. A click on the painted button opens a
 * smiley picker whose choice is appended to the text.
 */
package tv.tz.client.view.chat;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.text.StrBuilder;

import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.chat.SendNewAnswerEvent;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.filter.SmileySelectorDialog;

public class NewAnswerElement extends JPanel {

    private JTextPane newAnswer;
    /**
     * Drawn by scrollText.paint and hit-tested by the mouse listener, which both use its width and
     * height.
     */
    private Image imageSmileys = FirstView.loadImage("button4smiles.png");
    private JScrollPane scrollText;
    private EventDispatcher eventDispatcher;

    public NewAnswerElement(EventDispatcher pEventDispatcher) {

        eventDispatcher = pEventDispatcher;

        setName("Panel.ChatComment");
        setLayout(new GridBagLayout());

        Dimension dimensionText = new Dimension(10, 100);
        newAnswer = new JTextPane();
        newAnswer.setContentType("text/html");
        newAnswer.setEditorKit(new HTMLEditorKit());
        newAnswer.setName("TextPane.NewComment");
        newAnswer.setPreferredSize(dimensionText);

        newAnswer.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Matches only when the modifiers equal the platform menu shortcut mask exactly,
                // so holding Shift or Alt as well does not count.
                int modifiers = e.getModifiers();
                int key = e.getKeyCode();
                if ((modifiers == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) && (key == KeyEvent.VK_V)) {
                    try {
                        // After a paste, the whole plain text is filtered and escaped again and
                        // written back as the pane's content.
                        String text = checkCorrectWords(newAnswer.getDocument().getText(0, newAnswer.getDocument().getLength()));
                        newAnswer.setText(text);
                    } catch (BadLocationException exc) {
                    }
                } else
                    super.keyReleased(e);
            }
        });

        // Caps the document at 500 characters each time text is inserted.
        newAnswer.setDocument(new HTMLDocument() {
            public void insertString(int offs, String text, AttributeSet attribute)
                    throws BadLocationException {

                if (text == null)
                    return;
                int length = this.getLength();
                int strLength = text.length();
                // Example: with 490 characters present, inserting 20 gives 510, so last is 9 and 9
                // characters are kept, leaving 499; at 499 or more nothing further is inserted.
                if (length + strLength <= 500) {
                    super.insertString(offs, text, attribute);
                } else {
                    int last = 499 - length;
                    if (last > 0) {
                        super.insertString(offs, text.substring(0, last), attribute);
                    }
                }
            }
        });

        newAnswer.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {

                int x = e.getX();
                int y = e.getY();
                int widthImage = imageSmileys.getWidth(null);
                int heightImage = imageSmileys.getHeight(null);

                // The button is hit-tested in the pane's coordinates: its right edge is 20 pixels
                // inside the pane's width and its top is at y 10, matching where paint draws it.
                int lastWidthPoint = newAnswer.getWidth() - 20; // конечная позиция по оси x
                int lastHeightPoint = 10 + heightImage; // конечная позиция по оси y

                JScrollBar verticalScrollBar = scrollText.getVerticalScrollBar();
                int heightScroll = verticalScrollBar.getHeight();
                // delta turns the scroll position into pane pixels, so the click still matches the
                // fixed painted button after scrolling; a bar of height 0 gives 0.
                int delta = heightScroll == 0 ? 0 : ((verticalScrollBar.getValue() - 1) * newAnswer.getHeight() / heightScroll);

                if ((x >= lastWidthPoint - widthImage) && (x <= lastWidthPoint) && (y >= 10 + delta) && (y <= lastHeightPoint + delta)) {
                    openSmileysDialog(e.getXOnScreen(), e.getYOnScreen());
                }
            }
        });

        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // getText returns the pane's HTML, while the text that is sent is read from the
                // plain document content.
                String text = newAnswer.getText();
                if (!text.isEmpty()) {
                    try {
                        text = checkCorrectWords(newAnswer.getDocument().getText(0, newAnswer.getDocument().getLength()));
                        if (!text.isEmpty()) {
                            // The event carries the escaped text, and its source is this listener
                            // object rather than the panel.
                            eventDispatcher.fireEvent(new SendNewAnswerEvent(this, text));
                        }
                    } catch (BadLocationException exc) {
                    }
                    // The pane is cleared even when the filtered text was empty or reading it
                    // failed.
                    newAnswer.setText("");
                }
            }
        };

        // Enter without modifiers submits, and only while the pane has focus.
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        newAnswer.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_FOCUSED);

        scrollText = new JScrollPane(newAnswer, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER){
            // The smiley button is painted after the normal content, 20 pixels from the right edge
            // and 10 from the top, so it stays on top.
            public void paint(Graphics g) {
                super.paint(g);
                int widthImage = imageSmileys.getWidth(null);
                int heightImage = imageSmileys.getHeight(null);
                int x = getWidth() - widthImage - 20;
                int y = 10;
                g.drawImage(imageSmileys, x, y, widthImage, heightImage, null);
            }
        };
        scrollText.getVerticalScrollBar().setName("ScrollBar.White");
        scrollText.setOpaque(false);
        scrollText.getViewport().setOpaque(false);

        // The BOTH fill sets the real width, and the height stays at 100.
        scrollText.setPreferredSize(dimensionText);
        scrollText.setMinimumSize(dimensionText);
        scrollText.setSize(dimensionText);

        add(scrollText, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
    }

    /**
     * Trims the text, breaks long runs of its first character with spaces, escapes it as HTML,
     * replaces a leading slash and limits the length.
     */
    protected String checkCorrectWords(String text) {

        //удаляем пробелы в начале и в конце предложения
        text = text.trim();
        String what = StringEscapeUtils.escapeHtml4(text);

        try {
            StringBuilder sb = new StringBuilder();
            final int MAX_REPEAT_CHARacT = 80;
            int currentCountREpeat = MAX_REPEAT_CHARacT;

            // Only runs of the character the text starts with are counted, and any other character
            // resets the counter. The counter starts at 80 and drops on each match, so after 81
            // equal characters in a row a space is added and counting restarts. For empty text
            // charAt throws, the catch keeps the escaped empty string, and the result is empty.
            Character c1 = text.charAt(0);
            for (int i = 0; i < text.length(); i++) {
                Character c = text.charAt(i);
                sb.append(c);
                if (Character.isSpaceChar(c)) {
                    currentCountREpeat = MAX_REPEAT_CHARacT;
                } else if (c.equals(c1)) {
                    if (currentCountREpeat == 0) {
                        sb.append(" ");
                        currentCountREpeat = MAX_REPEAT_CHARacT;
                    } else {
                        currentCountREpeat--;
                    }
                } else {
                    currentCountREpeat = MAX_REPEAT_CHARacT;
                }
            }
            text = sb.toString();

            what = StringEscapeUtils.escapeHtml4(text);

        } catch (Exception ex) {
        }

        //комментарий не должен начинаться на "/"
        if (what.length() > 0 && what.charAt(0) == '/') {
            // A leading slash becomes its HTML numeric entity, so the message no longer starts
            // with a literal slash.
            what = what.replaceFirst("/", "&#47;");
        }
        // The limit applies to the escaped text: up to 500 characters pass unchanged, and 501 or
        // more are cut to the first 499.
        if (what.length() > 500) //максимальная длина
            return what.substring(0, 499);
        else
            return what;
    }

    /**
     * x and y are the click's screen coordinates, and the dialog is placed with its bottom-right
     * corner there.
     */
    protected  void openSmileysDialog(int x, int y) {
        SmileySelectorDialog dialog = new SmileySelectorDialog() {
            @Override
            protected void onValueSelect(String value) {
                // The choice is appended to the plain text with a space on each side and written
                // back with setText.
                StyledDocument doc = (StyledDocument) newAnswer.getDocument();
                try {
                    StrBuilder builder = new StrBuilder(doc.getText(0, doc.getLength()));
                    builder.append(" ").append(value).append(" ");
                    newAnswer.setText(builder.toString());
                } catch (BadLocationException e) {
                }
            }
        };

        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double widthScreen = screenSize.getWidth();
        double heightScreen = screenSize.getHeight() - 35;
        int width = dialog.getWidth();
        int height = dialog.getHeight();

        // Example: on a 1920x1080 screen with a 200x150 dialog and a click at (100, 500), x -
        // width is -100, so x becomes 1921 and the dialog's left edge is 1721; y + height is 650,
        // under 1045, so its top is 350.
        if ((x - width) <= 0)
            x = (int) (widthScreen + 1);
        // When the dialog's bottom would pass the screen height less 35 pixels, y is pulled up to
        // that height minus the dialog height, and the dialog height is then subtracted again in
        // setBounds.
        if (y + height > heightScreen)
            y = (int)(heightScreen - height);

        dialog.setBounds(x - width, y - height, width, height);
        dialog.setVisible(true);
    }

    /**
     * Only makes the pane focusable; it does not request focus.
     */
    public void setFocus() {
        newAnswer.setFocusable(true);
    }

    /**
     * Overrides the panel method to set the text pane's enabled state; the panel's own state is
     * left unchanged.
     */
    public void setEnabled(boolean val) {
        newAnswer.setEnabled(val);
    }

    public boolean isEnabled () {
        return newAnswer.isEnabled();
    }
}
