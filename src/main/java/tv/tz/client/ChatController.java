/*
 * Coordinates the client's chat by turning UI events from the EventDispatcher into chat requests,
 * and by applying chat commands that arrive from the server to the shared ChatModel. Outgoing
 * requests (filter rooms, join, leave, send) are built by chatCommandFactory and written to
 * model.getCatalogSession(). The replies are handled by the nested command classes that the
 * constructor registers under the "chat" controller name. Listeners and handlers share one piece
 * of state, held in chatModel: the current theme (chat room id) and the content type stored in the
 * client filter. A typical flow: a content-type selection clears the current theme and requests
 * the room list. FilterChatRoomsCommand then finds no current theme, picks the first room and
 * joins it, and JoinChatRoomCommand fills in its users.
 */
package tv.tz.client;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.dto.DtoChatMessage;
import tv.tz.catalog.content.dto.DtoChatRoom;
import tv.tz.catalog.content.dto.DtoChatRoomFilter;
import tv.tz.catalog.content.dto.DtoChatRoomRequest;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.server.ServerException;
import tv.tz.catalog.server.message.ChatCommandFactory;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.MessageProcessingContext;
import tv.tz.catalog.server.message.controller.AbstractMsgObjectController;
import tv.tz.catalog.server.message.controller.CommandController;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.CloseToTrayEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.LogoutEvent;
import tv.tz.client.event.MainFrameVisibleEvent;
import tv.tz.client.event.MainMenuSelectedEvent;
import tv.tz.client.event.ThemeSelectEvent;
import tv.tz.client.event.UserEnteredEvent;
import tv.tz.client.event.chat.ChangeChatAnswerEvent;
import tv.tz.client.event.chat.ChatModelChangedEvent;
import tv.tz.client.event.chat.ChatSelectContentTypeEvent;
import tv.tz.client.event.chat.GoOutFromChatRoom;
import tv.tz.client.event.chat.SendNewAnswerEvent;
import tv.tz.client.model.ChatModel;
import tv.tz.client.model.ChatRoomModel;
import tv.tz.client.model.Model;
import tv.tz.client.persistance.ChatRoomFactory;
import tv.tz.client.view.MainMenuItem;
import tv.tz.client.view.ManageChatAnswerButtons;

@Named
@Singleton
public class ChatController extends AbstractMsgObjectController {

	private final static Logger log = LoggerFactory.getLogger(ChatController.class);

	@Inject
	private ChatCommandFactory chatCommandFactory;

	@Inject
	private ChatRoomFactory chatRoomFactory;

	@Inject
	private Model model;

	@Inject
	private EventDispatcher eventDispatcher;

	@Inject
	private ChatModel chatModel;

	/**
	 * Field injection happens only after the constructor returns, so the nested handlers created
	 * here hold just a reference to this instance; they read chatModel and chatRoomFactory only
	 * when a command is processed.
	 */
	public ChatController() {
		super("chat");
		addCommand(new ChatPingCommand());
		addCommand(new FilterChatRoomsCommand());
		addCommand(new UserJoinChatRoomCommand());
		addCommand(new UserLeftChatRoomCommand());
		addCommand(new JoinChatRoomCommand());
		addCommand(new SendMessageToChatRoomCommand());
	}

