/*
 * Builds and queries an in-memory Lucene index of anthology items, with a separate taxonomy index
 * that holds category facets. init must run before anything else. indexItem, called directly or
 * through updateIndex, flattens an item, its linked items and its shares into one Lucene document,
 * attaches category facets and writes it; prepare then commits both writers. search and
 * searchOffset open near-real-time readers on the same IndexWriter, so they see documents the
 * writer already holds without waiting for a commit, and they report totals back through the
 * ContentFilter owned by the query chain. Subclasses supply the abstract hooks for status,
 * thresholds, extra information and full reindexing.
 */
package tv.tzf.anthology.common.lucene;

import static tv.tzf.anthology.common.enums.ItemPropertyTypeEnum.APPROVAL_TIME;
import static tv.tzf.anthology.common.enums.ItemPropertyTypeEnum.CONTENT_TYPE;
import static tv.tzf.anthology.common.enums.ItemPropertyTypeEnum.COVERS;
import static tv.tzf.anthology.common.enums.ItemPropertyTypeEnum.DESCRIPTION;
import static tv.tzf.anthology.common.enums.ItemPropertyTypeEnum.DOWNLOADS;
import static tv.tzf.anthology.common.enums.ItemPropertyTypeEnum.IMDB_RATING;
import static tv.tzf.anthology.common.enums.ItemPropertyTypeEnum.ITEM_CREATOR;
import static tv.tzf.anthology.common.enums.ItemPropertyTypeEnum.KINOPOISK_RATING;
import static tv.tzf.anthology.common.enums.ItemPropertyTypeEnum.LIST_OF_EPISODES;
import static tv.tzf.anthology.common.enums.ItemPropertyTypeEnum.NAME;
import static tv.tzf.anthology.common.enums.ItemPropertyTypeEnum.SCREENSHOTS;
import static tv.tzf.anthology.common.enums.ItemPropertyTypeEnum.SHOW_ON_WEB;
import static tv.tzf.anthology.common.enums.ItemPropertyTypeEnum.TOP_HIT_TIME;
import static tv.tzf.anthology.common.enums.ItemPropertyTypeEnum.YEAR;
import static tv.tzf.anthology.common.enums.ItemPropertyTypeEnum.YOUTUBE_ID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.FloatField;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.StringField;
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
import org.apache.lucene.facet.taxonomy.TaxonomyWriter;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyReader;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.QueryWrapperFilter;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldCollector;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.IOUtils;
import org.apache.lucene.util.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.TagClassEnum;
import tv.tz.catalog.content.model.TagClassTypeEnum;
import tv.tz.catalog.content.model.catalog.RatingContainer;
import tv.tz.catalog.server.LuceneIndexingException;
import tv.tz.catalog.server.modelstorage.IRatingStorage;
import tv.tz.catalog.server.modelstorage.LowerCaseWhitespaceAnalyzer;
import tv.tz.catalog.server.modelstorage.lucene.LuceneConstants;
import tv.tz.util.Utils;
import tv.tzf.anthology.AnthologyObjectEnum;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.ContentAnthologyModel;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.common.lucene.query.AbstractQueryChain;
import tv.tzf.anthology.common.lucene.query.ClientChainForCountersCategory;
import tv.tzf.anthology.common.lucene.query.FilterQueryChain;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.event.AntologyActionEnum;
import tv.tzf.anthology.event.AntologyCommand;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.ItemPropertyTypeGroup;
import tv.tzf.anthology.type.ItemType;
import tv.tzf.anthology.type.PropertyTypeEnum;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

/**
 * Base indexer whose writers, directories and skip lists are shared by the indexing and searching
 * methods; concrete subclasses add the item-specific fields through the abstract hooks.
 */
public abstract class LuceneIndexer  {

	protected static final Logger log = LoggerFactory.getLogger(LuceneIndexer.class);

	/**
	 * Main document index, kept in memory by init, so its contents last only as long as this
	 * object.
	 */
	protected Directory directory;

	protected Analyzer analyzer;

	protected IndexWriterConfig indexWriterConfig;

	protected IndexWriter indexWriter;

	/**
	 * Holds the facet taxonomy that maps each content_category path to an ordinal; search opens a
	 * reader on it when counters are requested.
	 */
	protected Directory taxonomyDir;

	protected TaxonomyWriter taxonomyWriter;

	@Inject
	protected TypeModel typeModel;

	@Inject
	protected IRatingStorage ratingStorage;

	@Inject
	protected ContentAnthologyModel anthologyModel;

	/**
	 * Property type ids that are left out when a share's properties are merged into its
	 * anthology's document; filled by initSharesSkipList.
	 */
	private Set<Long> sharesPropertySkipList = new HashSet<>();

	/**
	 * Property type ids that are left out when an anthology's own properties are indexed; filled
	 * by initAnthologiesSkipList.
	 */
	private Set<Long> anthologiesPropertySkipList = new HashSet<>();

	private boolean inited = false;

