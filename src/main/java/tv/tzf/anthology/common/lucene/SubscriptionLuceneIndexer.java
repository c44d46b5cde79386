/*
 * Builds and maintains a Lucene index of subscription items, one document per subscription,
 * combining fields from the subscription, its anthology item (reached through the
 * subscription-to-anthology relationship) and each share linked to it. Documents are keyed by the
 * stored subscription_id string field, which deletes, updates and search results all rely on.
 * Changes arrive as id lists or as command packs through updateIndex, and each of these paths ends
 * in prepare(); indexSubscription also calls prepare() after every document it builds.
 * getContentCategoryFacets runs a query against readers opened on the live writer and counts
 * matches for each content_type facet value.
 */
package tv.tzf.anthology.common.lucene;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.facet.index.CategoryDocumentBuilder;
import org.apache.lucene.facet.index.params.DefaultFacetIndexingParams;
import org.apache.lucene.facet.index.params.FacetIndexingParams;
import org.apache.lucene.facet.search.FacetsCollector;
import org.apache.lucene.facet.search.params.CountFacetRequest;
import org.apache.lucene.facet.search.params.FacetSearchParams;
import org.apache.lucene.facet.search.results.FacetResult;
import org.apache.lucene.facet.search.results.FacetResultNode;
import org.apache.lucene.facet.taxonomy.CategoryPath;
import org.apache.lucene.facet.taxonomy.TaxonomyReader;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyReader;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.model.CategoryTypeEnum;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.catalog.content.model.TagClassEnum;
import tv.tz.catalog.content.model.TagClassTypeEnum;
import tv.tz.catalog.content.model.subscriptions.SubscriptionHelper;
import tv.tz.util.Utils;
import tv.tzf.anthology.AnthologyObjectEnum;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.common.lucene.query.AbstractQueryChain;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.event.AntologyActionEnum;
import tv.tzf.anthology.event.AntologyCommand;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.PropertyTypeEnum;
import tv.tzf.anthology.type.RelationshipType;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

/**
 * Injected as a single instance; indexWriter, taxonomyWriter, taxonomyDir, anthologyModel and
 * typeModel are not declared here and come from LuceneIndexer.
 */
@Named
@Singleton
public class SubscriptionLuceneIndexer extends LuceneIndexer{
	
	protected static final Logger log = LoggerFactory.getLogger(SubscriptionLuceneIndexer.class);
	
	/**
	 * Uses addDocument (update=false) for every subscription, so running it over an index that
	 * already holds them leaves two documents with the same subscription_id.
	 */
	public void indexAllSubscriptions() {
		Collection<Item> subscriptions = anthologyModel.getItems().getByType(ItemTypeEnum.SUBSCRIPTION.getId());
		for (Item subscription : subscriptions) {
			indexSubscription(subscription, false);
		}
	}
	/**
	 * Ids still in the model are replaced through updateDocument, and ids the model no longer
	 * knows are deleted from the index instead.
	 */
	public void reindexSubscriptions(List<Long> subscriptions) {
		for (Long subscriptionId : subscriptions) {
			Item subscription = anthologyModel.getItems().getById(subscriptionId);
			if(subscription == null) {
				// removeSubscriptions calls prepare() for this single id, so each missing id adds
				// an extra prepare() in the middle of the loop.
				removeSubscriptions(Arrays.asList(subscriptionId));
				continue;
			}

			indexSubscription(subscription, true);
		}
		prepare();
	}
	public void removeSubscriptions(List<Long> subscriptions) {
		for (Long subscriptionId : subscriptions) {
			deleteFromIndex(subscriptionId);
		}
		prepare();
	}

