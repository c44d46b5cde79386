/*
 * Event that pairs a chat message id with a ManageChatAnswerButtons value; the constructor stores
 * both, and the two getters hand them back unchanged to whoever receives it.
 */
package tv.tz.client.event.chat;

import tv.tz.client.event.AppEvent;
import tv.tz.client.view.ManageChatAnswerButtons;

public class ChangeChatAnswerEvent extends AppEvent {

    private static final long serialVersionUID = -5358774071592846205L;

    private ManageChatAnswerButtons action;
    private Long messageId;

    /**
     * The argument order differs from the field order: the id comes first, and the button is
     * stored in action.
     */
    public ChangeChatAnswerEvent(Object source, Long messageId,
            ManageChatAnswerButtons button) {
        super(source);
        action = button;
        this.messageId = messageId;
    }

    public ManageChatAnswerButtons getAction() {
        return action;
    }

    public Long getMessageId() {
        return messageId;
    }
}
