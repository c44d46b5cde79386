/*
 * Bundles subscription statistics for listeners: a count of subscriptions not yet viewed, and a
 * map from integer content-type keys to counts.
 */
package tv.tz.client.event;

import java.util.Map;

/**
 * event with subscription statistics
 * 
 *
 */
public class SubscriptionInfoEvent extends AppEvent {
	private static final long serialVersionUID = 1190108108143255498L;
	private final long notViewedSubscriptions;
	/**
	 * Stored by reference, so changes the sender makes to the map later are visible to anyone
	 * reading this event.
	 */
	private final Map<Integer, Long> contentTypeFacets;

	public SubscriptionInfoEvent(Object source, long notViewedSubscriptions, Map<Integer, Long> contentTypeFacets) {
		super(source);
		this.notViewedSubscriptions = notViewedSubscriptions;
		this.contentTypeFacets = contentTypeFacets;
	}

	public long getNotViewedSubscriptions() {
		return notViewedSubscriptions;
	}

	public Map<Integer, Long> getContentTypeFacets() {
		return contentTypeFacets;
	}
}
