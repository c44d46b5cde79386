/*
 * Injectable singleton that builds chat messages. Each method calls createMessage with one command
 * constant, which gives object name "chat" and the allowed mark, then stores the DTO as the
 * command value. Only the ping carries no value.
 */
package tv.tz.catalog.server.message;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.content.dto.DtoChatMessage;
import tv.tz.catalog.content.dto.DtoChatRoomFilter;
import tv.tz.catalog.content.dto.DtoChatRoomRequest;

@Named
@Singleton
public class ChatCommandFactoryImpl extends AbstractCommandFactory implements ChatCommandFactory {

    @Override
    public String getObjectName() {
        return OBJECT_NAME;
    }


    @Override
    public Message createChatPingCommand() {
        // Command name only; the command value stays unset.
        Message message = createMessage(CHAT_PING);
        return message;
    }

    @Override
    public Message createFilterChatRoomsCommand(DtoChatRoomFilter dto) {
        // The command name sent is "avialableChatRooms", spelled as in the constant.
        Message message = createMessage(FILTER_CHAT_ROOMS);
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createJoinChatRoomCommand(DtoChatRoomRequest dto) {
        Message message = createMessage(JOIN_CHAT_ROOM);
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createLeaveChatRoomCommand(DtoChatRoomRequest dto) {
        Message message = createMessage(LEAVE_CHAT_ROOM);
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createUserJoinedChatRoomCommand(DtoChatRoomRequest dto) {
        // Built the same way as createJoinChatRoomCommand, differing only in command name.
        Message message = createMessage(USER_JOINED_CHAT_ROOM);
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createUserLeftChatRoomCommand(DtoChatRoomRequest dto) {
        // Built the same way as createLeaveChatRoomCommand, differing only in command name.
        Message message = createMessage(USER_LEFT_CHAT_ROOM);
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createSendMessageToChatRoomCommand(DtoChatMessage dto) {
        Message message = createMessage(SEND_MESSAGE_TO_CHAT_ROOM);
        message.setCommandValue(dto);
        return message;
    }
}
