/*
 * Shows the comments for one content item and lets a logged-in user post a new one. The
 * constructor builds the layout through init and subscribes to CommentsModelChangedEvent. Each
 * such event, like setContentInfo and setModel, triggers update: it fetches the comments for the
 * content's anthology id, sorts them by date, rebuilds the list and scrolls to the bottom. The
 * lower area switches between the CommentPanel editor and a NeedAuthorizPanel, depending on
 * whether model.getLogin() is non-null. Sending fires an AddCommentEvent instead of storing
 * anything, so the list changes only when a later model-change event runs update.
 */
package tv.tz.client.view;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringEscapeUtils;

import tv.tz.catalog.model.Comment;
import tv.tz.catalog.server.modelstorage.ICommentStorage;
import tv.tz.client.Platform;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AddCommentEvent;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.CommentsModelChangedEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.Model;

/**
 * Window for showing comments to content and posting new comment to same content
 */
public class CommentsDialog extends AbstractDialog implements AppEventViewListener
{
    private static final long serialVersionUID = 1L;
    private JScrollPane scrollPane;
    private JButton btnOk;
    private JButton btnCancel;
    private MiniAnthologyModel contentInfo;
    private EventDispatcher eventDispatcher;
    private String textComment;
    private JPanel commentsPanel;
    private List<Comment> commentList;
    private ICommentStorage commentsModel;
    private JLabel field;
    private Font buttonFont;
    private Font labelFont;
    private Model model;
    private NeedAuthorizPanel needAuthorizPanel;
    private CommentPanel comment;
    private JPanel panelForComment;
    private JPanel panel;
    private Window parent;
    private int widthComment;

    public CommentsDialog(Window parent, int width, int height, MiniAnthologyModel contentInfo, EventDispatcher eventDispatcher,
            ICommentStorage commentsModel, Platform platform, Model model)
    {
        super(parent, "Комментарии", width, height, true, platform);
        this.parent = parent;
        // Comment text panes are laid out 40 pixels narrower than the dialog.
        this.widthComment = width - 40;
        this.contentInfo = contentInfo;
        this.eventDispatcher = eventDispatcher;
        this.commentsModel = commentsModel;
        this.model = model;
        buttonFont = PTSansFont.REGULAR.getFont(14);
        labelFont = PTSansFont.REGULAR.getFont(13);
        init();
    }

    private void unregisterEvents()
    {
        eventDispatcher.removeListener(CommentsModelChangedEvent.class, this);
    }

    private void registerEvents()
    {
        eventDispatcher.addListener(CommentsModelChangedEvent.class, this);
    }

