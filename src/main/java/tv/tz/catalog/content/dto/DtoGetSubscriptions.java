/*
 * Collects subscription entries in two lists plus a top-hit id as one serializable value. The add
 * methods build each list one entry at a time and create it on the first call. Until something is
 * added or set, the getters return null.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DtoGetSubscriptions implements Serializable {

	private static final long				serialVersionUID	= 8167390284524306417L;

	/**
	 * These fields have package-private access, so other classes in this package can read and
	 * write them directly.
	 */
	List<DtoSubscriptionInfo>	subscriptions;

	List<DtoSubscriptionInfo>	topHitsubscriptions;

	Long	topHitId;

	public List<DtoSubscriptionInfo> getSubscriptions() {
		return subscriptions;
	}

	/**
	 * Creates an ArrayList on the first call. If setSubscriptions stored a list earlier, entries
	 * are appended to that list instead.
	 */
	public void addSubscription(final DtoSubscriptionInfo subscription) {
		if (subscriptions == null)
			subscriptions = new ArrayList<>();
		subscriptions.add(subscription);
	}

	/**
	 * @return the topHitsubscriptions
	 */
	public List<DtoSubscriptionInfo> getTopHitsubscriptions() {
		return topHitsubscriptions;
	}

	/**
	 * Uses the same lazy creation as addSubscription for the top-hit list. No setter exists for
	 * this list, so adding entries is the only way to fill it.
	 */
	public void addTopHitsubscriptions(final DtoSubscriptionInfo subscription) {
		if (topHitsubscriptions == null)
			topHitsubscriptions = new ArrayList<>();
		topHitsubscriptions.add(subscription);
	}

	public void setSubscriptions(List<DtoSubscriptionInfo> subscriptions) {
		this.subscriptions = subscriptions;
	}

	/**
	 * @return the topHitId
	 */
	public Long getTopHitId() {
		return topHitId;
	}

	/**
	 * @param topHitId
	 *            the topHitId to set
	 */
	public void setTopHitId(Long topHitId) {
		this.topHitId = topHitId;
	}

}
