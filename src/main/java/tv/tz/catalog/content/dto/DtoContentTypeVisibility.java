/*
 * Holds a role id together with a list of content type ids as one serializable value.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class DtoContentTypeVisibility implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private List<Integer>		contentTypeId;

	private Integer				roleId;

	/**
	 * Creates an empty LinkedList on the first call when none is set, so callers can add to the
	 * returned list directly. Later calls return that same stored list until a setter replaces it.
	 */
	public List<Integer> getContentTypeId() {
		if (contentTypeId == null)
			contentTypeId = new LinkedList<>();
		return contentTypeId;
	}

	public void setContentTypeId(List<Integer> contentTypeId) {
		this.contentTypeId = contentTypeId;
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

}