	/**
	 * Creates fresh in-memory index and taxonomy stores; OpenMode.CREATE means any earlier content
	 * is discarded, and calling it again replaces both writers.
	 */
	public void init() throws IOException {
		directory = new RAMDirectory();
		analyzer = new LowerCaseWhitespaceAnalyzer(Version.LUCENE_40);
		indexWriterConfig = new IndexWriterConfig(Version.LUCENE_40, analyzer);
		indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
		indexWriter = new IndexWriter(directory, indexWriterConfig);
		// The initial commits write an empty commit point to each directory, which lets a
		// DirectoryTaxonomyReader be opened on taxonomyDir before any item has been committed.
		indexWriter.commit();

		taxonomyDir = new RAMDirectory();
		taxonomyWriter = new DirectoryTaxonomyWriter(taxonomyDir,
				IndexWriterConfig.OpenMode.CREATE);
		taxonomyWriter.commit();

		initSharesSkipList();
		initAnthologiesSkipList();

		// Set only after every step above has succeeded, so isInited reports false if any of them
		// threw.
		inited = true;

	}

	/**
	 * Shares are merged into the anthology's document, so their own name, times, downloads,
	 * description and media ids are kept out of the anthology's fields.
	 */
	private void initSharesSkipList() {
		sharesPropertySkipList.add(NAME.getId());
		sharesPropertySkipList.add(APPROVAL_TIME.getId());
		sharesPropertySkipList.add(CONTENT_TYPE.getId());
		sharesPropertySkipList.add(DOWNLOADS.getId());
		sharesPropertySkipList.add(DESCRIPTION.getId());
		sharesPropertySkipList.add(SCREENSHOTS.getId());
		sharesPropertySkipList.add(COVERS.getId());
		sharesPropertySkipList.add(YOUTUBE_ID.getId());
		sharesPropertySkipList.add(SHOW_ON_WEB.getId());
	}

	private void initAnthologiesSkipList() {
		anthologiesPropertySkipList.add(CONTENT_TYPE.getId());
		anthologiesPropertySkipList.add(DOWNLOADS.getId());
		anthologiesPropertySkipList.add(SCREENSHOTS.getId());
		anthologiesPropertySkipList.add(COVERS.getId());
		anthologiesPropertySkipList.add(YOUTUBE_ID.getId());
	}

	/**
	 * Each category id becomes the two-part path (content_category, id); the builder registers
	 * those paths in the taxonomy writer and adds the matching facet fields to doc. Example: ids
	 * ["12", "40"] give paths content_category/12 and content_category/40.
	 */
	protected void setFacets(Document doc, List<String> stringFacets)
			throws IOException {
		List<CategoryPath> facetList = new ArrayList<>();

		for (String f : stringFacets) {
			facetList.add(new CategoryPath("content_category".toLowerCase(), f));
		}
		CategoryDocumentBuilder categoryDocBuilder = new CategoryDocumentBuilder(
				taxonomyWriter).setCategoryPaths(facetList);
		categoryDocBuilder.build(doc);
	}

	/**
	 * Lowercases the text and folds the letter ё into е, so both spellings of a word compare
	 * equal.
	 */
	public String replace(String str) {
		str = str.toLowerCase();
		return str.replaceAll("ё", "е");
	}

	/**
	 * Commits the taxonomy before the document index, so committed documents never point at
	 * category ordinals that the committed taxonomy lacks. IO failures are only logged.
	 */
	public void prepare() {
		try {
			taxonomyWriter.commit();
			indexWriter.commit();
		} catch (IOException e) {
			log.error("Unable to add content to undex:", e);
		}
	}