	@Override
	public void deleteFromIndex(Long subscriptionId) {
		try {
			// Deletes every document whose subscription_id term equals the decimal id, e.g. 42
			// becomes the term "42", matching the string form stored by indexSubscription. An
			// IOException is only logged, so callers go on with the next id.
			indexWriter.deleteDocuments(new Term("subscription_id", Long.toString(subscriptionId)));
		} catch (IOException e) {
			log.debug("Exception on remove lucene index", e);
			log.warn("Remove lucene index", e.getMessage());
		}
	}
	public List<Long> searchSubscriptions(AbstractQueryChain subscriptionQueryChain) {
		// Results are the values of the id field named by getIdField, i.e. subscription ids, not
		// anthology ids.
		return search(subscriptionQueryChain, null);
	}
	@Override
	public void updateIndex(AnthologyCommandPack commandPack) {
		
		// Commands that arrive before the index is initialised are dropped, not queued.
		if(!isInited()){
			return;
		}
		
		List<AntologyCommand> commands = commandPack.getCommands();
		
		for (AntologyCommand antologyCommand : commands) {
			// Only item commands can affect subscriptions; relationship and property commands are
			// skipped here.
			if(AnthologyObjectEnum.ITEM != antologyCommand.getObjectEnum()){
				continue;
			}
			
			if(AntologyActionEnum.DELETE == antologyCommand.getAction()){
				// Deletes read type and id from the item carried in the command instead of looking
				// it up in the model, and only subscription items are removed.
				Item item = (Item) antologyCommand.getData();
				if(item.getTypeId().equals(ItemTypeEnum.SUBSCRIPTION.getId())) {
					deleteFromIndex(item.getId());
				}
			} else {
				// Other actions look the item up by id; UPDATE replaces the existing document, and
				// any other action adds a new one.
				Long itemId = antologyCommand.getDataId(); 
				Item item = anthologyModel.getItems().getById(itemId);
				if(item != null && item.getTypeId().equals(ItemTypeEnum.SUBSCRIPTION.getId())){
					indexSubscription(item, antologyCommand.getAction() == AntologyActionEnum.UPDATE);
				}
			}
		}
		
		// One prepare() for the whole pack, on top of the one each indexSubscription call already
		// makes.
		prepare();
	
	}
	@Override
	protected IndexableField getIndexableField(Document document) {
		IndexableField field = document.getField("subscription_id");
		return field;
	}

	@Override
	protected String getIdField() {
		return "subscription_id";
	}

	/**
	 * Adds one field per relationship of the item, named after the relationship type, and appends
	 * category ids to facets and searchable names to text. The caller shares these buffers across
	 * the anthology and all its shares.
	 */
	protected void setRelationshipsToDocument(Item item, Document document, List<String> facets, StringBuilder text) {
		Collection<Relationship> relationships = anthologyModel.getRelationships().getByItem(item.getId());
		
		for (Relationship relationship : relationships) {
			if(relationship.getTypeId().longValue() == RelationshipTypeEnum.SEQUEL.getId().longValue()
					|| relationship.getTypeId().longValue() == RelationshipTypeEnum.SPINOFF.getId().longValue()
					|| relationship.getTypeId().longValue() == RelationshipTypeEnum.REMAKE.getId().longValue()) {
				continue;
			}
			try {
				// Relationships whose type has no constraint in the type model are ignored.
				RelationshipTypeConstraint typeConstraint = typeModel.getRtscMapByRelTypeId().get(relationship.getTypeId());
				
				if(typeConstraint == null){
					continue;
				}
				
				
				String fieldName = typeConstraint.getRelationshipType().getName();

				// the related item is whichever end of the relationship is not the indexed item
				Item targetItem = null;
				if(relationship.getToItemId().intValue() != item.getId().longValue()){
					targetItem = relationship.getToItem();
				} else {
					targetItem = relationship.getFromItem();
				}
				
				ItemProperty propertyName = typeModel.getItemProperty(targetItem, "name"); 
				Long itemTypeId = targetItem.getTypeId();

				TagClassEnum tagClass = typeConstraint.getTagClass();
				
				// Category targets add their id as content_category and as a facet before the name
				// check below, so they are indexed even when the target has no name property.
				if(tagClass.isCategory()){
					Long id = targetItem.getId();
					addLongField(document, "content_category", id, Field.Store.NO);
					facets.add(id.toString());
				}
				

				
				if(propertyName == null) {
					continue;
				}
				String propertyNameValue = propertyName.getValue();
				
				PropertyTypeEnum type = typeModel.getItemPropertyTypes().getById(propertyName.getTypeId()).getType();
				
				// Searchable names are appended with a trailing space so that consecutive values
				// stay separate words.
				if(typeConstraint.getTagClass().isSearchable()){
					text.append(propertyNameValue + " ");	
				}
				
				// Decimal commas become dots first, e.g. "7,5" becomes "7.5"; values
				// Utils.isNumeric rejects are indexed as 0.
				if(type == PropertyTypeEnum.DOUBLE) {
					propertyNameValue = propertyNameValue.replace(",", ".");
					if(!Utils.isNumeric(propertyNameValue)) {
						propertyNameValue = "0";
					}
					addFloatField(document, fieldName, Float.valueOf(propertyNameValue), Field.Store.NO);
				} else if(TagClassTypeEnum.STRING == tagClass.getType()){
					addStringField(document, fieldName, propertyNameValue, Field.Store.NO);
				} else if(ItemTypeEnum.ORGANIZATION.getId().equals(itemTypeId) || ItemTypeEnum.PERSON.getId().equals(itemTypeId)){
					addTextField(document, fieldName, propertyNameValue);
				} else {
					addStringField(document, fieldName, propertyNameValue, Field.Store.NO);
				}
				
			} catch (NumberFormatException e) {
				log.debug("Exception indexing relationships", e);
				log.warn("Exception indexing relationships: {}", e.getMessage());
			}
		}
	}
	@Override
	protected Collection<Item> getShares(Item anthology) {
		List<Item> res = new ArrayList<>();
		Collection<Relationship> relationships = anthologyModel.getRelationships().getByTypeAndItem(anthology, RelationshipTypeEnum.SUBSCRIPTION_TO_SHARE.getId());		
		for (Relationship relationship : relationships) {
			res.add(relationship.getToItem());
		}
		return res;
	}

