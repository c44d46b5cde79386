/*
 * Serializable holder that carries a list of DtoComment results together with a DtoCommentsFilter.
 * It only stores and returns the two values.
 */
package tv.tz.catalog.server.persistance.comments;

import java.io.Serializable;
import java.util.List;

import tv.tz.catalog.content.dto.DtoComment;

public class DtoCommentsResult implements Serializable {
	/**
	 * A fixed id keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 2112969338177250367L;

	private List<DtoComment> res;
	private DtoCommentsFilter filter;

	public List<DtoComment> getRes() {
		return res;
	}

	public DtoCommentsFilter getFilter() {
		return filter;
	}

	public void setRes(List<DtoComment> res) {
		this.res = res;
	}

	public void setFilter(DtoCommentsFilter filter) {
		this.filter = filter;
	}
}
