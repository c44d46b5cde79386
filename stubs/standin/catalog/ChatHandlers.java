/*
 * Part of the catalog-server stand-in (the real catalog server can't be had): the chat
 * (avialableChatRooms, JoinChatRoom, LeaveChatRoom, SendMessageToChatRoom). Rooms come from the
 * data folder's chat-rooms.txt; who is in which room is kept in memory. Joining and leaving are
 * pushed to the others in the room (UserJoinChatRoom, UserLeftChatRoom), a message goes to all
 * of them, the sender included. Every chat.ping.seconds (30) the members get ChatPing; members
 * whose connection has gone are dropped then, and the others told unless the user is still in the
 * room through another connection.
 *
 * chat-rooms.txt ("#" starts a comment): <id> | <ContentTypeEnum name or *> | <room name>
 */
package standin.catalog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tv.tz.catalog.content.dto.DtoChatMessage;
import tv.tz.catalog.content.dto.DtoChatRoom;
import tv.tz.catalog.content.dto.DtoChatRoomFilter;
import tv.tz.catalog.content.dto.DtoChatRoomRequest;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.registration.DtoUser;
import tv.tz.catalog.server.message.ChatCommandFactory;

class ChatHandlers {
	static final String CHAT = ChatCommandFactory.OBJECT_NAME;

	private final CatalogServer server;
	private final Map<Long, Room> rooms = new LinkedHashMap<Long, Room>();
	private ScheduledExecutorService pinger;

	private static class Room {
		Long id;
		ContentTypeEnum contentType;
		String name;
		final Map<ClientConnection, DtoUser> members = new LinkedHashMap<ClientConnection, DtoUser>();
	}

	ChatHandlers(CatalogServer server) throws IOException {
		this.server = server;
		File file = new File(server.dataFolder, "chat-rooms.txt");
		if (file.isFile()) {
			for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String line = raw.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] fields = line.split("\\|");
				Room room = new Room();
				room.id = Long.valueOf(fields[0].trim());
				room.contentType = "*".equals(fields[1].trim()) ? null : ContentTypeEnum.valueOf(fields[1].trim());
				room.name = fields[2].trim();
				rooms.put(room.id, room);
			}
		}
	}

	void register() {
		server.register(CHAT, ChatCommandFactory.FILTER_CHAT_ROOMS, (connection, value) -> {
			ContentTypeEnum contentType = value == null ? null : ((DtoChatRoomFilter) value).getContentType();
			ArrayList<DtoChatRoom> answer = new ArrayList<DtoChatRoom>();
			synchronized (this) {
				for (Room room : rooms.values()) {
					if (contentType == null || room.contentType == contentType) {
						answer.add(toDto(room));
					}
				}
			}
			return answer;
		});
		server.register(CHAT, ChatCommandFactory.JOIN_CHAT_ROOM, (connection, value) -> {
			DtoChatRoomRequest request = (DtoChatRoomRequest) value;
			if (connection.user == null) {
				return Reply.denied("Only a logged-in user can chat");
			}
			synchronized (this) {
				Room room = rooms.get(request.getChatRoomId());
				if (room == null) {
					return Reply.error("No chat room " + request.getChatRoomId());
				}
				boolean joined = !users(room).containsKey(connection.user.getUserId());
				room.members.put(connection, user(connection));
				if (joined) {
					tellOthers(room, connection, ChatCommandFactory.USER_JOINED_CHAT_ROOM);
				}
				return toDto(room);
			}
		});
		// The client has no handler for a LeaveChatRoom reply: the leave gets none; the others are told.
		server.register(CHAT, ChatCommandFactory.LEAVE_CHAT_ROOM, (connection, value) -> {
			DtoChatRoomRequest request = (DtoChatRoomRequest) value;
			synchronized (this) {
				Room room = rooms.get(request.getChatRoomId());
				if (room != null && room.members.containsKey(connection)) {
					leave(room, connection);
				}
			}
			return Reply.NONE;
		});
		server.register(CHAT, ChatCommandFactory.SEND_MESSAGE_TO_CHAT_ROOM, (connection, value) -> {
			DtoChatMessage request = (DtoChatMessage) value;
			synchronized (this) {
				Room room = rooms.get(request.getChatRoomId());
				if (room == null || !room.members.containsKey(connection)) {
					return Reply.denied("Join the room first");
				}
				DtoChatMessage message = new DtoChatMessage(room.id, request.getTime(), request.getMessage());
				message.setMessageId(server.state.ids.incrementAndGet());
				message.setUser(room.members.get(connection));
				for (ClientConnection member : room.members.keySet()) {
					if (member != connection) {
						member.push(CHAT, ChatCommandFactory.SEND_MESSAGE_TO_CHAT_ROOM, message);
					}
				}
				return message;
			}
		});
		pinger = Executors.newSingleThreadScheduledExecutor(task -> {
			Thread thread = new Thread(task, "chat-ping");
			thread.setDaemon(true);
			return thread;
		});
		long seconds = Integer.getInteger("chat.ping.seconds", 30);
		pinger.scheduleWithFixedDelay(this::ping, seconds, seconds, TimeUnit.SECONDS);
	}

	void stop() {
		if (pinger != null) {
			pinger.shutdownNow();
		}
	}

	/** Drops the members whose connection has gone (telling the others), then pings the rest. */
	synchronized void ping() {
		for (Room room : rooms.values()) {
			for (ClientConnection member : new ArrayList<ClientConnection>(room.members.keySet())) {
				if (!server.connections.contains(member)) {
					leave(room, member);
				}
			}
			for (ClientConnection member : room.members.keySet()) {
				member.push(CHAT, ChatCommandFactory.CHAT_PING, null);
			}
		}
	}

	/** Drops the connection; the others are told its user left unless he is in the room through another one. */
	private void leave(Room room, ClientConnection connection) {
		DtoUser user = room.members.get(connection);
		if (room.members.values().stream().filter(member -> member.getUserId().equals(user.getUserId())).count() == 1) {
			tellOthers(room, connection, ChatCommandFactory.USER_LEFT_CHAT_ROOM);
		}
		room.members.remove(connection);
	}

	/** The room's users, each once, however many connections he is in it through. */
	private static Map<Long, DtoUser> users(Room room) {
		Map<Long, DtoUser> users = new LinkedHashMap<Long, DtoUser>();
		for (DtoUser member : room.members.values()) {
			users.put(member.getUserId(), member);
		}
		return users;
	}

	private void tellOthers(Room room, ClientConnection connection, String command) {
		DtoChatRoomRequest notice = new DtoChatRoomRequest(room.id, room.members.get(connection).getUserId());
		notice.setUserInfo(room.members.get(connection));
		for (ClientConnection member : room.members.keySet()) {
			if (member != connection && server.connections.contains(member)) {
				member.push(CHAT, command, notice);
			}
		}
	}

	/** The member as the others see it: id and login, no password or e-mail. */
	private static DtoUser user(ClientConnection connection) {
		DtoUser user = new DtoUser();
		user.setUserId(connection.user.getUserId());
		user.setLogin(connection.user.getLogin());
		return user;
	}

	private static DtoChatRoom toDto(Room room) {
		DtoChatRoom dto = new DtoChatRoom();
		dto.setChatRoomId(room.id);
		dto.setChatRoomName(room.name);
		dto.setContentType(room.contentType);
		Map<Long, DtoUser> users = users(room);
		dto.setUserCount(users.size());
		dto.setChatUserList(new ArrayList<DtoUser>(users.values()));
		return dto;
	}
}
