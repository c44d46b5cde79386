/*
 * Builds a comment-entry panel from a caption, a character-count label and a scrolling editor
 * whose document caps the text at 1000 characters. Every insert or remove on that document calls
 * updateAmountLetters. That method refreshes the count label and enables or disables the action
 * button supplied by the owner, so the button's state follows the text. getComment reads the
 * trimmed text, and updateComment replaces the text and refreshes the count.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Contains field for typing comment for any kind of content<br>
 * Size of the field is automatically re-sized to maximum size of dialog<br>
 * Comment is limited to 1000 characters
 */
public class CommentPanel extends JPanel
{
    private JEditorPane comment = new JEditorPane();
    private Font labelFont;
    private JLabel sizeLabel; // 300 из 1000 символов
    /**
     * The button belongs to the caller; this panel only toggles its enabled state and tooltip.
     */
    private JButton action;

    public CommentPanel(Font labelFont, Font buttonFont, JButton action)
    {
        this.labelFont = labelFont;
        this.action = action;
        setLayout(new GridBagLayout());

        JLabel commentLabel = new JLabel("Ваш комментарий:");
        commentLabel.setName("Label.Comment");
        commentLabel.setFont(labelFont);
        add(commentLabel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
                new Insets(10, 10, 5, 0), 0, 0));

        sizeLabel = new JLabel();
        sizeLabel.setName("Label.Comment");
        sizeLabel.setFont(labelFont);
        // Shares grid cell 0,0 with the caption; the SOUTHWEST and SOUTHEAST anchors keep the two
        // labels at opposite ends of that row.
        add(sizeLabel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
                new Insets(10, 0, 5, 15), 0, 0));

        JScrollPane scrollText = new JScrollPane(comment, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollText.getVerticalScrollBar().setName("ScrollBar.White");
        comment.setName("TextField.White");
        comment.setFont(buttonFont);
        comment.setPreferredSize(new Dimension(10, 120));
        comment.setSize(new Dimension(10, 120));
        comment.setDocument(new PlainDocument()
        {
            @Override
            public void insertString(int offset, String text, AttributeSet attr) throws BadLocationException
            {
                // Null input is ignored, and the count is not refreshed.
                if (text == null)
                    return;

                int length = getLength();
                int strLength = text.length();
                // An insert that would exceed 1000 characters is cut to the remaining room: with
                // 990 characters present, pasting 25 inserts only the first 10, and at 1000
                // nothing is inserted.
                if (length + strLength <= 1000)
                {
                    super.insertString(offset, text, attr);
                }
                else
                {
                    int rest = 1000 - length;
                    if (rest > 0)
                        super.insertString(offset, text.substring(0, rest), attr);
                }
                // Runs after every non-null insert attempt, including truncated ones.
                updateAmountLetters();
            }

            @Override
            public void remove(int offs, int len) throws BadLocationException
            {
                super.remove(offs, len);
                updateAmountLetters();
            }
        });

        add(scrollText, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.SOUTH, GridBagConstraints.BOTH,
                new Insets(0, 10, 0, 10), 0, 120));
    }

    private void updateAmountLetters()
    {
        // Counts the raw editor text, including whitespace that getComment would trim.
        int length = comment.getText().length();
        if (length == 0)
        {
            sizeLabel.setText("");
        }
        else
        {
            sizeLabel.setText(length + " из 1000 символов");
            // Reaching exactly 1000 characters switches the label to the red style.
            if (length < 1000)
            {
                sizeLabel.setName("Label.Comment");
                sizeLabel.setFont(labelFont);
            }
            else
            {
                sizeLabel.setName("Label.RedText");
                sizeLabel.setFont(labelFont);
            }
        }
        // The button is enabled for any length up to 1000 and disabled, with an explanatory
        // tooltip, above that.
        if (length <= 1000)
        {
            action.setEnabled(true);
            action.setToolTipText(null);
        }
        else
        {
            action.setEnabled(false);
            action.setToolTipText("Слишком длинный комментарий");
        }
    }

    /**
     * @return comment without leading and trailing white spaces
     */
    public String getComment()
    {
        return comment.getText().trim();
    }

    /**
     * Procedure for update comment and size label<br>
     * Used after clicking on post comment button
     * @param text
     */
    public void updateComment(String text)
    {
        // The explicit refresh updates the label and button even when nothing is inserted, such as
        // when the text is set to an empty string.
        comment.setText(text);
        updateAmountLetters();
    }
}
