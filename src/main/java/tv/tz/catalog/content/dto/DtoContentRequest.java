/*
 * Pairs an anthology id with a content filter as one serializable request value. The no-argument
 * constructor leaves both fields null until setters fill them, and the two-argument constructor
 * stores whatever it is given, including null.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;

public class DtoContentRequest implements Serializable {

	private static final long	serialVersionUID	= 6283406213844227885L;

	private Long				anthologyId;

	private DtoContentFilter	contentFilter;

	public DtoContentRequest() {
	}

	public DtoContentRequest(Long anthologyId, DtoContentFilter contentFilter) {
		this.anthologyId = anthologyId;
		this.contentFilter = contentFilter;
	}

	public Long getAnthologyId() {
		return anthologyId;
	}

	public void setAnthologyId(Long anthologyId) {
		this.anthologyId = anthologyId;
	}

	public DtoContentFilter getContentFilter() {
		return contentFilter;
	}

	public void setContentFilter(DtoContentFilter contentFilter) {
		this.contentFilter = contentFilter;
	}

}
