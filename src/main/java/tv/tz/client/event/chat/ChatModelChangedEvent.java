/*
 * Event carrying a room id and three independent boolean flags named room, answer and user; the
 * constructor copies all four values and the getters return them as given, so receivers read the
 * flags to decide what to handle.
 */
package tv.tz.client.event.chat;

import tv.tz.client.event.AppEvent;

public class ChatModelChangedEvent extends AppEvent {

    private static final long serialVersionUID = 8857248418204011706L;

    private Long roomId;
    private boolean room;
    private boolean answer;
    private boolean user;

    /**
     * The three booleans are positional and share a type, so swapping them at a call site still
     * compiles.
     */
    public ChatModelChangedEvent(Object source, Long roomId,
            boolean room, boolean answer, boolean user) {
        super(source);
        this.roomId = roomId;
        this.room = room;
        this.answer = answer;
        this.user = user;
    }

    public Long getRoomId() {
        return roomId;
    }

    public boolean isRoom() {
        return room;
    }

    public boolean isAnswer() {
        return answer;
    }

    public boolean isUser() {
        return user;
    }
}
