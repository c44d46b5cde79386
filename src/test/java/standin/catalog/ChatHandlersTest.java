/*
 * Tests chat rooms against a fresh Standin server per test. Commands are built with
 * ChatCommandFactoryImpl and sent from one or more clients. Where a client-side handler is under
 * test, the awaited reply is passed to an inner command of a ChatController whose ChatModel and
 * ChatRoomFactory are set by reflection.
 */
package standin.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.catalog.StandinClient.context;
import static standin.catalog.StandinClient.inject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tv.tz.catalog.content.dto.DtoChatMessage;
import tv.tz.catalog.content.dto.DtoChatRoom;
import tv.tz.catalog.content.dto.DtoChatRoomFilter;
import tv.tz.catalog.content.dto.DtoChatRoomRequest;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.registration.Login;
import tv.tz.catalog.server.message.ChatCommandFactoryImpl;
import tv.tz.client.ChatController;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.ChatModel;
import tv.tz.client.model.Model;
import tv.tz.client.persistance.ChatRoomFactory;

/** The chat: the client's command factory and ChatController's handlers against the stand-in. */
class ChatHandlersTest {
	/**
	 * One factory serves every test; here it only builds outgoing commands.
	 */
	private static final ChatCommandFactoryImpl CHAT = new ChatCommandFactoryImpl();

	private StandinClient.Standin standin;
	private final List<StandinClient> clients = new ArrayList<StandinClient>();

	@BeforeEach
	void start() throws Exception {
		standin = new StandinClient.Standin();
	}

	@AfterEach
	void stop() {
		clients.forEach(StandinClient::close);
		standin.close();
	}

	/**
	 * Opens a connection and lists it for closing in stop.
	 */
	private StandinClient client() throws InterruptedException {
		StandinClient client = standin.client();
		clients.add(client);
		return client;
	}

	@Test
	void othersInTheRoomSeeJoinMessagesAndLeave() throws Exception {
		ChatController chat = new ChatController();
		ChatModel chatModel = new ChatModel();
		inject(chatModel, "eventDispatcher", new EventDispatcher());
		inject(chat, "chatModel", chatModel);
		inject(chat, "chatRoomFactory", new ChatRoomFactory());
		StandinClient first = client();
		// The two clients sign in as different users, so the room counts two members.
		first.login("demo", "demo");
		StandinClient second = client();
		second.newUser("second");

		DtoChatRoomFilter filter = new DtoChatRoomFilter();
		filter.setContentType(ContentTypeEnum.MOVIES);
		first.send(CHAT.createFilterChatRoomsCommand(filter));
		// The current theme is set to room 2 before the filter reply is handled, so the handler
		// can pick that room out of the received list; the assertion checks the room name it
		// resolved.
		chatModel.setCurrentTheme(2L);
		// The awaited command name must match the server's key exactly, spelling included.
		chat.new FilterChatRoomsCommand().processCommand(context(first.await("chat", "avialableChatRooms")));
		assertEquals("Фильмы", chatModel.getCurrentTheme().getChatRoomName());

		first.send(CHAT.createJoinChatRoomCommand(new DtoChatRoomRequest(2L, first.clientId)));
		chat.new JoinChatRoomCommand().processCommand(context(first.await("chat", "JoinChatRoom")));
		second.send(CHAT.createJoinChatRoomCommand(new DtoChatRoomRequest(2L, second.clientId)));
		// The second join answer already counts both users.
		assertEquals(2, ((DtoChatRoom) second.await("chat", "JoinChatRoom").getCommandValue()).getUserCount());
		// The first client gets the join broadcast, and the handler adds the newcomer to its users
		// list, giving 2.
		chat.new UserJoinChatRoomCommand().processCommand(context(first.await("chat", "UserJoinChatRoom")));
		assertEquals(2, chatModel.getUsersList().size());

		second.send(CHAT.createSendMessageToChatRoomCommand(new DtoChatMessage(2L, System.currentTimeMillis(), "Привет")));
		// The sender's own copy of the message is awaited here, so it does not linger as an unread
		// reply for the second client.
		second.await("chat", "SendMessageToChatRoom");
		// The first client's handler puts the broadcast message at index 0, with the sender's
		// login.
		chat.new SendMessageToChatRoomCommand().processCommand(context(first.await("chat", "SendMessageToChatRoom")));
		assertEquals("Привет", chatModel.getAnswersList().get(0).getMessage());
		assertEquals("second", chatModel.getAnswersList().get(0).getUser().getLogin());

		second.send(CHAT.createLeaveChatRoomCommand(new DtoChatRoomRequest(2L, second.clientId)));
		// The leave broadcast takes the users list from 2 back to 1.
		chat.new UserLeftChatRoomCommand().processCommand(context(first.await("chat", "UserLeftChatRoom")));
		assertEquals(1, chatModel.getUsersList().size());
		// The leaving client gets no LeaveChatRoom reply within the wait.
		assertTrue(second.nothing("chat", "LeaveChatRoom", 200));
	}