	/**
	 * Builds the whole document and then adds or replaces it by subscription_id depending on
	 * update. A subscription without a subscription-to-anthology relationship is skipped with no
	 * document and no prepare(); if there are several, only the first returned is used.
	 */
	public void indexSubscription(Item subscription, boolean update) {

		Collection<Relationship> relationships = anthologyModel.getRelationships().getByTypeAndItem(subscription, RelationshipTypeEnum.SUBSCRIPTION_TO_ANTHOLOGY.getId());
		if(relationships.isEmpty()) {
			return;
		}
		
		Item anthologyItem = relationships.iterator().next().getToItem();
		// Locks on the anthology item object, so subscriptions to the same anthology are built one
		// at a time.
		synchronized (anthologyItem) {
			Long anthologyId = anthologyItem.getId();
			Document document = new Document();
			addLongField(document, "subscription_user", subscription.getCreatedUserId(), Field.Store.NO);

			addStringField(document, "subscription_id", subscription.getId().toString(), Field.Store.YES);
			setFiltersValueToDocument(subscription, document);
			// The id field holds the anthology id, while subscription_id holds the subscription's
			// own id.
			addStringField(document, "id", anthologyId.toString(), Field.Store.YES);
			indexSubscriptionFields(subscription, document);	
			indexSubscriptionProperties(subscription, document);
			ItemProperty contentTypeProperty = anthologyItem.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
			addLongField(document, "content_type", contentTypeProperty.getLongValue(), Field.Store.YES);
			setCalculatedFields(subscription, document);
			//facets
			try {
				List<CategoryPath> categoryFacet = new ArrayList<CategoryPath>(1);
				// The facet path is content_type/<property value>; getContentCategoryFacets parses
				// the second component as an Integer, so the value must be integer text to be
				// counted.
				categoryFacet.add(new CategoryPath("content_type".toLowerCase(), contentTypeProperty.getValue()));
				CategoryDocumentBuilder categoryDocBuilder = new CategoryDocumentBuilder(taxonomyWriter).setCategoryPaths(categoryFacet);
				categoryDocBuilder.build(document);
			} catch (IOException e1) {
				log.debug("Exception bulding facet for content type", e1);
			}
			setCreatedFields(anthologyItem, document);
					
			List<String> facets = new ArrayList<String>();
			StringBuilder text = new StringBuilder();
			setRelationshipsToDocument(anthologyItem, document, facets, text);
			setItemPropertiesToDocument(anthologyItem, document, facets, text);
			// Adds threshold 0 unstored; when there are no shares, another stored 0 is added
			// below, so such documents carry two threshold values.
			setThreshold(null, document);
			
			Collection<Item> subscribedShares = getShares(subscription);
			
			// Each share adds one share_id value, and its relationships and properties go into the
			// same document, facet list and text buffer as the anthology's.
			for (Item share : subscribedShares) {
				addStringField(document, "share_id", share.getId().toString(), Field.Store.YES);
				setRelationshipsToDocument(share, document, facets, text);
				setItemPropertiesToDocument(share, document, facets, text);
			}
			
			if (subscribedShares.isEmpty()) {
				addLongField(document, "threshold", 0L, Field.Store.YES);
			}
			try {
				setFacets(document, facets);
			
				if(update) {
					// "subscription_id".toLowerCase() is the same as the field name, so this
					// replaces every document previously added for this subscription.
					indexWriter.updateDocument(new Term("subscription_id".toLowerCase(), subscription.getId().toString()), document);
				} else {
					indexWriter.addDocument(document);
				}
	
			} catch (IOException e) {
				log.debug("Exception indexing content", e);
				log.warn("Exception indexing content: {}", e.getMessage());
			}
		}
		prepare();
	}
	
