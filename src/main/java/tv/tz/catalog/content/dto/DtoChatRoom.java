/*
 * Serializable bean for one chat room: an id, a name, a content type, a user count and a list of
 * users. Each is stored and returned exactly as given.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;
import java.util.List;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.registration.DtoUser;

public class DtoChatRoom implements Serializable{
	
	private static final long serialVersionUID = -7917319062227860818L;

	private Long chatRoomId;
	
	private String chatRoomName;
	
	private ContentTypeEnum contentType;
	
	/**
	 * Kept apart from chatUserList, and nothing in this class keeps it equal to that list's size.
	 * It reads 0 until set.
	 */
	private int userCount;
	
	/**
	 * Stored by reference and null until setChatUserList is called.
	 */
	private List<DtoUser> chatUserList;

	public ContentTypeEnum getContentType() {
		return contentType;
	}

	public void setContentType(ContentTypeEnum contentType) {
		this.contentType=contentType;
	}

	public Long getChatRoomId() {
		return chatRoomId;
	}

	public void setChatRoomId(Long chatRoomId) {
		this.chatRoomId=chatRoomId;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount=userCount;
	}

	public String getChatRoomName() {
		return chatRoomName;
	}

	public void setChatRoomName(String chatRoomName) {
		this.chatRoomName=chatRoomName;
	}

	public List<DtoUser> getChatUserList() {
		return chatUserList;
	}

	public void setChatUserList(List<DtoUser> chatUserList) {
		this.chatUserList=chatUserList;
	}
	
}