    private void init()
    {
        // handleAppEvent defers its work with invokeLater, so update touches the widgets created
        // below on the event thread, not in the middle of init.
        registerEvents();
        panel = new JPanel();

        GridBagLayout gridBagLayout = new GridBagLayout();
        panel.setLayout(gridBagLayout);

        commentsPanel = new JPanel();
        commentsPanel.setName("Panel.MyPanel");

        commentsPanel.setLayout(new BoxLayout(commentsPanel, BoxLayout.Y_AXIS));
        JPanel backPanel = new JPanel();
        backPanel.setName("Panel.MyPanel");
        backPanel.setLayout(new GridBagLayout());
        // Anchoring the comments column NORTH inside this wrapper keeps a short list at the top of
        // the scroll area.
        backPanel
                .add(commentsPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0.2, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 5, 0, 0), 0, 0));

        scrollPane = new JScrollPane(backPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getVerticalScrollBar().setName("ScrollBar.White");
        scrollPane.getVerticalScrollBar().setUnitIncrement(16); // прокрутка колесом с регулируемыми шагами
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the scroll pane ends its row;
        // ipady 320 adds 320 pixels to its minimum height.
        panel.add(scrollPane, new GridBagConstraints(0, 0, 0, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 0, 1), 0, 320));

        needAuthorizPanel = new NeedAuthorizPanel(parent, eventDispatcher, model,
                "Чтобы оставить свой комментарий,");

        btnOk = new JButton("Отправить");
        btnOk.setName("Button.Green");
        btnOk.setFont(buttonFont);

        // btnOk is handed to CommentPanel so that its enabled state follows the comment length.
        comment = new CommentPanel(labelFont, buttonFont, btnOk);

        // Starts as a plain empty panel, so the first createCommentPanel call always swaps in one
        // of the two real panels.
        panelForComment = new JPanel();
        createCommentPanel(model.getLogin() != null);

        JPanel panelButtons = new JPanel();
        // Row 3 leaves row 1 free for whichever comment panel createCommentPanel installs.
        panel.add(panelButtons, new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
                new Insets(10, 10, 10, 20), 0, 0));

        GridBagLayout gbl_panel = new GridBagLayout();
        panelButtons.setLayout(gbl_panel);

        btnCancel = new JButton("Закрыть");
        btnCancel.setName("Button.Black");
        btnCancel.setFont(buttonFont);
        GridBagConstraints gbc_btnCancel = new GridBagConstraints();
        gbc_btnCancel.insets = new Insets(0, 5, 0, 25);
        gbc_btnCancel.gridx = 1;
        gbc_btnCancel.gridy = 0;
        panelButtons.add(btnCancel, gbc_btnCancel);

        // Shared by the Close button and the window's own close button (attached at the end of
        // init): it clears any draft, then hides the dialog.
        ActionListener actionListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                CommentsDialog.this.comment.updateComment("");
                closeDialog();
            }
        };
        btnCancel.addActionListener(actionListener);

        GridBagConstraints gbc_btnOk = new GridBagConstraints();
        gbc_btnOk.insets = new Insets(5, 0, 5, 5);
        gbc_btnOk.gridx = 0;
        gbc_btnOk.gridy = 0;
        panelButtons.add(btnOk, gbc_btnOk);

        btnOk.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Login is checked again at click time; without a login the button only closes the
                // dialog.
                if (CommentsDialog.this.model.getLogin() != null)
                {
                    textComment = comment.getComment();
                    // Collapses runs of blank lines: four consecutive line breaks become two.
                    String text = textComment.replaceAll("(\r?\n\r?\n)+", "\n\n");
                    // Handles odd-length runs that the first pass leaves behind: five breaks
                    // become three after the first pass, then two here.
                    text = text.replaceAll("(\r?\n\r?\n\r?\n)+", "\n\n");
                    // getComment already trimmed the text, so whitespace-only input sends nothing.
                    if (text.length() != 0)
                    {
                        // The draft is cleared before the event fires; the posted comment shows in
                        // the list only after a model-change event triggers update.
                        CommentsDialog.this.comment.updateComment("");
                        eventDispatcher.fireEvent(new AddCommentEvent(this, contentInfo, text));
                    }
                }
                else
                    closeDialog();
            }
        });

        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent event)
            {
            }

            @Override
            public void windowClosing(WindowEvent event)
            {
            }
        });
        setRestPanel(panel);
        getCloseButton().addActionListener(actionListener);
    }

    /**
     * Hiding is queued with invokeLater, so it happens after the current event handling finishes.
     */
    protected void closeDialog()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                setVisible(false);
            }
        });
    }

    /**
     * Shows the comment editor when login is true and the authorization prompt otherwise; if the
     * wanted panel is already shown, nothing is removed or re-added.
     */
    private void createCommentPanel(boolean login)
    {
        if (login && !(panelForComment instanceof CommentPanel))
        {
            panel.remove(panelForComment);
            panelForComment = comment;
            panel.add(panelForComment, new GridBagConstraints(0, 1, 0, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
        }
        else if (!login && !(panelForComment instanceof NeedAuthorizPanel))
        {
            panel.remove(panelForComment);
            // The prompt gets the current model each time it is shown, since setModel may have
            // replaced that model.
            needAuthorizPanel.setModel(model);
            panelForComment = needAuthorizPanel;
            // A top inset of 90 and weighty 0 keep the prompt low and at its natural height,
            // unlike the editor, which fills its cell.
            panel.add(panelForComment, new GridBagConstraints(0, 1, 0, 1, 1, 0, GridBagConstraints.SOUTH,
                    GridBagConstraints.HORIZONTAL, new Insets(90, 10, 0, 10), 0, 0));
        }
    }

    /**
     * Procedure for update list of commentaries<br>
     * For each commentary creates field for author's name, time and field for commentary themselves
     */
    private void update()
    {
        // A missing anthology id and a null result from the storage both lead to the loading
        // message below.
        Long catalogId = contentInfo.getAnthologyId();
        if (catalogId != null)
            commentList = commentsModel.getCommentsByContentId(catalogId);
        else
            commentList = null;

        commentsPanel.removeAll();
        if (commentList == null)
        {
            addToCommentsPanel("", "Загрузка комментариев...");
        }
        else
        {
            if (!commentList.isEmpty())
            {
                // Sorts the fetched list in place by ascending comment date, so the newest comment
                // sits at the bottom, where the scroll at the end of update lands.
                Collections.sort(commentList, new Comparator<Comment>()
                {
                    @Override
                    public int compare(Comment o1, Comment o2)
                    {
                        if (o1.getCommentDate() > o2.getCommentDate())
                            return 1;
                        else if (o1.getCommentDate() < o2.getCommentDate())
                            return -1;
                        else
                            return 0;
                    }
                });

                for (Comment comment : commentList)
                {
                    String name = String.valueOf(comment.getUserName());
                    name = comment.getUserName();

                    Calendar cal = new GregorianCalendar();
                    cal.setTimeInMillis(comment.getCommentDate());
                    Formatter formatter = new Formatter();
                    // Formats the same calendar twice: an ISO date, then a 12-hour time with
                    // seconds and AM/PM, in the default time zone.
                    formatter.format("%1$tF %1$tr", cal);
                    String date = String.valueOf(formatter.toString());

                    // The user name is HTML-escaped before it enters the label's HTML markup.
                    String toField = "<html><body>" + "<font color=\"#252525\" size=\"4\"><b>" + StringEscapeUtils.escapeHtml4(name) + "</b></font><br>"
                            + "<font color=\"#565656\" size=\"3\">" + date + "</font><br>" + "</body>" + "</html>";
                    String toTextPane = comment.getCommentText();
                    addToCommentsPanel(toField, toTextPane);
                    formatter.close();
                }
            }
            else
            {
                addToCommentsPanel("", "Ваш комментарий будет первым");
            }
        }

        // Login is re-evaluated on every refresh, so a new model from setModel can switch between
        // the editor and the prompt.
        createCommentPanel(model.getLogin() != null);

        // The panel must be revalidated and repainted after removeAll and the new additions,
        // before jumping the scrollbar to the latest comment.
        validate();
        repaint();
        scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
    }

    /**
     * Procedure for filling field with name and time and area with commentaries themselves, set it to current position on panel
     */
    private void addToCommentsPanel(String fieldText, String textPaneText)
    {
        // Each entry overwrites this field, so it holds only the last label added.
        field = new JLabel();
        Font dpf = PTSansFont.REGULAR.getFont(13);
        field.setFont(dpf);

        JEditorPane textPane = new JEditorPane();
        textPane.setContentType("text/html");
        field.setFont(buttonFont);

        // The comment text is HTML-escaped before newlines become <br>, so user markup is shown as
        // text. A leading '/' is written as the entity &#47;.
        String string = StringEscapeUtils.escapeHtml4(textPaneText);
        if (string.length() > 0 && string.charAt(0) == '/')
            string = string.replaceFirst("/", "&#47;");
        if (!(string.isEmpty()))
        {
            string = string.replaceAll("(\r?\n)", "<br>");
        }
        field.setText(fieldText);
        textPane.setText(string);
        textPane.setEditable(false); // установим поле только для чтения
        // The height is measured at the fixed widthComment, so BoxLayout gives each comment
        // exactly the height its wrapped text needs.
        textPane.setPreferredSize(new Dimension(widthComment, getHeight(textPane)));
        textPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        commentsPanel.add(field);
        commentsPanel.add(textPane);
        // Adds a spacer between consecutive comments.
        commentsPanel.add(new JLabel("<html><br><br></html>"));
    }

    @Override
    public void handleAppEvent(AppEvent appEvent)
    {
        // update rebuilds Swing components, so it is queued onto the event thread with
        // invokeLater.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // The cast relies on this dialog registering only for CommentsModelChangedEvent;
                // the storage from the event replaces the one given to the constructor.
                CommentsModelChangedEvent commentsModelChangedEvent = (CommentsModelChangedEvent) appEvent;
                commentsModel = commentsModelChangedEvent.getCommentsModel();
                update();
            }
        });
    }

    public MiniAnthologyModel getContentInfo()
    {
        return contentInfo;
    }

    /**
     * Set information about content and user
     * @param contentInfo
     * @param model
     */
    public void setContentInfo(MiniAnthologyModel contentInfo, Model model)
    {
        // Both values are stored before update, which reads them.
        this.model = model;
        this.contentInfo = contentInfo;
        update();
    }

    /**
     * Set information about user
     * @param model containing user information
     */
    public void setModel(Model model)
    {
        this.model = model;
        update();
    }

    /**
     * @return height of field with commentary
     */
    private int getHeight(JComponent comp)
    {
        // Clearing the preferred size lets the measurement come from the content. Giving the
        // component the target width and a very large height lets the HTML view wrap at
        // widthComment before its preferred height is read.
        comp.setPreferredSize(null);
        comp.setSize(new Dimension(widthComment, Short.MAX_VALUE));
        Dimension preferredSize = comp.getPreferredSize();
        int heightAnswer = preferredSize.height;
        return heightAnswer;
    }

}