	/**
	 * Returns a map from content type id to number of matching documents, and writes the dimension
	 * total into the query chain's filter. When buildQuery returns null, the map comes back empty
	 * and no search runs.
	 */
	public Map<Integer, Long> getContentCategoryFacets(AbstractQueryChain queryChain) {
		
		Map<Integer, Long> countersMap = new HashMap<Integer, Long>();
		
		ContentFilter contentFilter = queryChain.getFilter();
		
		DirectoryReader directoryReader = null;
		IndexReader reader = null;
		TaxonomyReader taxoReader = null;
		BooleanQuery query = null;
		try {
			query = queryChain.buildQuery();
			if(query == null) {
				return countersMap;
			}
		} catch (Exception e) {
			log.warn("lucene search exception", e);
		}
		
		try {
			
			// Both readers are opened on the writer with applyAllDeletes=false: one backs the
			// searcher and the other feeds the facet collector, and both are closed in the finally
			// block.
			directoryReader = DirectoryReader.open(indexWriter, false);
			IndexSearcher searcher = new IndexSearcher(directoryReader);

			reader = DirectoryReader.open(indexWriter, false);
			taxoReader = new DirectoryTaxonomyReader(taxonomyDir);
			FacetIndexingParams indexingParams	= new DefaultFacetIndexingParams();
			// Integer.MAX_VALUE as the child count makes every content_type value be returned, not
			// only the top ones.
			CountFacetRequest countFacetRequest = new CountFacetRequest(new CategoryPath("content_type".toLowerCase()), Integer.MAX_VALUE);
			
			FacetSearchParams facetSearchParams = new FacetSearchParams(indexingParams);
			
			facetSearchParams.addFacetRequest(countFacetRequest);
			
			FacetsCollector facetsCollector = new FacetsCollector(facetSearchParams, reader, taxoReader);
			searcher.search(query, null, facetsCollector);
			
			List<FacetResult> res = facetsCollector.getFacetResults();
			for (FacetResult facetResult : res) {
				// The root node's value is the total over all content types; e.g. two matches of
				// type 3 and one of type 5 give an all-count of 3 and a map of {3=2, 5=1}.
				contentFilter.setAllCount((long)facetResult.getFacetResultNode().getValue());
				for (FacetResultNode facetResultNode : facetResult.getFacetResultNode().getSubResults()) {
					// Label content_type/3 has component 1 equal to "3"; a non-integer label
					// throws, and the outer catch then returns the map as filled so far.
					String strCategoryId = facetResultNode.getLabel(taxoReader).getComponent(1);		
					double value = facetResultNode.getValue();
					countersMap.put(Integer.valueOf(strCategoryId), (long) value);
				}
			}
			
			return countersMap;			
		} catch (Exception e) {
			log.warn("lucene search exception", e);
			return countersMap;
		} finally {
			closeQuietly(taxoReader);
			closeQuietly(reader);
			closeQuietly(directoryReader);
		}
	}