	/**
	 * Returns one page of matching item ids sorted by getSortField, writes the hit total to the
	 * filter and, when counters is non-null and the counters chain builds a query, fills counters
	 * with per-category hit counts. Returns null when the main query can't be built, and an empty
	 * list when the index is empty or searching throws.
	 */
	public List<Long> search(AbstractQueryChain queryChain,
			Map<Long, Long> counters) {
		ContentFilter filter = queryChain.getFilter();
		BooleanQuery booleanQuery = null;
		try {
			booleanQuery = queryChain.buildQuery();
		} catch (ParseException e) {
			log.debug("Exception building lucene query", e);
			log.warn("Exception building lucene query: {}", e.getMessage());
		}

		if (booleanQuery == null) {
			return null;
		}
		TaxonomyReader taxoReader = null;
		// Opens a near-real-time reader straight from the writer, so documents written by
		// indexItem are searchable before prepare commits them.
		try (IndexReader reader = DirectoryReader.open(indexWriter, false)) {
			IndexSearcher indexSearcher = new IndexSearcher(reader);

			// The collector is sized to every live document, so any offset within the full result
			// list can be served.
			int hitsPerPage = reader.numDocs();
			if (hitsPerPage == 0) {
				return new ArrayList<>();
			}

			TopFieldCollector collector = null;
			TopDocs docs = null;

			// getOffset ignores the requested offset when the limit is larger than 1000.
			int offset = getOffset(filter);
			int limit = filter.getLimit();

			boolean revers = filter.isRevers();

			// A second chain turns the client's filter settings into a query that restricts the
			// hits without affecting their score; it is applied only when that chain builds one.
			AbstractQueryChain clientFilterQueryChain =
					new FilterQueryChain(filter);

			BooleanQuery clientFiterQuery = clientFilterQueryChain.buildQuery();

			Filter queryWrapperFilter = null;

			if (clientFiterQuery != null) {
				queryWrapperFilter = new QueryWrapperFilter(clientFiterQuery);
			}

			FacetsCollector facetsCollector = null;

			// Facet counting is set up only when a counters map is given and the counters chain
			// yields a query; the request asks for every child of content_category by using
			// Integer.MAX_VALUE.
			if (counters != null) {
				int oLimit = filter.getLimit();

				ClientChainForCountersCategory chainForCountersCategory =
						new ClientChainForCountersCategory(filter);

				BooleanQuery countersQuery =
						chainForCountersCategory.buildQuery();

				if (countersQuery != null) {
					taxoReader = new DirectoryTaxonomyReader(taxonomyDir);
					FacetIndexingParams fip = new DefaultFacetIndexingParams();
					CountFacetRequest countFacetRequest = new CountFacetRequest(
							new CategoryPath("content_category"
									.toLowerCase()), Integer.MAX_VALUE);
					FacetSearchParams params = new FacetSearchParams(fip);
					params.addFacetRequest(countFacetRequest);
					facetsCollector = new FacetsCollector(params, reader,
							taxoReader);
				}
				// Writes back the limit read before the counters chain was built, so the page size
				// used below is the one the filter had on entry.
				filter.setLimit(oLimit);
			}

			Sort sort = getSortField(filter, revers, filter.getContentType());

			collector = TopFieldCollector.create(sort, hitsPerPage, false,
					false, false, false);

			// Ranks all hits first; the page is cut out afterwards.
			indexSearcher.search(booleanQuery, queryWrapperFilter, collector);
			// topDocs takes a start and a count, so this returns up to offset + limit hits
			// starting at rank offset; the loop below keeps only the first limit of them. Example:
			// offset 20, limit 10 asks for ranks 20 onward and keeps ranks 20 to 29.
			docs = collector.topDocs(offset, offset + limit);

			int totalHits = collector.getTotalHits();

			ScoreDoc[] scoreDocs = docs.scoreDocs;
			ArrayList<Long> result = new ArrayList<>(scoreDocs.length);

			// Total is the number of hits before paging, after the client filter was applied.
			filter.setTotal(totalHits);

			// Caps the loop at the hits actually returned, which is fewer than limit on the last
			// page.
			limit = limit > scoreDocs.length ? scoreDocs.length : limit;
			for (int i = 0; i < limit; i++) {
				Document d = indexSearcher.doc(scoreDocs[i].doc);
				IndexableField fild = getIndexableField(d);
				result.add(Long.valueOf(fild.stringValue()));
			}

			if (facetsCollector != null) {
				// Facets are counted over the main query without the client filter, so counters
				// reflect every match of the main query.
				indexSearcher.search(booleanQuery, null, facetsCollector);
				List<FacetResult> res = facetsCollector.getFacetResults();
				for (FacetResult facetResult : res) {
					// The root node's value is the count across all categories; each child node
					// below it is one category id.
					filter.setAllCount((long) facetResult.getFacetResultNode()
							.getValue());

					for (FacetResultNode node : facetResult.getFacetResultNode()
							.getSubResults()) {
						// Component 0 of the label is content_category and component 1 is the
						// category id written by setFacets, so it parses back to a Long.
						String strCategoryId = node.getLabel(taxoReader)
								.getComponent(1);

						double value = node.getValue();
						counters.put(Long.parseLong(strCategoryId), (long) value);
					}
				}
				return result;
			}
			return result;
		} catch (Exception e) {
			log.debug("Exception on serch contents", e);
			log.warn("Exception on serch contents: {}", e.getMessage());
			return new ArrayList<>();
		} finally {
			// The taxonomy reader is opened only in the counters branch, so it may still be null
			// here.
			IOUtils.closeWhileHandlingException(taxoReader);
		}
	}

	/**
	 * Hook that picks the stored field holding the item id; the base version reads the stored "id"
	 * field written by indexItem.
	 */
	protected IndexableField getIndexableField(Document d) {
		IndexableField f = d.getField("id");
		return f;
	}

	protected String getIdField() {
		return "id";
	}

	/**
	 * Removes every document whose untokenized id term equals the given id; the removal becomes
	 * visible to committed readers only after prepare commits.
	 */
	public void deleteFromIndex(final Long id) {
		try {
			indexWriter.deleteDocuments(new Term("id", Long.toString(id)));
		} catch (IOException e) {
			log.debug("Exception on remove lucene index", e);
			log.warn("Remove lucene index", e.getMessage());
		}
	}

	/**
	 * Reads the stored id of the i-th hit in snippetDocs, using the same id field as search.
	 */
	protected Long getIndexedId(IndexSearcher indexSearcher,
			ScoreDoc[] snippetDocs, int i) throws IOException {
		Document d = indexSearcher.doc(snippetDocs[i].doc);
		IndexableField fild = getIndexableField(d);
		Long id = Long.valueOf(fild.stringValue());
		return id;
	}

