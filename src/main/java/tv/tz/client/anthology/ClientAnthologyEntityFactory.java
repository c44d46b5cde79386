/*
 * Provides the shared anthology entity factory, bound to the client's concrete entity classes for
 * items, item properties, relationships, relationship properties and the locale variants of both
 * property kinds, as one injectable singleton that adds no behaviour of its own.
 */
package tv.tz.client.anthology;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.persistent.anthology.AbstractAnthologyEntityFactory;
import tv.tz.client.anthology.data.ItemEntity;
import tv.tz.client.anthology.data.ItemPropertyEntity;
import tv.tz.client.anthology.data.ItemPropertyLocaleEntity;
import tv.tz.client.anthology.data.RelationshipEntity;
import tv.tz.client.anthology.data.RelationshipPropertyEntity;
import tv.tz.client.anthology.data.RelationshipPropertyLocaleEntity;

@Named
@Singleton
public class ClientAnthologyEntityFactory extends AbstractAnthologyEntityFactory<
	ItemEntity,
	ItemPropertyEntity,
	ItemPropertyLocaleEntity,
	RelationshipEntity,
	RelationshipPropertyEntity,
	RelationshipPropertyLocaleEntity> {}
