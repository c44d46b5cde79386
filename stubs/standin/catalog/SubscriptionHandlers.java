/*
 * Part of the catalog-server stand-in (the real catalog server can't be had): subscriptions.
 * A subscription is a Subscription item (the client's own type model, via TypeSeed) of one user,
 * related to its anthology (SubscriptionToAnthology) and to the new shares that matched it
 * (SubscriptionToShare). SUBSCRIPTION adds or updates one from the client's raw data as the
 * client's SubscriptionBuilder reads it (fields without a value set are properties; fields with
 * one are relationship constraints whose named items make the "subscription filter"), and pushes
 * it back as GET_SUBSCRIPTION, the only way the client learns about it. GET_SUBSCRIPTION answers
 * with one message for each subscription the client lacks or has an older copy of, and each
 * new-hit subscription newer than its top-hit id. A share added to an anthology is matched against
 * its subscriptions: a match is related to the share, marked not viewed, and its user, when
 * online, gets it pushed as GET_SUBSCRIPTION (the client's path for a subscription's new content:
 * its notice and auto-download; the client titles SEND_NEW_ANTHOLOGY_NOTIFICATION a new hit). A
 * new anthology makes a new-hit subscription (of any user, source NEW_HITS), pushed as
 * GET_SUBSCRIPTION to the other logged-in clients.
 * GET_SUBSCRIPTION_DATA has no reply handler in the client; it is answered as the GET_ANTHOLOGY_DATA
 * the subscription catalog waits for (the anthology with the user's subscription, subscription set).
 */
package standin.catalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.dto.DtoAnthologyRawData;
import tv.tz.catalog.content.dto.DtoContentRequest;
import tv.tz.catalog.content.dto.DtoGetSubscriptions;
import tv.tz.catalog.content.dto.DtoInfoFiled;
import tv.tz.catalog.content.dto.DtoSubscription;
import tv.tz.catalog.content.dto.DtoSubscriptionInfo;
import tv.tz.catalog.content.model.CategoryTypeEnum;
import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.catalog.content.model.subscriptions.SubscriptionHelper;
import tv.tzf.anthology.dto.DtoItemWithRelations;
import tv.tzf.anthology.dto.DtoRelationship;
import tv.tzf.anthology.dto.client.DtoExternalData;

class SubscriptionHandlers {
	static final String SYSTEM = "system";

	private final CatalogServer server;
	/** subscription id → subscription item, user ones and new-hit ones (created user -1) */
	private final Map<Long, DtoItemWithRelations> subscriptions = new LinkedHashMap<Long, DtoItemWithRelations>();

	SubscriptionHandlers(CatalogServer server) {
		this.server = server;
	}

	void register() {
		server.register(SYSTEM, "SUBSCRIPTION", (connection, value) -> {
			DtoAnthologyRawData raw = ((DtoSubscription) value).getAnthologyRawData();
			if (connection.user == null || raw == null || !isAnthology(raw.getAnthologyId())) {
				return Reply.denied(null);
			}
			DtoItemWithRelations subscription = subscribe(connection.user.getUserId(), raw);
			connection.afterReply(() -> push(connection, "GET_SUBSCRIPTION", subscription));
			return null;
		});
		server.register(SYSTEM, "DELETE_SUBSCRIPTION", (connection, value) -> {
			Long id = (Long) value;
			synchronized (this) {
				DtoItemWithRelations subscription = subscriptions.get(id);
				if (connection.user == null || subscription == null
						|| !connection.user.getUserId().equals(subscription.getCreatedUserId())) {
					return Reply.denied(null);
				}
				subscriptions.remove(id);
			}
			ArrayList<Long> deleted = new ArrayList<Long>();
			deleted.add(id);
			return deleted;
		});
		server.register(SYSTEM, "GET_SUBSCRIPTION", (connection, value) -> {
			DtoGetSubscriptions request = (DtoGetSubscriptions) value;
			if (connection.user == null) {
				return Reply.NONE;
			}
			Map<Long, Long> known = new HashMap<Long, Long>();
			for (List<DtoSubscriptionInfo> list : java.util.Arrays.asList(request.getSubscriptions(), request.getTopHitsubscriptions())) {
				if (list != null) {
					for (DtoSubscriptionInfo info : list) {
						known.put(info.getSubscriptionId(), info.getLastUpdateTime());
					}
				}
			}
			List<DtoItemWithRelations> toSend = new ArrayList<DtoItemWithRelations>();
			synchronized (this) {
				for (DtoItemWithRelations subscription : subscriptions.values()) {
					Long clientTime = known.get(subscription.getId());
					if (connection.user.getUserId().equals(subscription.getCreatedUserId())) {
						if (clientTime == null || clientTime < subscription.getLastUpdatedDate()) {
							toSend.add(subscription);
						}
					} else if (isNewHit(subscription) && clientTime == null
							&& (request.getTopHitId() == null || subscription.getId() > request.getTopHitId())) {
						toSend.add(subscription);
					}
				}
			}
			for (DtoItemWithRelations subscription : toSend) {
				connection.afterReply(() -> push(connection, "GET_SUBSCRIPTION", subscription));
			}
			return Reply.NONE;
		});
		// The client has no handler named GET_SUBSCRIPTION_DATA: the answer goes as GET_ANTHOLOGY_DATA.
		server.register(SYSTEM, "GET_SUBSCRIPTION_DATA", (connection, value) -> {
			Long anthologyId = (Long) value;
			DtoExternalData data = anthologyData(connection, anthologyId);
			if (data == null) {
				data = DtoExternalData.createEmptyInsctance();
			} else if (connection.user != null) {
				synchronized (this) {
					for (DtoItemWithRelations subscription : subscriptions.values()) {
						if (connection.user.getUserId().equals(subscription.getCreatedUserId())
								&& anthologyId.equals(anthologyOf(subscription))) {
							data.getAnthologyPack().addItem(subscription);
						}
					}
				}
				server.catalog.addImageBytes(data);
				data.setSubscription(true);
			}
			DtoExternalData answer = data;
			connection.afterReply(() -> connection.push(SYSTEM, "GET_ANTHOLOGY_DATA", answer));
			return Reply.NONE;
		});
		server.register(SYSTEM, "UPDATE_HIT_SUBSCRIPTION_ID", (connection, value) -> topHitId());
		for (String command : new String[] { "ADD_NEW_SHARE", "ADD_NEW_SHARE_BASED_BY_ANTHOLOGY" }) {
			Handler addShare = server.handlers.get(SYSTEM + ":" + command);
			boolean newAnthology = command.equals("ADD_NEW_SHARE");
			server.register(SYSTEM, command, (connection, value) -> {
				Object answer = addShare.handle(connection, value);
				if (answer instanceof DtoExternalData && ((DtoExternalData) answer).getShareId() != null) {
					DtoExternalData added = (DtoExternalData) answer;
					connection.afterReply(() -> onNewShare(connection, added.getAnthologyId(), added.getShareId(), newAnthology));
				}
				return answer;
			});
		}
	}

