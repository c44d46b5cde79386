/*
 * Base for chat column panels that sit inside their own vertical scroll pane and redraw on chat
 * model changes. getView returns the scroll pane, so parents add the wrapper rather than the
 * panel. init stores the shared ChatModel that the change listener reads.
 */
package tv.tz.client.view.chat;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.chat.ChatModelChangedEvent;
import tv.tz.client.model.ChatModel;
import tv.tz.client.view.AbstractViewPanel;

public class ChatViewScrollPane extends AbstractViewPanel {

    private static final long serialVersionUID = 4522423616223482681L;

    /**
     * Wraps this panel at construction; the vertical bar is always shown and a horizontal bar
     * never is.
     */
    protected JScrollPane scrollPane = new JScrollPane(this, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    protected ChatModel chatModel;

    public ChatViewScrollPane() {
        scrollPane.getVerticalScrollBar().setName("ScrollBar.White");
        // Each arrow or wheel step scrolls 16 pixels.
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        eventDispatcher.addListener(ChatModelChangedEvent.class, new AppEventViewListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                ChatModelChangedEvent event = (ChatModelChangedEvent) appEvent;
                Long roomId = event.getRoomId();
                // The trigger depends on the subclass. A themes list redraws on any room event,
                // whatever the room id. Users and answers lists react only for the current room or
                // a null id: users on user events, answers on answer events or on room events
                // without a room id.
                if (ChatViewScrollPane.this instanceof ThemesList && event.isRoom()) {
                    doUpdate();
                } else if (roomId == null || chatModel.isCurrentRoom(roomId)) {
                    if (ChatViewScrollPane.this instanceof UsersList && event.isUser()) {
                        doUpdate();
                    } else if (ChatViewScrollPane.this instanceof AnswersList && (event.isAnswer() || (event.isRoom() && roomId == null))) {
                        doUpdate();
                    }
                }
            }
        });

    }

    @Override
    public Component getView() {
        return scrollPane;
    }

    public void init(ChatModel chatModel) {
        super.init();
        this.chatModel = chatModel;
    }
}