	/**
	 * Returns the zero-based position of the item with the given id among the query's matches
	 * ordered by adding_time, newest first, and stores the match count in the filter. Returns 0
	 * when the query is null, the id isn't indexed, the item doesn't match, or searching throws.
	 */
	public int searchOffset(AbstractQueryChain queryChain, long id) {
		ContentFilter filter = queryChain.getFilter();
		BooleanQuery query = null;

		try {
			query = queryChain.buildQuery();
			if (query == null) {
				return 0;
			}
		} catch (Exception e) {
			log.warn("lucene search exception", e);
		}

		try (DirectoryReader reader = DirectoryReader.open(indexWriter, false)) {
			IndexSearcher indexSearcher = new IndexSearcher(reader);

			// Looks up the Lucene document number of the item, which is then compared against each
			// ranked hit.
			TermQuery tq = new TermQuery(new Term(getIdField(), String
					.valueOf(id)));

			TopDocs contentDocs = indexSearcher.search(tq, 1);

			if (contentDocs.scoreDocs.length == 0) {
				return 0;
			}

			int contentDoc = contentDocs.scoreDocs[0].doc;

			// Uses a fixed newest-first adding_time order, not the filter's sort, when counting
			// the position.
			Sort sort = new Sort(new SortField("adding_time",
					SortField.Type.LONG, true));
			TopFieldCollector collector = TopFieldCollector.create(sort,
					reader.numDocs(), false, false, false, false);

			indexSearcher.search(query, collector);

			TopDocs docs = collector.topDocs();
			ScoreDoc[] scoreDocs = docs.scoreDocs;
			int m = scoreDocs.length;
			filter.setTotal(m);

			for (int i = 0; i < docs.totalHits; i++) {
				ScoreDoc scoreDoc = scoreDocs[i];
				if (contentDoc == scoreDoc.doc) {
					return i;
				}
			}

		} catch (Exception e) {
			log.warn("lucene search exception", e);
		}

		return 0;
	}

	/**
	 * Chooses the sort order from the filter. A free-text search always ranks by relevance with
	 * season descending as a tiebreak, and no sort field means newest adding_time first. Otherwise
	 * the lowercased field name selects numeric, float, string or compound sorts; unknown names
	 * fall back to a string-value sort. In SortField, true means descending.
	 */
	private Sort getSortField(ContentFilter filter, boolean revers,
			ContentTypeEnum type) {
		if (filter.getSearchQuery() != null) {
			SortField sortField = new SortField(
					Utils.escape(ItemPropertyTypeEnum.SEASON.getTypeName())
							.toLowerCase(), SortField.Type.LONG, true);
			return new Sort(SortField.FIELD_SCORE, sortField);
		}

		if (filter.getSortedField() == null) {
			SortField sortField = new SortField("adding_time".toLowerCase(),
					SortField.Type.LONG, true);
			return new Sort(sortField);
		}

		String sortedField = filter.getSortedField().toLowerCase();
		// Fields listed in LuceneConstants.longField are sorted numerically in the direction given
		// by revers.
		if (LuceneConstants.longField.contains(sortedField)) {
			SortField sortField = new SortField(sortedField, SortField.Type.LONG, revers);
			return new Sort(sortField);
		} else if (IMDB_RATING.getTypeName().equalsIgnoreCase(sortedField)) {
			// IMDB rating is stored as a float field, so it needs a FLOAT sort to order correctly.
			SortField sortField = new SortField(sortedField.toLowerCase(), SortField.Type.FLOAT, revers);
			return new Sort(sortField);
		} else if ("average_rating".equalsIgnoreCase(sortedField)) {
			// Ties in average rating are broken by vote count, both fields written by setRating.
			SortField rating = new SortField(sortedField, SortField.Type.FLOAT, revers);
			SortField votes = new SortField("vote_count", SortField.Type.LONG, revers);
			return new Sort(rating, votes);
		} else if (NAME.getTypeName().equalsIgnoreCase(sortedField)) {
			// Name sorting reads the untokenized sort_field copy of the name and inverts revers.
			SortField sortField = new SortField("sort_field", SortField.Type.STRING, !revers);
			return new Sort(sortField);
		} else if ("sort_by_relevance_adding_time"
				.equals(sortedField)) {
			// Relevance first, then newest adding_time, regardless of revers.
			SortField sortField = new SortField("adding_time".toLowerCase(),
					SortField.Type.LONG, true);
			return new Sort(SortField.FIELD_SCORE, sortField);
		} else if ("top_update_time".equals(sortedField)) {
			// Always descending; the field comes from TOP_HIT_TIME or falls back to the latest
			// approval time in setCalculatedFields.
			SortField sortField = new SortField("top_update_time"
					.toLowerCase(), SortField.Type.LONG, true);
			return new Sort(sortField);
		} else if ("SORT_TOP_HIT".equalsIgnoreCase(sortedField)) {
			// The name is compared without regard to case against the already lowercased field, so
			// it matches sort_top_hit. Ranks by downloads_by_interval, then by adding_time, both
			// descending.
			SortField downloads = new SortField("downloads_by_interval"
					.toLowerCase(), SortField.Type.LONG, true);
			SortField adding_time = new SortField("adding_time".toLowerCase(),
					SortField.Type.LONG, true);
			return new Sort(downloads, adding_time);
		} else if (KINOPOISK_RATING.getTypeName().toLowerCase()
				.equals(sortedField.toLowerCase())) {
			SortField sortField = new SortField(
					KINOPOISK_RATING.getTypeName().toLowerCase(),
					SortField.Type.LONG, revers);
			return new Sort(sortField);
		} else if ("sort_year_adding_time".toLowerCase().equals(
				sortedField.toLowerCase())) {
			// Year first and then adding_time, both following revers.
			SortField sortField = new SortField(YEAR.getTypeName()
					.toLowerCase(), SortField.Type.LONG, revers);
			SortField additionTime = new SortField("adding_time".toLowerCase(),
					SortField.Type.LONG, revers);
			return new Sort(sortField, additionTime);
		} else {
			// Any other field is sorted by its string value with revers inverted, the same
			// convention as the name sort.
			return new Sort(new SortField(sortedField.toLowerCase(),
					SortField.Type.STRING_VAL, !revers));
		}
	}

