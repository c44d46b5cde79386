/*
 * Client-side store of chat rooms, indexed both by room id and by content type, plus the current
 * room and answer selection. Mutators update a ChatRoomModel and then fire ChatModelChangedEvent,
 * with flags saying whether room, answer or user data changed. Most mutators are synchronized on
 * the model. roomsMap is also guarded by its own monitor, which getRoom takes for every lookup.
 * Which themes are listed depends on the content type of the injected ClientContentFilter.
 */
package tv.tz.client.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.content.dto.DtoChatMessage;
import tv.tz.catalog.model.registration.DtoUser;
import tv.tz.client.ClientContentFilter;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.chat.ChatModelChangedEvent;

@Named
@Singleton
public class ChatModel {

	@Inject
	private EventDispatcher eventDispatcher;
	@Inject
	private ClientTimer timer;

	@Inject
	private ClientContentFilter clientFilter;

	/**
	 * Rooms grouped by content-type ordinal, with -1 for rooms without a content type; getThemes
	 * reads the group for the filter's type.
	 */
	private MultiValueHashMap<Integer, ChatRoomModel> roomsByContentType = new MultiValueHashMap<Integer, ChatRoomModel>();

	/**
	 * Primary index by room id, and the only map getRoom reads.
	 */
	private Map<Long, ChatRoomModel> roomsMap = new HashMap<Long, ChatRoomModel>();

	private Long currentAnswerId;
	private Long currentThemeId;

	public ChatModel() {
	}

	public ClientContentFilter getClientFilter() {
		return clientFilter;
	}

	/**
	 * Merges rather than replaces. A known room only takes the new user count and keeps its
	 * answers, users and content-type group. An unknown room is added to both indexes. One
	 * room-only event with a null room id is fired for the whole batch.
	 */
	public synchronized void setThemes(Collection<ChatRoomModel> addThemes) {
		synchronized (roomsMap) {
			for (ChatRoomModel model : addThemes) {
				ChatRoomModel room = roomsMap.get(model.getChatRoomId());
				if (room != null) {
					room.setUserCount(model.getUserCount());
				} else {
					roomsMap.put(model.getChatRoomId(), model);
					roomsByContentType.put(model.getContentType() == null ? -1 : model.getContentType().ordinal(), model);
				}
			}
			fireChanged(null, true, false, false);
		}
	}

	public synchronized void setAnswers(Long roomId, List<DtoChatMessage> answers) {
		ChatRoomModel dto = getRoom(roomId);
		if (dto != null) {
			dto.setAnswers(answers);
		}
	}

	public synchronized void setUsers(Long roomId, List<DtoUser> users) {
		ChatRoomModel dto = getRoom(roomId);
		if (dto != null) {
			dto.setUsers(users);
		}
		// The event fires even when the room id is unknown and nothing changed.
		fireChanged(roomId, true, true, true);
	}

	/**
	 * roomId must be non-null whenever a current theme is set, because equals is called on it.
	 */
	public boolean isCurrentRoom(Long roomId) {
		if (currentThemeId != null) {
			if (roomId.equals(currentThemeId)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void addUser(Long roomId, DtoUser user) {
		ChatRoomModel dto = getRoom(roomId);
		if (dto != null) {
			dto.addUser(user);
		}
		fireChanged(roomId, true, true, true);
	}

	public synchronized void removeUser(Long roomId, DtoUser user) {
		ChatRoomModel dto = getRoom(roomId);
		if (dto != null) {
			dto.removeUser(user.getUserId());
		}
		fireChanged(roomId, true, true, true);
	}

	public synchronized void addAnswer(Long roomId, DtoChatMessage answer) {
		ChatRoomModel dto = getRoom(roomId);
		if (dto != null) {
			dto.addAnswer(answer);
		}
		// Only the answer flag is set for a new answer.
		fireChanged(roomId, false, true, false);
	}

	public void fireChanged(Long roomId, boolean room, boolean answer, boolean user) {
		ChatModelChangedEvent chatModelChanged = new ChatModelChangedEvent(this, roomId, room, answer, user);
		eventDispatcher.fireEvent(chatModelChanged);
	}

	public synchronized Collection<ChatRoomModel> getThemes() {
		// Example: a filter with no content type reads group -1; a type with no rooms yields a new
		// empty list instead of null.
		Collection<ChatRoomModel> values = roomsByContentType.values(clientFilter.getContentType() == null ? -1 : clientFilter.getContentType().ordinal());
		if (values == null) {
			return new LinkedList<ChatRoomModel>();
		}
		return values;
	}

	public Long getCurrentThemeId() {
		return currentThemeId;
	}

	public synchronized void setCurrentTheme(Long roomId) {
		this.currentThemeId = roomId;
		fireChanged(roomId, true, true, true);
	}

	public ChatRoomModel getCurrentTheme() {
		if (currentThemeId != null) {
			return getRoom(currentThemeId);
		}
		return null;
	}

	public synchronized List<DtoChatMessage> getAnswersList() {
		if (currentThemeId == null) {
			return new LinkedList<DtoChatMessage>();
		}
		// Requires the current theme id to still be present in roomsMap.
		return getRoom(currentThemeId).getChatAnswersList();
	}

	public Long getCurrentAnswerId() {
		return currentAnswerId;
	}

	public synchronized void setCurrentAnswer(String theme) {
		// The text is not stored: any non-null theme sets the id to 0, and null clears it.
		this.currentAnswerId = theme == null ? null : 0L;
	}

	public DtoChatMessage getCurrentAnswer() {
		if (currentAnswerId != null) {
			return getRoom(currentThemeId).getChatAnswer(currentAnswerId);
		}
		return null;
	}

	public synchronized Map<Long, DtoUser> getUsersList() {
		if (currentThemeId == null) {
			return new HashMap<Long, DtoUser>();
		}
		return getRoom(currentThemeId).getUsers();
	}

	public void setUsersCount(Long roomId, int userCount) {
		getRoom(roomId).setUserCount(userCount);
	}
	

	public synchronized void clearThemes() {
		synchronized (roomsMap) {
			// Pending leaves are cancelled on every room before the maps are cleared; the
			// selection is then reset.
			for (Long key : roomsMap.keySet()) {
				roomsMap.get(key).cancelLeavingChatRoom();
			}
			roomsMap.clear();
		}
		roomsByContentType.clear();
		this.currentAnswerId = null;
		this.currentThemeId = null;
	}

	public void leaveChatRoom(Long roomId) {
		if (roomId != null) {
			// The room receives the timer and dispatcher and carries out the leave itself; the id
			// must belong to a known room.
			getRoom(roomId).leaveChatRoom(timer, eventDispatcher);
		}
	}

	public void cancelLeavingChatRoom(Long roomId) {
		if (roomId != null) {
			getRoom(roomId).cancelLeavingChatRoom();
		}
	}

	/**
	 * Takes the roomsMap monitor, so lookups are ordered against setThemes and clearThemes even
	 * when callers are not synchronized.
	 */
	private ChatRoomModel getRoom(Long roomId) {
		synchronized (roomsMap) {
			return roomsMap.get(roomId);
		}
	}
}