	/** The id of the newest new-hit subscription; null while there is none. */
	synchronized Long topHitId() {
		Long top = null;
		for (DtoItemWithRelations subscription : subscriptions.values()) {
			if (isNewHit(subscription) && (top == null || subscription.getId() > top)) {
				top = subscription.getId();
			}
		}
		return top;
	}

	/** Adds the user's subscription to the anthology, or updates the one he has. */
	private DtoItemWithRelations subscribe(Long userId, DtoAnthologyRawData raw) {
		CatalogData data = server.catalog.data;
		DtoItemWithRelations subscription = null;
		synchronized (this) {
			for (DtoItemWithRelations existing : subscriptions.values()) {
				if (userId.equals(existing.getCreatedUserId()) && raw.getAnthologyId().equals(anthologyOf(existing))) {
					subscription = existing;
				}
			}
		}
		synchronized (data) {
			if (subscription == null) {
				subscription = newSubscription(userId, raw.getAnthologyId());
			}
			subscription.getProperties().clear();
			data.setProperty(subscription, data.types.property("subscriptionViewed"), LocaleId.RU_RU, "true");
			String filter = null;
			for (DtoInfoFiled field : raw.getFields() == null ? new ArrayList<DtoInfoFiled>() : raw.getFields()) {
				if (field.getValueSet() == null) {
					String value = field.getLocale()[LocaleId.DEFAULT_LOCALE];
					if (value != null && data.types.propertyNames.containsKey(field.getId())) {
						data.setProperty(subscription, field.getId(), LocaleId.RU_RU, value);
					}
				} else if (!field.getValueSet().isEmpty() && data.types.constraints.containsKey(field.getId())) {
					TypeSeed.RelationshipTypeRow type = data.types.constraints.get(field.getId()).type;
					List<Long> itemIds = new ArrayList<Long>();
					for (DtoItemWithRelations item : data.items.values()) {
						if (item.getTypeId() == type.toTypeId && field.getValueSet().contains(data.value(item, "name"))) {
							itemIds.add(item.getId());
						}
					}
					filter = SubscriptionHelper.addFilterValue(filter, type.id, itemIds);
				}
			}
			if (filter != null) {
				data.setProperty(subscription, data.types.property("subscription filter"), LocaleId.RU_RU, filter);
			}
			subscription.setLastUpdatedDate(System.currentTimeMillis());
			subscription.setLastUpdatedUserId(userId);
		}
		return subscription;
	}

	/** A new subscription item (not part of the catalog's items) related to the anthology. */
	private DtoItemWithRelations newSubscription(Long userId, Long anthologyId) {
		CatalogData data = server.catalog.data;
		DtoItemWithRelations subscription = new DtoItemWithRelations();
		subscription.setId(data.ids.incrementAndGet());
		subscription.setTypeId(data.types.itemType("Subscription"));
		subscription.setStatusId((long) ContentStatusEnum.APPROVED.ordinal());
		subscription.setWeight(0);
		subscription.setCreatedDate(System.currentTimeMillis());
		subscription.setCreatedUserId(userId);
		subscription.setLastUpdatedDate(subscription.getCreatedDate());
		subscription.setRelationships(new ArrayList<DtoRelationship>());
		relate(subscription, "SubscriptionToAnthology", anthologyId);
		synchronized (this) {
			subscriptions.put(subscription.getId(), subscription);
		}
		return subscription;
	}

