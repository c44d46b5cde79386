/*
 * Carries two collections of Long content ids, contentIdList and existContent, which are passed in
 * through the constructor and can be read or replaced through accessors.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;
import java.util.Collection;

public class DtoGetAntologyList implements Serializable {

	private static final long	serialVersionUID	= 3385321925547837710L;

	private Collection<Long>	contentIdList;

	private Collection<Long>	existContent;

	/**
	 * There is no no-argument constructor, so both values are supplied at creation, possibly as
	 * null. Both are stored as given, so later changes to the caller's collections show through
	 * the getters.
	 */
	public DtoGetAntologyList(Collection<Long> contentIdList, Collection<Long> existContent) {
		this.contentIdList = contentIdList;
		this.existContent = existContent;
	}

	public Collection<Long> getContentIdList() {
		return contentIdList;
	}

	public void setContentIdList(Collection<Long> contentIdList) {
		this.contentIdList = contentIdList;
	}

	public Collection<Long> getExistContent() {
		return existContent;
	}

	public void setExistContent(Collection<Long> existContent) {
		this.existContent = existContent;
	}

}