	@Test
	void aMemberBackOnANewConnectionBeforeThePingIsNotToldAsLeft() throws Exception {
		// Opened without client() because it is closed by hand below and must not be closed again
		// in stop.
		StandinClient old = standin.client();
		old.login("demo", "demo");
		StandinClient other = client();
		other.newUser("other");
		old.send(CHAT.createJoinChatRoomCommand(new DtoChatRoomRequest(1L, old.clientId)));
		old.await("chat", "JoinChatRoom");
		other.send(CHAT.createJoinChatRoomCommand(new DtoChatRoomRequest(1L, other.clientId)));
		other.await("chat", "JoinChatRoom");
		old.close();
		// Polls until the server has dropped the closed connection; only other's connection stays,
		// so the count falls to 1.
		while (standin.server.connections.size() > 1) {
			Thread.sleep(20);
		}
		StandinClient again = client();
		again.login("demo", "demo");
		again.send(CHAT.createJoinChatRoomCommand(new DtoChatRoomRequest(1L, again.clientId)));
		// The demo user rejoining room 1 on the new connection keeps the member count at 2 instead
		// of adding a third.
		assertEquals(2, ((DtoChatRoom) again.await("chat", "JoinChatRoom").getCommandValue()).getUserCount());

		// The private chat field of CatalogServer is reached by reflection so that a ping can be
		// run at once.
		Field chat = CatalogServer.class.getDeclaredField("chat");
		chat.setAccessible(true);
		((ChatHandlers) chat.get(standin.server)).ping();
		other.await("chat", "ChatPing");
		// Because demo is back in the room, the ping tells the other member of no one leaving.
		assertTrue(other.nothing("chat", "UserLeftChatRoom", 200));
	}

	/**
	 * Here the controller sends its own commands: onFilterChatRooms goes out over the client's
	 * session through the Model, and handling the filter reply makes the controller send a join
	 * that the server answers.
	 */
	@Test
	void aContentTypeFilterJoinsItsOwnRoom() throws Exception {
		StandinClient client = client();
		client.login("demo", "demo");
		Model model = new Model();
		// An empty Login is enough for the Model here; the session carries the signed-in
		// connection.
		model.setLogin(new Login());
		model.setCatalogSession(client.session());
		ChatController chat = new ChatController();
		ChatModel chatModel = new ChatModel();
		inject(chatModel, "eventDispatcher", new EventDispatcher());
		inject(chat, "chatModel", chatModel);
		inject(chat, "chatRoomFactory", new ChatRoomFactory());
		// Unlike the first test, the controller builds commands itself, so it needs the factory
		// and the Model.
		inject(chat, "chatCommandFactory", CHAT);
		inject(chat, "model", model);

		DtoChatRoomFilter filter = new DtoChatRoomFilter();
		filter.setContentType(ContentTypeEnum.MOVIES);
		chat.onFilterChatRooms(filter);
		chat.new FilterChatRoomsCommand().processCommand(context(client.await("chat", "avialableChatRooms")));
		assertEquals("Фильмы", ((DtoChatRoom) client.await("chat", "JoinChatRoom").getCommandValue()).getChatRoomName());
	}
}
