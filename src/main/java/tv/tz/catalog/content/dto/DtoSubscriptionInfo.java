package tv.tz.catalog.content.dto;

import java.io.Serializable;

public class DtoSubscriptionInfo implements Serializable {

	private static final long	serialVersionUID	= 3391914494952324493L;

	private Long				subscriptionId;

	private Long				lastUpdateTime;

	/**
	 * The only constructor. Both Longs may be null, and nothing here checks that lastUpdateTime is
	 * after any other value.
	 */
	public DtoSubscriptionInfo(final Long subscriptionId, final Long lastUpdateTime) {
		this.subscriptionId = subscriptionId;
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * @return the subscriptionId
	 */
	public Long getSubscriptionId() {
		return subscriptionId;
	}

	/**
	 * @param subscriptionId
	 *            the subscriptionId to set
	 */
	public void setSubscriptionId(Long subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	/**
	 * @return the lastUpdateTime
	 */
	public Long getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * @param lastUpdateTime
	 *            the lastUpdateTime to set
	 */
	public void setLastUpdateTime(Long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

}