	/**
	 * Close failures are only logged at debug level, so one failing reader does not stop the
	 * others from being closed.
	 */
	private void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			log.debug("Exception closing lucene reader", e);
		}
	}
	

	private void indexSubscriptionFields(Item subscription, Document document) {
		// A missing status counts as APPROVED, so subscription_deleted is "true" only when the
		// status equals the DELETED ordinal; e.g. null status gives "false".
		Long statusId = subscription.getStatusId() == null ? (long) ContentStatusEnum.APPROVED.ordinal() : subscription.getStatusId().longValue();

		
		addStringField(document, "subscription_deleted", String.valueOf(ContentStatusEnum.DELETED.ordinal() == statusId.longValue()), Field.Store.NO);
		addLongField(document, "creation_time", subscription.getCreatedDate(), Field.Store.NO);		
	}

	private void indexSubscriptionProperties(Item subscription, Document document) {
		String subscriptionViewedName = ItemPropertyTypeEnum.SUBSCRIPTION_VIEWED.getTypeName();
		ItemProperty viewedProperty = subscription.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_VIEWED.getId());
		
		if(viewedProperty == null) {
			// Subscriptions without the viewed property index as "false", so a "false" filter also
			// matches them.
			addStringField(document, subscriptionViewedName, "false", Field.Store.NO);
		} else {
			addStringField(document, subscriptionViewedName, viewedProperty.getValue(), Field.Store.NO);
		}
		
		String video3dName = ItemPropertyTypeEnum.VIDEO_3D.getTypeName();
		ItemProperty video3DProperty = subscription.getProperty(ItemPropertyTypeEnum.VIDEO_3D.getId());
		
		if(video3DProperty != null) {
			addStringField(document, video3dName, video3DProperty.getValue(), Field.Store.NO);
		} else {
			// without the property the subscription matches both 3D and non-3D filters
			addStringField(document, video3dName, "true", Field.Store.NO);
			addStringField(document, video3dName, "false", Field.Store.NO);
		}

		ItemProperty suorceProperty = subscription.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_SOURCE.getId());
		if(suorceProperty != null) {
			String sourceValue = suorceProperty.getValue();
			// A source of ANTICIPATED_HITS or NEW_HITS (any case) sets exactly that flag to "true"
			// and returns early, which means autodownloading is never indexed for those
			// subscriptions.
			if(CategoryTypeEnum.ANTICIPATED_HITS.name().equalsIgnoreCase(sourceValue)) {
				addStringField(document, CategoryTypeEnum.ANTICIPATED_HITS.name(), "true", Field.Store.NO);
				addStringField(document, CategoryTypeEnum.NEW_HITS.name(), "false", Field.Store.NO);
				return;
			}
			 
			if(CategoryTypeEnum.NEW_HITS.name().equalsIgnoreCase(sourceValue)) {
				addStringField(document, CategoryTypeEnum.ANTICIPATED_HITS.name(), "false", Field.Store.NO);
				addStringField(document, CategoryTypeEnum.NEW_HITS.name(), "true", Field.Store.NO);
				return;
			}
		}
		// Any other or missing source indexes both flags as "false".
		addStringField(document, CategoryTypeEnum.NEW_HITS.name(), "false", Field.Store.NO);
		addStringField(document, CategoryTypeEnum.ANTICIPATED_HITS.name(), "false", Field.Store.NO);

		ItemProperty autodownloadingProperty = subscription.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_AUTODOWNLOADING.getId());
		if(autodownloadingProperty != null) {
			addStringField(document, ItemPropertyTypeEnum.SUBSCRIPTION_AUTODOWNLOADING.getTypeName(), autodownloadingProperty.getValue(), Field.Store.NO);
		}

	}

	/**
	 * Turns the subscription filter into long fields named filter_<relationship type id>, one
	 * value per filtered item. Pairs are dropped when the relationship type is unknown, the item
	 * is missing or the item has no name property; e.g. type 12 with items 5 and 7 gives filter_12
	 * = 5 and 7.
	 */
	private void setFiltersValueToDocument(Item subscription, Document document) {		 
		ItemProperty subscriptionFilterproperty = subscription.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_FILTER.getId());
		if (subscriptionFilterproperty == null) return;
		
		String filterString = subscriptionFilterproperty.getValue();
		MultiValueHashMap<Long, Long> subscriptionFilter = SubscriptionHelper.parseSubscriptionFilter(filterString);
		for (Long typeId : subscriptionFilter.keySet()) {
			RelationshipType relationshipType = typeModel.getRelationshipTypes().getById(typeId);
			if(relationshipType == null) {
				continue;
			}
			
			Collection<Long> values = subscriptionFilter.values(typeId);
			for (Long itemId : values) {
				Item item = anthologyModel.getItems().getById(itemId);
				if(item == null) {
					continue;
				}
				
				ItemProperty itemProperty = item.getProperty(ItemPropertyTypeEnum.NAME.getId());
				if(itemProperty == null)  {
					continue;
				}
				
				addSubscriptionQualityField(document, typeId, itemId);
			}
		}
	}
	
	private void addSubscriptionQualityField(Document document, Long relationshipTypeId, Long itemId) {
		addLongField(document, "filter_" + relationshipTypeId, itemId, Field.Store.NO);
	}
	/**
	 * Any exception stops indexing the remaining properties of this item, but fields already added
	 * to the document stay.
	 */
	private void setItemPropertiesToDocument(Item item, Document document, List<String> facets, StringBuilder text) {
		Collection<ItemProperty> itemProperties = item.getProperties();
		try {
			for (ItemProperty itemProperty : itemProperties) {
				
				if(isSkipped(item.getTypeId(), itemProperty)) {
					continue;
				}
				
				ItemPropertyType itemPropertyType = typeModel.getItemPropertyTypes().getById(itemProperty.getTypeId());
						
				addField(document, itemProperty, itemPropertyType);
				
				// The name property also becomes sort_field, plus sort_name_eng_field when an
				// en_US value exists.
				if(ItemPropertyTypeEnum.NAME.getId().equals(itemProperty.getTypeId())){
					addStringField(document, "sort_field", itemProperty.getValue(), Field.Store.NO );
					
					String value = itemProperty.getValue(LocaleId.EN_US);
					if(value != null) {
						addStringField(document, "sort_name_eng_field", value , Field.Store.NO);
					}
				}
				
				if(itemPropertyType.getTagClass().isSearchable()){
					text.append(itemProperty.getValue() + " ");
				}
			}
		} catch (Exception e) {
			log.debug("Exception indexing itemProperties for item id {}", item.getId(), e);
			log.warn("Exception indexing itemProperties for item id {}: {}", item.getId(), e.getMessage());
		}
	}
	
	@Override
	protected void setCalculatedFields(Item subscription, Document document) {

		long approval = 0L;
		Collection<Item> shares = anthologyModel.getSubscribedShares(subscription);
		for (Item share : shares) {
			ItemProperty approvalTimes = share.getProperty(ItemPropertyTypeEnum.APPROVAL_TIME.getId());
			if(approvalTimes != null) {
				long longValue = approvalTimes.getLongValue();
				if(longValue > approval) {
					approval = longValue;
				}
			}
		}
		if(approval == 0) {
			approval = subscription.getCreatedDate();
		}
		addLongField(document, "adding_time", approval, Field.Store.NO);
	}

	@Override
	public void indexAllContent() {
		// Bulk indexing of subscriptions goes through indexAllSubscriptions; this entry point
		// always throws.
		throw new RuntimeException("Not implemented for subscriptions");
	}
	
	@Override
	protected void setThreshold(Item anthologyItem, Document document) {
		// The anthology argument is unused: every subscription gets threshold 0.
		addLongField(document, "threshold", 0L, Field.Store.NO);
	}
	/**
	 * Left empty, so no external information is indexed for subscriptions.
	 */
	@Override
	protected void indexExternalInfo(Long itemId, Document document, StringBuilder text) {
	}
	/**
	 * Left empty; subscription status is indexed as subscription_deleted in
	 * indexSubscriptionFields.
	 */
	@Override
	protected void setContentStatus(Item anthology, Document document) {
	}
	/**
	 * Left empty, so no further information is added to subscription documents.
	 */
	@Override
	protected void setOtherInformation(Item anthology, Document document, boolean update) {
	}
	



}
