/*
 * Holds the client-side state of one chat room: its id, name and content type, the users present
 * with a separate counter, a bounded cache of answers, and a pending delayed exit. Answers are
 * kept twice, in a map for lookup by id and in a list in arrival order. Writers lock the instance
 * first and then the user map. leaveChatRoom schedules the exit and cancelLeavingChatRoom calls it
 * off.
 */
package tv.tz.client.model;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.client.ClientTimerTask;
import tv.tz.catalog.content.dto.DtoChatMessage;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.registration.DtoUser;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.chat.GoOutFromChatRoom;

public class ChatRoomModel implements Comparable<ChatRoomModel> {

	private Long chatRoomId;
	private String chatRoomName;

	/**
	 * Kept apart from usersMap: addUser and removeUser move it by one, while setUsers leaves it
	 * alone, so it must be set through setUserCount.
	 */
	private int userCount;

	private ContentTypeEnum contentType;

	/**
	 * Карта пользователей в чате
	 */
	private Map<Long, DtoUser> usersMap = new HashMap<Long, DtoUser>();
	/**
	 * кэш ответов по идентификатору и в порядке поступления
	 */
	private Map<Long, DtoChatMessage> answersMap = new HashMap<Long, DtoChatMessage>();
	/**
	 * Holds the same messages as answersMap; every writer updates both, so lookup by id and
	 * ordered display agree.
	 */
	private LinkedList<DtoChatMessage> answersList = new LinkedList<DtoChatMessage>();

	/**
	 * таймер для выхода из чата
	 */
	private ScheduledFuture<?> taskLeaveChatRoom;

	/**
	 * Cap on cached answers, enforced only in addAnswer.
	 */
	private long maxAmountAnswers;
	private long timeLeavingRoom;

	public ChatRoomModel(long maxAmountAnswers, long timeLeavingRoom) {
		this.maxAmountAnswers = maxAmountAnswers;
		this.timeLeavingRoom = timeLeavingRoom;
	}

	public ContentTypeEnum getContentType() {
		return contentType;
	}

	public void setContentType(ContentTypeEnum contentType) {
		this.contentType = contentType;
	}

	public Long getChatRoomId() {
		return chatRoomId;
	}

	public void setChatRoomId(Long chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	public String getChatRoomName() {
		return chatRoomName;
	}

	public void setChatRoomName(String chatRoomName) {
		this.chatRoomName = chatRoomName;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public List<DtoChatMessage> getChatAnswersList() {
		return answersList;
	}

	public Map<Long, DtoUser> getUsers() {
		// Returns the live map, not a copy; the writers below lock on this same object.
		synchronized (usersMap) {
			return usersMap;
		}
	}

	/**
	 * Replaces the whole cache; a null or empty list leaves both collections empty, and a longer
	 * list is not trimmed to maxAmountAnswers.
	 */
	public synchronized void setAnswers(List<DtoChatMessage> answers) {
		answersList.clear();
		answersMap.clear();
		if (answers == null || answers.isEmpty()) {
			return;
		}
		for (DtoChatMessage dto : answers) {
			answersList.add(dto);
			answersMap.put(dto.getMessageId(), dto);
		}
	}

	public synchronized void setUsers(List<DtoUser> users) {
		synchronized (usersMap) {
			usersMap.clear();
			if (users == null || users.isEmpty()) {
				return;
			}
			for (DtoUser dto : users) {
				usersMap.put(dto.getUserId(), dto);
			}
		}
	}

	public synchronized void setUsers(Map<Long, DtoUser> users) {
		synchronized (usersMap) {
			usersMap.clear();
			usersMap.putAll(users);
		}
	}


	public synchronized void addUser(DtoUser user) {
		synchronized (usersMap) {
			usersMap.put(user.getUserId(), user);
			userCount++;
		}
	}

	public synchronized void addAnswer(DtoChatMessage answer) {
		answersMap.put(answer.getMessageId(), answer);
		answersList.add(answer);
		// With a cap of 3 and three cached, a fourth answer makes the size 4, so the oldest is
		// dropped from both list and map; at most one is removed per call.
		if (answersList.size() > maxAmountAnswers) {
			DtoChatMessage dto = answersList.removeFirst();
			answersMap.remove(dto.getMessageId());
		}
	}

	/**
	 * получить ответ в чате по его идентификатору. Если таковой не найден, то {@code null}
	 */
	public DtoChatMessage getChatAnswer(Long answerId) {
		if (answerId == null) {
			return null;
		}
		return answersMap.get(answerId);
	}

	public synchronized void removeUser(Long userId) {
		if (userId != null) {
			synchronized (usersMap) {
				usersMap.remove(userId);
				// Decremented for any non-null id, whether or not that user was in the map.
				userCount--;
			}
		}
	}

	/**
     * Coming out from the chat room.
     */
	public void leaveChatRoom(ClientTimer timer, final EventDispatcher eventDispatcher) {
		// After timeLeavingRoom the task fires GoOutFromChatRoom for this room and clears the
		// handle; a second call overwrites the handle of any earlier pending task.
		taskLeaveChatRoom = timer.schedule(new ClientTimerTask() {
			@Override
			protected void execute() {
				// Here this is the anonymous timer task, so the task is the event's source.
				eventDispatcher.fireEvent(new GoOutFromChatRoom(this, chatRoomId));
				taskLeaveChatRoom = null;
			}
		}, timeLeavingRoom);
	}

	/**
     * Cancels the scheduled leaving of the chat room.
     */
	public void cancelLeavingChatRoom() {
		// Cancels with interrupt; any exception, including the one thrown when nothing is
		// scheduled, is swallowed, and the handle is always cleared.
		try {
			taskLeaveChatRoom.cancel(true);
		}
		catch (Exception ex) {
		}
		taskLeaveChatRoom = null;
	}


	@Override
	public int compareTo(ChatRoomModel o) {
		Long anotherCharRoomId = o.getChatRoomId();
		// Orders rooms by ascending numeric id, unboxing both ids.
		if (chatRoomId > anotherCharRoomId) {
			return 1;
		}
		if (chatRoomId < anotherCharRoomId) {
			return -1;
		}
		return 0;
	}
}