	public abstract void indexAllContent();

	/**
	 * Adds average_rating and vote_count only when the rating storage has a container for the id;
	 * items without one lack both sort fields.
	 */
	protected void setRating(Long id, Document d) {
		RatingContainer rating = ratingStorage.getRatingContainer(id);
		if (rating != null) {
			d.add(new FloatField("average_rating", rating.getRating(),
					Store.NO));
			d.add(new LongField("vote_count", rating.getVoteCount(), Store.NO));
		}
	}

	/**
	 * All add*Field helpers lowercase the field name, which is why the sort and query code uses
	 * lowercased names.
	 */
	public static void addLongField(Document d, String fieldName,
			Long fieldValue, Store shouldStore) {
		d.add(new LongField(fieldName.toLowerCase(), fieldValue, shouldStore));
	}

	public static void addFloatField(Document d, String fieldName,
			Float fieldValue, Store shouldStore) {
		d.add(new FloatField(fieldName.toLowerCase(), fieldValue, shouldStore));
	}

	/**
	 * Builds a tokenized, indexed field with term vectors and positions; the value is stored only
	 * when shouldStore is Store.YES. The value first goes through LuceneHelper.prepareValue.
	 */
	public static void addTextField(Document d, String fieldName,
			String fieldValue, Store shouldStore) {
		FieldType fieldType = new FieldType();
		fieldType.setStoreTermVectors(true);
		fieldType.setStoreTermVectorPositions(true);
		fieldType.setIndexed(true);
		fieldType.setStored(Store.YES == shouldStore);
		fieldType.setTokenized(true);
		d.add(new Field(fieldName.toLowerCase(), processString(fieldValue), fieldType));
	}

	/**
	 * Indexes the prepared value as a single untokenized term, which exact-match queries and the
	 * id lookups depend on.
	 */
	public static void addStringField(Document d, String fieldName,
			String fieldValue, Store shouldStore) {
		d.add(new StringField(fieldName.toLowerCase(),
				processString(fieldValue), shouldStore));
	}

	public static void addTextField(Document d, String fieldName,
			String fieldValue) {
		LuceneIndexer.addTextField(d, fieldName, fieldValue, Store.NO);
	}

	/**
	 * With a limit above 1000 the page always starts at the first hit. Example: limit 5000 and
	 * offset 20 give offset 0, while limit 50 and offset 20 give 20.
	 */
	protected int getOffset(ContentFilter filter) {
		if (filter.getLimit() > 1000) {
			return 0;
		} else {
			return filter.getOffset();
		}
	}

	/**
	 * Indexes the items linked to item through each relationship constraint, except sequel,
	 * spinoff and remake links.
	 */
	protected void setRealtionshipsToDocumentFields(Item item,
			Document luceneDocument,
			Collection<RelationshipTypeConstraint> realTypeConstraints,
			List<String> categoryIds, StringBuilder searchField) {
		for (RelationshipTypeConstraint constraint : realTypeConstraints) {
			if (constraint.getRelationshipType().getId().longValue() == RelationshipTypeEnum.SEQUEL
					.getId().longValue()
					|| constraint.getRelationshipType().getId().longValue() == RelationshipTypeEnum.SPINOFF
							.getId().longValue()
					|| constraint.getRelationshipType().getId().longValue() == RelationshipTypeEnum.REMAKE
							.getId().longValue()) {
				continue;
			}
			setDocumentField(item, luceneDocument, categoryIds, searchField,
					constraint);
		}
	}

	/**
	 * Only constraints whose relationship has item's type at either end are applied. Any exception
	 * is logged at debug level and skipped, so one bad constraint doesn't stop the rest of the
	 * document.
	 */
	private void setDocumentField(Item item, Document luceneDocument,
			List<String> categoryIds, StringBuilder searchField,
			RelationshipTypeConstraint constraint) {
		try {
			Long fromItemTypeId = constraint.getRelationshipType()
					.getFromItemType().getId();
			Long toItemTypeId = constraint.getRelationshipType().getToItemType()
					.getId();
			if (fromItemTypeId.equals(item.getTypeId())
					|| toItemTypeId.equals(item.getTypeId())) {
				addField(luceneDocument, constraint, item, categoryIds,
						searchField);
			}
		} catch (Exception e) {
			log.debug("Exception indexing RelationshipTypeConstraint {} for item id {}", constraint
							.getRelationshipType().getName(),
							item.getId(), e);
		}
	}

