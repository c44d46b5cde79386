package tv.tz.catalog.content.dto;

import java.io.Serializable;

/**
 * Wraps raw anthology data together with an update flag. The constructor always sets both fields.
 */
public class DtoSubscription implements Serializable {

	private static final long		serialVersionUID	= 6312405539486355036L;

	private DtoAnthologyRawData	anthologyRawData;

	private boolean					update				= false;

	public DtoSubscription(DtoAnthologyRawData dtoRawData, boolean update) {
		this.anthologyRawData = dtoRawData;
		this.update = update;
	}

	/**
	 * @return the anthologyRawData
	 */
	public DtoAnthologyRawData getAnthologyRawData() {
		return anthologyRawData;
	}

	/**
	 * @param anthologyRawData
	 *            the anthologyRawData to set
	 */
	public void setAnthologyRawData(DtoAnthologyRawData anthologyRawData) {
		this.anthologyRawData = anthologyRawData;
	}

	/**
	 * @return the update
	 */
	public boolean isUpdate() {
		return update;
	}

	/**
	 * @param update
	 *            the update to set
	 */
	public void setUpdate(boolean update) {
		this.update = update;
	}

}
