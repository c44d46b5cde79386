/*
 * Serializable holder of one content type value, null until setContentType is called. The class
 * has no other state.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;

import tv.tz.catalog.content.model.ContentTypeEnum;

public class DtoChatRoomFilter implements Serializable{
	
	
	private static final long serialVersionUID = 2766707575122303734L;

	private ContentTypeEnum contentType;

	public ContentTypeEnum getContentType() {
		return contentType;
	}

	public void setContentType(ContentTypeEnum contentType) {
		this.contentType=contentType;
	}
	
}