	/**
	 * For each linked item, indexes its name under the relationship's name as the field name,
	 * records category links for the facets, and appends searchable names to searchField. A linked
	 * item without a name property throws here, and setDocumentField catches it.
	 */
	private void addField(Document luceneDocument,
			RelationshipTypeConstraint constraint, Item item,
			List<String> categoryIds, StringBuilder searchField) {
		Collection<Item> linkedItems = anthologyModel.getRelationships()
				.getItems(constraint.getRelationshipType(), item);
		if (linkedItems == null || linkedItems.isEmpty()) {
			return;
		}

		String fieldName = constraint.getRelationshipType().getName();

		for (Item toItem : linkedItems) {

			ItemProperty nameProperty = typeModel.getItemProperty(toItem, "name");

			Long typeId = toItem.getTypeId();

			TagClassEnum tagClass = constraint.getTagClass();

			// Category links get a numeric content_category field for filtering, and their id is
			// collected so indexItem can turn it into a facet path.
			if (tagClass.isCategory()) {
				Long toItemId = toItem.getId();
				addLongField(luceneDocument, "content_category", toItemId, Store.NO);
				categoryIds.add(toItemId.toString());
			}

			String value = nameProperty.getValue();
			ItemPropertyType type = typeModel.getItemPropertyTypes().getById(
					nameProperty.getTypeId());
			PropertyTypeEnum propertyType = type.getType();
			// Numeric names accept a comma as the decimal separator and fall back to 0 when not
			// numeric. Example: "7,5" becomes 7.5, "n/a" becomes 0.
			if (propertyType == PropertyTypeEnum.DOUBLE) {
				value = value.replace(",", ".");
				if (!Utils.isNumeric(value)) {
					value = "0";
				}
				addFloatField(luceneDocument, fieldName, Float.valueOf(value),
						Store.NO);
			} else if (TagClassTypeEnum.STRING == tagClass.getType()) {
				// String-typed tag classes are indexed as one exact term.
				addStringField(luceneDocument, fieldName, value, Store.NO);
			} else if (ItemTypeEnum.ORGANIZATION.getId().equals(typeId)
					|| ItemTypeEnum.PERSON.getId().equals(typeId)) {
				// Organization and person names are tokenized so a query can match a single word
				// of the name.
				addTextField(luceneDocument, fieldName, value);
			} else {
				addStringField(luceneDocument, fieldName, value, Store.NO);
			}

			if (constraint.getTagClass().isSearchable()) {
				searchField.append(value + " ");
			}
		}

	}

	/**
	 * Indexes item's own properties, restricted to the groups of its item type that apply to
	 * contentType. A failure in one property type is logged and the loop moves on to the next
	 * type.
	 */
	protected void setItemPropertiesToDocumentFields(Document document,
			Item item, long contentType, List<String> categoryIds,
			StringBuilder searchField) {
		ItemType rootItemType = typeModel.getItemTypes().getById(
				item.getTypeId());
		List<ItemPropertyTypeGroup> propertyTypeGroups = rootItemType
				.getItemPropertyTypeGroups();

		for (ItemPropertyTypeGroup group : propertyTypeGroups) {
			// contentType is used as an index into ContentTypeEnum.values(). Example: contentType
			// 2 selects the third constant, and groups bound to a different constant are skipped;
			// groups with no content type always apply.
			if (group.getContentType() != null
					&& group.getContentType() != ContentTypeEnum.values()[(int) contentType]) {
				continue;
			}
			List<ItemPropertyType> itemPropertyTypes = group
					.getItemPropertyTypes();
			for (ItemPropertyType propertyType : itemPropertyTypes) {
				Collection<ItemProperty> addedItemProperties = item
						.getProperties(propertyType.getId());
				if (addedItemProperties.isEmpty())
					continue;
				try {
					for (ItemProperty p : addedItemProperties) {
						// Drops properties on the share or anthology skip lists, depending on
						// item's type.
						if (isSkipped(item.getTypeId(), p)) {
							continue;
						}
						addField(document, p, propertyType);
						// The name is also written untokenized as sort_field, and its English
						// value as sort_name_eng_field when present, so names can be sorted as
						// whole strings.
						if (ItemPropertyTypeEnum.NAME.getId().equals(
								p.getTypeId())) {
							LuceneIndexer.addStringField(document,
									"sort_field", p.getValue(), Store.NO);
							String valueEnUs = p
									.getValue(LocaleId.EN_US);
							if (valueEnUs != null) {
								LuceneIndexer.addStringField(document,
										"sort_name_eng_field", valueEnUs,
										Store.NO);
							}
						}
						if (propertyType.getTagClass().isSearchable()) {
							searchField.append(p.getValue() + " ");
						}
					}
				} catch (Exception e) {
					log.debug("Exception indexing itemPropertyType {} for item id {}", propertyType.getName(),
							item.getId(), e);
					log.warn("Exception indexing itemPropertyType {} for "
							+ "item id {}: {}",
							propertyType.getName(), item.getId(),
							e.getMessage());
				}
			}
		}
	}