	private void relate(DtoItemWithRelations subscription, String type, Long toId) {
		CatalogData data = server.catalog.data;
		DtoRelationship relationship = new DtoRelationship();
		relationship.setId(data.ids.incrementAndGet());
		relationship.setTypeId(data.types.relationship(type).id);
		relationship.setStatusId(subscription.getStatusId());
		relationship.setWeight(0);
		relationship.setFromItemId(subscription.getId());
		relationship.setToItemId(toId);
		subscription.getRelationships().add(relationship);
	}

	/**
	 * Matches the new share against the anthology's subscriptions; a new anthology also makes a new
	 * hit, pushed (GET_SUBSCRIPTION) to the other logged-in clients.
	 */
	private void onNewShare(ClientConnection sharer, Long anthologyId, Long shareId, boolean newAnthology) {
		CatalogData data = server.catalog.data;
		List<DtoItemWithRelations> matched = new ArrayList<DtoItemWithRelations>();
		DtoItemWithRelations hit = null;
		synchronized (data) {
			DtoItemWithRelations share = data.items.get(shareId);
			if (newAnthology) {
				hit = newSubscription(-1L, anthologyId);
				data.setProperty(hit, data.types.property("subscriptionSource"), LocaleId.RU_RU, CategoryTypeEnum.NEW_HITS.name());
				data.setProperty(hit, data.types.property("subscriptionViewed"), LocaleId.RU_RU, "false");
				relate(hit, "SubscriptionToShare", shareId);
			}
			synchronized (this) {
				for (DtoItemWithRelations subscription : subscriptions.values()) {
					if (!isNewHit(subscription) && anthologyId.equals(anthologyOf(subscription)) && matches(subscription, share)) {
						relate(subscription, "SubscriptionToShare", shareId);
						data.setProperty(subscription, data.types.property("subscriptionViewed"), LocaleId.RU_RU, "false");
						subscription.setLastUpdatedDate(System.currentTimeMillis());
						matched.add(subscription);
					}
				}
			}
		}
		for (ClientConnection connection : server.connections) {
			if (hit != null && connection != sharer && connection.user != null) {
				push(connection, "GET_SUBSCRIPTION", hit);
			}
		}
		for (DtoItemWithRelations subscription : matched) {
			for (ClientConnection connection : server.connections) {
				if (connection.user != null && connection.user.getUserId().equals(subscription.getCreatedUserId())) {
					push(connection, "GET_SUBSCRIPTION", subscription);
				}
			}
		}
	}

	/** The share passes the subscription filter: for each filtered relationship type it has, one target is allowed. */
	private boolean matches(DtoItemWithRelations subscription, DtoItemWithRelations share) {
		CatalogData data = server.catalog.data;
		String filter = data.value(subscription, "subscription filter");
		if (filter == null || filter.isEmpty() || share == null) {
			return true;
		}
		MultiValueHashMap<Long, Long> allowed = SubscriptionHelper.parseSubscriptionFilter(filter);
		for (Long typeId : allowed.keySet()) {
			boolean has = false;
			boolean hit = false;
			for (DtoRelationship relationship : share.getRelationships()) {
				if (relationship.getTypeId().equals(typeId)) {
					has = true;
					hit |= allowed.values(typeId).contains(relationship.getToItemId());
				}
			}
			if (has && !hit) {
				return false;
			}
		}
		return true;
	}

	/** Pushes the subscription with its anthology's data (the anthology, its shares) under that command. */
	private void push(ClientConnection connection, String command, DtoItemWithRelations subscription) {
		DtoExternalData data = anthologyData(connection, anthologyOf(subscription));
		if (data == null) {
			return;
		}
		synchronized (this) {
			data.getAnthologyPack().addItem(subscription);
		}
		server.catalog.addImageBytes(data);
		data.setSubscription(true);
		connection.push(SYSTEM, command, data);
	}

	/** The catalog's answer to GET_ANTHOLOGY_DATA for the anthology; null if it has none. */
	private DtoExternalData anthologyData(ClientConnection connection, Long anthologyId) {
		try {
			Object answer = server.handlers.get(SYSTEM + ":GET_ANTHOLOGY_DATA").handle(connection,
					new DtoContentRequest(anthologyId, null));
			return answer instanceof DtoExternalData ? (DtoExternalData) answer : null;
		} catch (Exception e) {
			return null;
		}
	}

	private boolean isAnthology(Long anthologyId) {
		CatalogData data = server.catalog.data;
		synchronized (data) {
			DtoItemWithRelations item = anthologyId == null ? null : data.items.get(anthologyId);
			return item != null && data.isOfType(item, "Anthology");
		}
	}

	private boolean isNewHit(DtoItemWithRelations subscription) {
		return CategoryTypeEnum.NEW_HITS.name().equals(server.catalog.data.value(subscription, "subscriptionSource"));
	}

	private Long anthologyOf(DtoItemWithRelations subscription) {
		return subscription.getRelationships().get(0).getToItemId();
	}
}
