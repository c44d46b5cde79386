/*
 * Command names and builders for the "chat" object: ping, room filtering, joining and leaving
 * rooms, notices that a user joined or left, and sending a message to a room.
 */
package tv.tz.catalog.server.message;

import tv.tz.catalog.content.dto.DtoChatMessage;
import tv.tz.catalog.content.dto.DtoChatRoomFilter;
import tv.tz.catalog.content.dto.DtoChatRoomRequest;

public interface ChatCommandFactory extends IAbstractCommandFactory {

    String OBJECT_NAME = "chat";

    String CHAT_PING = "ChatPing";
    /**
     * The string value differs from the constant name, and it is the value that goes on the
     * message.
     */
    String FILTER_CHAT_ROOMS = "avialableChatRooms";
    String JOIN_CHAT_ROOM = "JoinChatRoom";
    String LEAVE_CHAT_ROOM = "LeaveChatRoom";

    /**
     * These reuse the DtoChatRoomRequest payload of join and leave under their own command names.
     */
    String USER_JOINED_CHAT_ROOM = "UserJoinChatRoom";
    String USER_LEFT_CHAT_ROOM = "UserLeftChatRoom";

    String SEND_MESSAGE_TO_CHAT_ROOM = "SendMessageToChatRoom";



    Message createChatPingCommand();

    Message createFilterChatRoomsCommand(DtoChatRoomFilter dto);

    Message createJoinChatRoomCommand(DtoChatRoomRequest dto);
    Message createLeaveChatRoomCommand(DtoChatRoomRequest dto);
    Message createUserJoinedChatRoomCommand(DtoChatRoomRequest dto);
    Message createUserLeftChatRoomCommand(DtoChatRoomRequest dto);

    Message createSendMessageToChatRoomCommand(DtoChatMessage dto);


}