	/**
	 * Only shares and anthologies have skip lists; properties of any other item type are never
	 * skipped.
	 */
	protected boolean isSkipped(Long itemTypeId, ItemProperty p) {
		Long propertyTypeId = p.getTypeId();

		if (ItemTypeEnum.SHARE.getId().equals(itemTypeId)) {
			return sharesPropertySkipList.contains(propertyTypeId);
		} else if (ItemTypeEnum.ANTHOLOGY.getId().equals(itemTypeId)) {
			return anthologiesPropertySkipList.contains(propertyTypeId);
		}
		return false;
	}

	/**
	 * Adds creation_time when the item has a creation date, and the first ITEM_CREATOR value,
	 * lowercased, as a tokenized text field.
	 */
	protected void setCreatedFields(Item item, Document d) {
		if (item.getCreatedDate() != null) {
			addLongField(d, "creation_time",
					item.getCreatedDate(), Store.NO);
		}

		Long userId = item.getCreatedUserId();

		if (userId == null) {
			userId = 1L;
		}

		Collection<ItemProperty> creatorProperties =
				item.getProperties(ITEM_CREATOR.getId());

		if (creatorProperties != null && !creatorProperties.isEmpty()) {
			ItemProperty creatorProperty = creatorProperties.iterator().next();
			String name = creatorProperty.getValue();
			String userName = name.toLowerCase();
			addTextField(d, ITEM_CREATOR.getTypeName().toLowerCase(), userName);
		}

		Long statusId = item.getStatusId();

		if (statusId == null) {
			statusId = 0l;
		}

	}

	/**
	 * Builds a complete document for the item and adds it or, when update is true, replaces the
	 * document whose id term matches. The item must carry a CONTENT_TYPE property, and the
	 * document is not visible to committed readers until prepare runs.
	 */
	public void indexItem(Item item, boolean update) {
		synchronized (item) {
			Long itemId = item.getId();
			// Fields are taken from the model's current copy of the item, looked up by id, not
			// from the object passed in.
			item = anthologyModel.getItems().getById(itemId);
			Document d = new Document();
			// The id is the stored field that search reads back and the term that updates and
			// deletes match on.
			addStringField(d, "id", itemId.toString(), Store.YES);
			List<String> catIds = new ArrayList<>();

			ItemProperty contentProperty = item
					.getProperty(CONTENT_TYPE.getId());

			long contentType = contentProperty.getLongValue();
			setCreatedFields(item, d);

			setCalculatedFields(item, d);
			setContentStatus(item, d);
			setOtherInformation(item, d, update);
			setThreshold(item, d);
			setRating(itemId, d);

			addLongField(d, "content_type", contentType, Store.YES);

			// The content type selects which relationship constraints apply to the item and to
			// each of its shares.
			Collection<RelationshipTypeConstraint> realTypeConstraints = typeModel
					.getRtsMap().values(contentType);
			StringBuilder searchField = new StringBuilder();
			setRealtionshipsToDocumentFields(item, d,
					realTypeConstraints, catIds, searchField);
			setItemPropertiesToDocumentFields(d, item,
					contentType, catIds, searchField);
			// Shares add their relationships and unskipped properties to the anthology's document,
			// so the anthology matches queries on its shares' data.
			Collection<Item> shares = getShares(item);
			for (Item share : shares) {
				setRealtionshipsToDocumentFields(share, d,
						realTypeConstraints, catIds, searchField);
				setItemPropertiesToDocumentFields(d, share, contentType,
						catIds, searchField);
			}

			indexExternalInfo(itemId, d, searchField);

			// Facets are built last, after every pass above has added its category ids to catIds.
			try {
				setFacets(d, catIds);
				if (!update) {
					indexWriter.addDocument(d);
				} else {
					// updateDocument deletes any document with this id term and then adds the new
					// one, so a reindex never leaves two copies.
					indexWriter.updateDocument(new Term("id".toLowerCase(), itemId .toString()), d);
				}
			} catch (IOException e) {
				log.debug("Exception indexing content", e);
				log.warn("Exception indexing content: {}", e.getMessage());
			}
		}
	}

	protected abstract void setThreshold(Item item, Document d);

	/**
	 * Applies a pack of model commands to the index, reacting only to anthology items, then
	 * commits once for the whole pack.
	 */
	public void updateIndex(AnthologyCommandPack pack) {
		List<AntologyCommand> commands = pack.getCommands();
		for (AntologyCommand command : commands) {
			if (AnthologyObjectEnum.ITEM == command.getObjectEnum()) {
				// Deletes use the item carried by the command, so they work even when the model no
				// longer holds that item.
				if (AntologyActionEnum.DELETE == command.getAction()) {
					Item data = (Item) command.getData();
					if (data.getTypeId().equals(ItemTypeEnum.ANTHOLOGY.getId())) {
						deleteFromIndex((data).getId());
					}
				} else {
					Long itemId = command.getDataId();
					Item item = anthologyModel.getItems().getById(itemId);
					// Other actions reload the item by id and skip it when missing; UPDATE
					// replaces the existing document and any other action adds a new one.
					if (item != null && (item.getTypeId().equals(ItemTypeEnum.ANTHOLOGY.getId()))) {
						indexItem(item, command.getAction() == AntologyActionEnum.UPDATE);
					}
				}
			}
		}
		prepare();
	}

