/*
 * Shows the answer messages of the current chat theme inside the inherited vertical scroll pane,
 * or a placeholder when there is nothing to list. init builds the login prompt and the vertical
 * box panel, registers a scroll-to-bottom listener, and then runs update. update clears every
 * child and adds one back through showAnswersList. When messages exist, the box panel is attached
 * at once and filled later on the event thread with one AnswerElement per message, after which the
 * view is scrolled to the bottom.
 */
package tv.tz.client.view.chat;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.dto.DtoChatMessage;
import tv.tz.client.MainView;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.SetChatScrollBarEvent;
import tv.tz.client.model.ChatModel;
import tv.tz.client.model.Model;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.NeedAuthorizPanel;
import tv.tz.client.view.PTSansFont;

@Named
@Singleton
public class AnswersList extends ChatViewScrollPane {

    private static final long serialVersionUID = -6069532482161144270L;

    private static final Logger log = LoggerFactory.getLogger(AnswersList.class);

    @Inject
    private MainView mainView;

    @Inject
    private Model model;

    private NeedAuthorizPanel needAuthorizPanel;

    /**
     * Fallback content width used when the scroll pane has not been laid out yet; see
     * showAnswersList.
     */
    protected int widthScrollPane = 343;
    /**
     * Width handed to every AnswerElement, recomputed on each rebuild.
     */
    private int width;

    @Inject
    private EventDispatcher eventDispatcher;

    /**
     * Vertical BoxLayout container of AnswerElements, created once in init and reused across
     * rebuilds.
     */
    private JPanel boxPanel;

    public AnswersList() {
        setName("Panel.AnswersList");
        setLayout(new GridBagLayout());
    }

    @Override
    public void init(ChatModel chatModel) {

        // Stores chatModel in the base class; it must be set before update reads it below.
        super.init(chatModel);

        needAuthorizPanel = new NeedAuthorizPanel(mainView, eventDispatcher, model, "Чтобы оставить свой комментарий,");

        eventDispatcher.addListener(SetChatScrollBarEvent.class, new AppEventViewListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                // Setting the value to the full preferred height scrolls to the bottom, because
                // the scroll bar model clamps values above its maximum.
                scrollPane.getVerticalScrollBar().setValue((int) boxPanel.getPreferredSize().getHeight());
            }
        });

        // boxPanel must exist before update, which calls removeAll on it, and before the listener
        // above can fire.
        boxPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(boxPanel, BoxLayout.Y_AXIS);
        boxPanel.setLayout(boxLayout);

        update();
    }

    protected void update() {
        // Both containers are emptied so the branch chosen below leaves this panel with a single
        // child.
        removeAll();
        boxPanel.removeAll();

        showAnswersList();

        super.update();
    }

    private void showAnswersList() {

        // Cases are checked in order: no themes shows the login prompt, themes with no current one
        // shows the room hint, and an empty answer list shows a 'no messages' label.
        if (chatModel.getThemes().isEmpty()) {
            showEmptyList(null);
            return;
        }

        if (chatModel.getCurrentThemeId() == null) {
            showChooseRoom();
            return;
        }

        final List<DtoChatMessage> answers = chatModel.getAnswersList();

        if (answers.isEmpty()) {
            showEmptyList("Нет сообщений");
            return;
        }

        // Example: a 400-pixel scroll pane gives 370; before layout the width is 0, giving -30, so
        // 343 is used instead.
        width = scrollPane.getWidth()-30;
        width = width > 0 ? width : widthScrollPane;
        // Elements are built later on the event thread; the box panel is added below right away,
        // still empty, and filled when this runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Cleared again so the panel holds only this run's elements even if an earlier
                // queued run already filled it.
                boxPanel.removeAll();
                int i = 0;
                int size = answers.size();
                for(DtoChatMessage element : answers) {
                    // Each element gets its index and the total count, along with the shared
                    // width.
                    AnswerElement answer = new AnswerElement(i, size, mainView, width, model, eventDispatcher, element);
                    boxPanel.add(answer);
                    // BoxLayout lines children up by alignmentX, so every element uses
                    // LEFT_ALIGNMENT to keep a common left edge.
                    answer.setAlignmentX(Component.LEFT_ALIGNMENT);
                    i++;
                }

                // Queued behind the fill, so the preferred height already includes the new
                // elements when the bar is moved to the bottom.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        scrollPane.getVerticalScrollBar().setValue((int) boxPanel.getPreferredSize().getHeight());
                    }
                });
            }
        });
        add(boxPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.2,
                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 0), 0, 0));
    }

    /**
     * A null label shows the login prompt filling the cell; any other text is shown as a centered
     * HTML label.
     */
    private void showEmptyList(String textLabel) {

        if (textLabel == null) {
            add(needAuthorizPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.2,
                    GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(16, 5, 0, 5), 0, 0));
        } else {
            StringBuilder text = new StringBuilder();
            text.append("<html><body align=\"center\" color=\"black\">").append(textLabel).append("</body></html>");

            JLabel label = new JLabel(text.toString());
            label.setHorizontalAlignment(JLabel.CENTER);
            label.setVerticalAlignment(JLabel.TOP);
            // The small preferred width lets the HORIZONTAL fill set the real width, and the HTML
            // body wraps the text within it.
            Dimension dim = new Dimension(10, 40);
            label.setPreferredSize(dim);
            label.setSize(dim);
            label.setFont(PTSansFont.REGULAR.getFont(12));
            add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.2,
                    GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(16, 5, 0, 5), 0, 0));
        }
    }

    /**
     * Shows a prompt to choose a room next to an arrow icon, centered in the whole panel because
     * it has weight 1.0 on both axes.
     */
    private void showChooseRoom() {
        JLabel label = new JLabel("Выберите комнату");
        label.setIcon(new ImageIcon(FirstView.loadImage("arrow_to_right.png")));
        label.setHorizontalTextPosition(SwingConstants.RIGHT);
        label.setVerticalTextPosition(SwingConstants.BOTTOM);
        Dimension dim = new Dimension(145, 17);
        label.setPreferredSize(dim);
        label.setSize(dim);
        label.setFont(PTSansFont.REGULAR.getFont(14));
        add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 20, 0), 0, 0));
    }
}
