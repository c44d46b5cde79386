/*
 * Serializable request that names a room and a user by id; the constructor sets both, and userInfo
 * stays null until setUserInfo.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;
import tv.tz.catalog.model.registration.DtoUser;

/**
 * Join or leave request for a chat room; in the server's join and leave pushes userInfo
 * describes the user.
 */
public class DtoChatRoomRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long chatRoomId;
	/**
	 * May be null, since it is boxed and the constructor stores it as given.
	 */
	private Long userId;
	private DtoUser userInfo;

	public DtoChatRoomRequest(Long chatRoomId, Long userId) {
		this.chatRoomId = chatRoomId;
		this.userId = userId;
	}

	public Long getChatRoomId() {
		return chatRoomId;
	}

	public void setChatRoomId(Long chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public DtoUser getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(DtoUser userInfo) {
		this.userInfo = userInfo;
	}
}