	protected abstract void indexExternalInfo(Long id, Document d,
			StringBuilder searchField);

	protected abstract void setContentStatus(Item item, Document d);

	/**
	 * Derives the adding_time, top_update_time and downloads fields from the anthology's shares.
	 * Downloads are summed over every share, while adding_time is the latest APPROVAL_TIME among
	 * allowed shares and stays 0 when none has one. Example: shares with approval times 100 and
	 * 250 and downloads 3 and 4 give adding_time 250 and downloads 7.
	 */
	protected void setCalculatedFields(
			Item item, Document d) {
		long approvalTime = 0;
		long totalDownload = 0;
		Collection<Item> shares = anthologyModel.getSharesByAnthology(item);
		for (Item share : shares) {
			ItemProperty downloads = share.getProperty(DOWNLOADS.getId());
			if (downloads != null) {
				totalDownload += downloads.getLongValue();
			}

			// The check comes after the download sum, so shares that aren't allowed still count
			// toward downloads.
			if (!isAllowedShare(share)) {
				continue;
			}

			ItemProperty approvalTimeProperty = share
					.getProperty(APPROVAL_TIME.getId());
			if (approvalTimeProperty != null) {
				long addingTime = approvalTimeProperty.getLongValue();
				if (addingTime > approvalTime) {
					approvalTime = addingTime;
				}
			}
		}

		// An explicit top-hit time wins; otherwise top_update_time equals adding_time.
		ItemProperty topHitTimeProperty = item.getProperty(TOP_HIT_TIME.getId());
		if (topHitTimeProperty != null) {
			addLongField(d, "top_update_time",
					topHitTimeProperty.getLongValue(), Store.NO);
		} else {
			addLongField(d, "top_update_time",
					(approvalTime), Store.NO);
		}
		addLongField(d, "adding_time", approvalTime, Store.NO);
		addLongField(d, "downloads", totalDownload, Store.NO);

	}

	/**
	 * Subclasses may override this to exclude shares from the approval-time calculation; the base
	 * version accepts every share.
	 */
	protected boolean isAllowedShare(Item share) {
		return true;
	}

	/**
	 * Writes one property value using its property type's name as the field name, choosing the
	 * field kind from the property's type.
	 */
	protected void addField(Document document, ItemProperty p,
			ItemPropertyType propertyType) {
		PropertyTypeEnum type = propertyType.getType();
		String fieldName = propertyType.getName();
		switch (type) {
			case LONG:
			case INTEGER:
				addLongField(document, fieldName, p.getLongValue(), Store.NO);
				break;
			case DOUBLE:
				Float floatValue = null;
				String stringValue = p.getValue();
				// Takes the last number that has a comma or dot separator. Example: "7,8 / 8.1"
				// matches "7,8" and "8.1", so the field is 8.1. Without such a match, for example
				// "8", the whole string is parsed after replacing commas; text that isn't a number
				// makes Float.parseFloat throw, which the caller logs.
				Pattern pattern = Pattern
						.compile("\\d+[\\,\\.]\\d*");
				Matcher matcher = pattern.matcher(stringValue);
				String last = null;
				while (matcher.find()) {
					last = matcher.group();
				}
				if (last != null) {
					floatValue = Float.parseFloat(last.replace(",", "."));
				} else {
					floatValue = Float.parseFloat(stringValue.replace(",", "."));
				}
				addFloatField(document, fieldName, floatValue, Store.NO);
				break;
			default:
				String valueRuRu = p
						.getValue(LocaleId.RU_RU);

				String valueEnUs = p
						.getValue(LocaleId.EN_US);

				// An episode list becomes one numeric field value per episode under the same field
				// name; a non-empty list that yields no integers is rejected with
				// LuceneIndexingException.
				if (LIST_OF_EPISODES.getId().equals(
						propertyType.getId())) {
					List<Integer> episodes = Utils.splitToIntegerList(p
							.getValue());
					if (!p.getValue().isEmpty() && episodes.isEmpty()) {
						throw new LuceneIndexingException(
								"bad LIST_OF_EPISODES value " + p.getValue());
					}
					for (Integer episode : episodes) {
						addLongField(document, fieldName, episode.longValue(), Store.NO);
					}
				} else {
					addTextField(document, fieldName, valueRuRu);
				}

				// A value in the EN_US locale is also indexed under the field name plus an
				// underscore and that locale's language.
				if (valueEnUs != null) {
					addTextField(document, fieldName + "_" + LocaleId.EN_US.getLanguage(), valueEnUs);
				}
		}
	}

	protected abstract void setOtherInformation(Item item, Document d, boolean update);

	/**
	 * Looks up the anthology's shares through the anthology-to-share relationship; indexItem
	 * merges each of them into the anthology's document.
	 */
	protected Collection<Item> getShares(Item anthologyItem) {
		return  anthologyModel
				.getRelationships()
				.getItems(
						RelationshipTypeEnum.ANTOLOGY_TO_SHARE
								.getType(),
						anthologyItem);
	}

	/**
	 * Every string and text field value passes through LuceneHelper.prepareValue before indexing.
	 */
	private static String processString(String string) {
		return LuceneHelper.prepareValue(string);
	}

	public boolean isInited() {
		return inited;
	}

}