	/**
	 * Runs after injection because every listener needs eventDispatcher, model and chatModel,
	 * which are still null in the constructor.
	 */
	@PostConstruct
	private void registerListeners() {
		eventDispatcher.addListener(UserEnteredEvent.class, new AppEventListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				// Only when the chat tab is showing and a login exists: re-fires the remembered
				// content type, which the ChatSelectContentTypeEvent listener below turns into
				// leaving the room, clearing the theme and requesting the filtered room list.
				if ((model.getCurrentMenuItem() == MainMenuItem.CHAT) && (model.getLogin() != null)) {
					ContentTypeEnum contentType = chatModel.getClientFilter().getContentType();
					eventDispatcher.fireEvent(new ChatSelectContentTypeEvent(this, contentType));
				}
			}
		});
		eventDispatcher.addListener(MainMenuSelectedEvent.class, new AppEventListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				// The old item is tested first, so a selection whose old and current items are
				// both CHAT only leaves the room and does not redraw the panel.
				if (model.getOldMenuItem() == MainMenuItem.CHAT) {
					// exit from chat room
					if (chatModel.getCurrentTheme() != null) {
						chatModel.leaveChatRoom(chatModel.getCurrentTheme().getChatRoomId());
					}
				} else if (model.getCurrentMenuItem() == MainMenuItem.CHAT) {
					drawChatPanel();
				}
			}
		});
		eventDispatcher.addListener(MainFrameVisibleEvent.class, new AppEventListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				if (model.getCurrentMenuItem() == MainMenuItem.CHAT) {
					drawChatPanel();
				}
			}
		});

		eventDispatcher.addListener(LogoutEvent.class, new AppEventListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				// Logout clears the author on the online, offline and downloads content filters
				// and drops all chat themes, then fires ChatModelChangedEvent so listeners
				// refresh.
				model.getOnlineCatalog().getContentFilter().setAuthor(null);
				model.getOfflineCatalog().getContentFilter().setAuthor(null);
				model.getDownloadsModel().getContentFilter().setAuthor(null);
				chatModel.clearThemes();
				eventDispatcher.fireEvent(new ChatModelChangedEvent(this, null, true, true, true));
			}
		});

		eventDispatcher.addListener(CloseToTrayEvent.class, new AppEventListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				// close to tray
				if (chatModel.getCurrentTheme() != null) {
					// The current theme stays set, so a later MainFrameVisibleEvent with the chat
					// tab selected reaches drawChatPanel, which rejoins that room.
					chatModel.leaveChatRoom(chatModel.getCurrentTheme().getChatRoomId());
				}
			}
		});

		eventDispatcher.addListener(GoOutFromChatRoom.class, new AppEventListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				GoOutFromChatRoom event = (GoOutFromChatRoom) appEvent;
				Long roomId = event.getRoomId();
				// The current theme is cleared only when the room being left is the current one;
				// the leave request is sent for whatever id the event carries.
				if ((roomId != null) && roomId.equals(chatModel.getCurrentThemeId())) {
					ChatController.this.chatModel.setCurrentTheme(null);
				}
				onLeaveChatRoom(roomId);
			}

		});

		eventDispatcher.addListener(ChatSelectContentTypeEvent.class, new AppEventListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				ChatSelectContentTypeEvent event = (ChatSelectContentTypeEvent) appEvent;
				ContentTypeEnum contentTypeEnum = event.getContentTypeEnum();
				// Storing the type first makes it the value that drawChatPanel and the
				// UserEnteredEvent listener reuse later.
				chatModel.getClientFilter().setContentType(contentTypeEnum);
				DtoChatRoomFilter dto = new DtoChatRoomFilter();
				dto.setContentType(contentTypeEnum);
				// The room is left and the theme cleared before the list is requested, so
				// FilterChatRoomsCommand sees no current theme and auto-joins the first room of
				// the new list.
				if (chatModel.getCurrentTheme() != null) {
					chatModel.leaveChatRoom(chatModel.getCurrentTheme().getChatRoomId());
				}
				chatModel.setCurrentTheme(null);
				onFilterChatRooms(dto);
			}
		});

		eventDispatcher.addListener(ThemeSelectEvent.class, new AppEventListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				ThemeSelectEvent event = (ThemeSelectEvent) appEvent;
				// Themes that are not Long room ids are ignored.
				if (event.getTheme() instanceof Long) {
					Long theme = (Long) event.getTheme();
					ChatRoomModel currentTheme = chatModel.getCurrentTheme();
					// Re-selecting the current room skips the leave and the theme change, but a
					// join request is still sent.
					if ((currentTheme == null) || !theme.equals(currentTheme.getChatRoomId())) {
						// leave old chat room
						if (currentTheme != null) {
							chatModel.leaveChatRoom(currentTheme.getChatRoomId());
						}
						chatModel.setCurrentTheme(theme);
					}
					onJoinChatRoom(theme);
				}
			}
		});

		eventDispatcher.addListener(ChangeChatAnswerEvent.class, new AppEventListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				ChangeChatAnswerEvent event = (ChangeChatAnswerEvent) appEvent;
				changeChatAnswer(event.getMessageId(), event.getAction());

			}
		});
		eventDispatcher.addListener(SendNewAnswerEvent.class, new AppEventListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				SendNewAnswerEvent event = (SendNewAnswerEvent) appEvent;
				// Sends to the current theme id, which is null if no room is selected.
				onSendMessageToChatRoom(chatModel.getCurrentThemeId(), event.getMessage());
			}
		});
	}

	/**
	 * Picks one of three cases: with no content type chosen it fires the event with null; with a
	 * current room it rejoins that room; otherwise it re-requests rooms for the stored type.
	 */
	protected void drawChatPanel() {
		if (chatModel.getClientFilter().getContentType() == null) {
			eventDispatcher.fireEvent(new ChatSelectContentTypeEvent(this, null));
		} else if (chatModel.getCurrentThemeId() != null) {
			onJoinChatRoom(chatModel.getCurrentThemeId());
		} else {
			eventDispatcher.fireEvent(new ChatSelectContentTypeEvent(this, chatModel.getClientFilter().getContentType()));
		}
	}

	protected void changeChatAnswer(Long messageId, ManageChatAnswerButtons action) {
		// no action is handled yet
		switch (action) {
		default:
			break;
		}
	}

	/**
	 * This method, like onJoinChatRoom and onLeaveChatRoom, writes nothing while model.getLogin()
	 * is null.
	 */
	public void onFilterChatRooms(DtoChatRoomFilter dto) {
		if (model.getLogin() != null) {
			model.getCatalogSession().writeMessage(chatCommandFactory.createFilterChatRoomsCommand(dto));
		}
	}

	public void onJoinChatRoom(Long chatRoomId) {
		if (model.getLogin() != null) {
			Long userId = model.getClientId();
			DtoChatRoomRequest dto = new DtoChatRoomRequest(chatRoomId, userId);
			model.getCatalogSession().writeMessage(chatCommandFactory.createJoinChatRoomCommand(dto));
		}
	}

	public void onLeaveChatRoom(Long chatRoomId) {
		if (model.getLogin() != null) {
			Long userId = model.getClientId();
			DtoChatRoomRequest dto = new DtoChatRoomRequest(chatRoomId, userId);
			model.getCatalogSession().writeMessage(chatCommandFactory.createLeaveChatRoomCommand(dto));
		}
	}

	public void onSendMessageToChatRoom(Long chatRoomId, String message) {
		// The timestamp is the client's clock in milliseconds at the moment of sending.
		DtoChatMessage dto = new DtoChatMessage(chatRoomId, System.currentTimeMillis(), message);
		model.getCatalogSession().writeMessage(chatCommandFactory.createSendMessageToChatRoomCommand(dto));
	}

	public class ChatPingCommand implements CommandController {

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			// should do nothing
			log.debug("ping is ok");
			return RESPONSE_WONT_SEND;
		}

		@Override
		public String getName() {
			return "ChatPing";
		}

	}

	public class FilterChatRoomsCommand implements CommandController {

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			// Any value other than a List is ignored; list elements are cast to DtoChatRoom as
			// they are iterated.
			if (message.getCommandValue() instanceof List<?>) {
				@SuppressWarnings("unchecked")
				List<DtoChatRoom> rooms = (List<DtoChatRoom>) message.getCommandValue();
				List<ChatRoomModel> list = new LinkedList<ChatRoomModel>();
				for (DtoChatRoom dto : rooms) {
					list.add(chatRoomFactory.createModel(dto));
				}
				chatModel.setThemes(list);
				// A room is auto-joined only when none is current and the list is not empty; for
				// example, after a content-type change with three rooms returned, the one first in
				// ChatRoomModel's natural order becomes current and is joined.
				if ((chatModel.getCurrentTheme() == null) && !list.isEmpty()) {
					Collections.sort(list);
					Long theme = list.get(0).getChatRoomId();
					chatModel.setCurrentTheme(theme);
					onJoinChatRoom(theme);
				}
			}
			return RESPONSE_WONT_SEND;
		}

		@Override
		public String getName() {
			return "avialableChatRooms";
		}
	}

	public class JoinChatRoomCommand implements CommandController {

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof DtoChatRoom) {
				DtoChatRoom dto = (DtoChatRoom) message.getCommandValue();
				// The join reply carries the room's full state; the user count and user list are
				// applied to the room by its id.
				chatModel.cancelLeavingChatRoom(dto.getChatRoomId());
				chatModel.setUsersCount(dto.getChatRoomId(), dto.getUserCount());
				chatModel.setUsers(dto.getChatRoomId(), dto.getChatUserList());
			}
			return RESPONSE_WONT_SEND;
		}

		@Override
		public String getName() {
			return "JoinChatRoom";
		}

	}

	public class SendMessageToChatRoomCommand implements CommandController {

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof DtoChatMessage) {
				DtoChatMessage dto = (DtoChatMessage) message.getCommandValue();
				chatModel.addAnswer(dto.getChatRoomId(), dto);
			}
			return RESPONSE_WONT_SEND;
		}

		@Override
		public String getName() {
			return "SendMessageToChatRoom";
		}

	}

	public class UserJoinChatRoomCommand implements CommandController {

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof DtoChatRoomRequest) {
				DtoChatRoomRequest dto = (DtoChatRoomRequest) message.getCommandValue();
				// Each notice of a user joining or leaving changes one user of one room rather
				// than replacing the list.
				chatModel.addUser(dto.getChatRoomId(), dto.getUserInfo());
			}
			return RESPONSE_WONT_SEND;
		}

		@Override
		public String getName() {
			return "UserJoinChatRoom";
		}

	}

	public class UserLeftChatRoomCommand implements CommandController {

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof DtoChatRoomRequest) {
				DtoChatRoomRequest dto = (DtoChatRoomRequest) message.getCommandValue();
				chatModel.removeUser(dto.getChatRoomId(), dto.getUserInfo());
			}
			return RESPONSE_WONT_SEND;
		}

		@Override
		public String getName() {
			return "UserLeftChatRoom";
		}

	}
}
