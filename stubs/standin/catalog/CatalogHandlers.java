/*
 * Part of the catalog-server stand-in (the real catalog server can't be had): the catalog itself
 * (dictionaries, search, content data, shares, screenshots, streamers), computed from the items of
 * the data folder and the shares the clients add.
 */
package standin.catalog;

import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.content.dto.DtoAnthologyRawData;
import tv.tz.catalog.content.dto.DtoContentFilter;
import tv.tz.catalog.content.dto.DtoContentRequest;
import tv.tz.catalog.content.dto.DtoContentScreenshots;
import tv.tz.catalog.content.dto.DtoContentStreamerRequest;
import tv.tz.catalog.content.dto.DtoImageModel;
import tv.tz.catalog.content.dto.DtoInfoFiled;
import tv.tz.catalog.content.model.AnthologyCategoryTypeEnum;
import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.server.ServerException;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.TorrentFactory;
import tv.tzf.anthology.dto.DtoItem;
import tv.tzf.anthology.dto.DtoItemProperty;
import tv.tzf.anthology.dto.DtoItemWithRelations;
import tv.tzf.anthology.dto.DtoRelationship;
import tv.tzf.anthology.dto.DtoSearchResult;
import tv.tzf.anthology.dto.client.DtoAnthologyPack;
import tv.tzf.anthology.dto.client.DtoExternalData;
import tv.tzf.anthology.dto.client.DtoShareExtData;
import tv.tzf.anthology.helper.ImagesPropertyHelper;

class CatalogHandlers {
	private static final Logger log = LoggerFactory.getLogger(CatalogHandlers.class);
	static final String SYSTEM = "system";
	/** ClientHttpStreamer's port: the seeding client streams from there. */
	static final int CLIENT_STREAM_PORT = 8081;
	/** +field:"value" and +field:[from TO to] terms of the client's extended search query */
	private static final Pattern LUCENE_TERM = Pattern.compile("\\+((?:\\\\.|[^:\\s])+):(?:\"((?:\\\\.|[^\"])*)\"|\\[(\\S+) TO (\\S+)\\])");
	/** (A OR B) groups of the query: the title's name:… OR name_en:… */
	private static final Pattern LUCENE_GROUP = Pattern.compile("\\(([^()]*)\\)");
	/** field:*word* terms, and AND*word* for the field before it (AbstractCatalogController.parseByWord) */
	private static final Pattern LUCENE_WILDCARD = Pattern.compile("(?:((?:\\\\.|[^:\\s(+\\\\])+):|AND)\\*([^*\\s]*)\\*");

	private final CatalogServer server;
	final CatalogData data;
	/** Stream session id to the seeder's streamer URL it relays to. */
	private final Map<String, String> streams = new java.util.concurrent.ConcurrentHashMap<String, String>();

	CatalogHandlers(CatalogServer server) throws java.io.IOException {
		this.server = server;
		try {
			this.data = new CatalogData(TypeSeed.shared(), server.state.workFolder);
			File catalogFile = new File(server.dataFolder, "catalog.txt");
			if (catalogFile.isFile()) {
				// peers are announced over the catalog connection (tracker:start...); like the client's own
				// torrents (TorrentClientImpl) these carry no http/udp announce, which Announce would try
				data.load(catalogFile, server.state.workFolder, URI.create("catalog:tracker"));
			}
		} catch (java.io.IOException e) {
			throw e;
		} catch (Exception e) {
			throw new java.io.IOException("Cannot load the catalog data", e);
		}
	}

	void register() {
		server.register(SYSTEM, "SEARCH_ANTHOLOGY", (connection, value) -> search((DtoContentFilter) value));
		// the IPTV list: the same search; the client's IPTV filter asks for the IPTV content type
		server.register(SYSTEM, "GET_IPTV_CONTENT_INFO_LIST", (connection, value) -> search((DtoContentFilter) value));
		server.register(SYSTEM, "GET_ANTHOLOGY_DATA", (connection, value) -> {
			Long anthologyId = ((DtoContentRequest) value).getAnthologyId();
			synchronized (data) {
				DtoItemWithRelations anthology = data.items.get(anthologyId);
				if (anthology == null || !data.isOfType(anthology, "Anthology")) {
					return Reply.error("No anthology " + anthologyId);
				}
				DtoExternalData answer = externalData(List.of(anthology));
				answer.setAnthologyId(anthologyId);
				return snapshot(answer);
			}
		});
		server.register(SYSTEM, "GET_LIST_ANTHOLOGIES_WITH_SEARCH", (connection, value) -> {
			synchronized (data) {
				return snapshot(externalData(findAnthologies((DtoAnthologyRawData) value)));
			}
		});
		server.register(SYSTEM, "ADD_NEW_SHARE", (connection, value) -> addShare(connection, (DtoAnthologyRawData) value, false));
		server.register(SYSTEM, "ADD_NEW_SHARE_BASED_BY_ANTHOLOGY",
				(connection, value) -> addShare(connection, (DtoAnthologyRawData) value, true));
		server.register(SYSTEM, "ADD_CONTENT_SCREENSHOOT", (connection, value) -> addScreenshots((DtoContentScreenshots) value));
		server.register(SYSTEM, "GET_CONTENT_STREAMER", (connection, value) -> streamer(connection, (DtoContentStreamerRequest) value));
	}

	/** A copy made under the data lock, so the reply is not serialized while a later command changes the items. */
	private static <T extends java.io.Serializable> T snapshot(T value) {
		return org.apache.commons.lang3.SerializationUtils.clone(value);
	}

	/** Pushes GET_DICTIONARIES: every dictionary item of the catalog. */
	void pushDictionaries(ClientConnection connection) {
		DtoAnthologyPack pack = new DtoAnthologyPack();
		synchronized (data) {
			for (DtoItemWithRelations item : data.items.values()) {
				if (isDictionary(item.getTypeId())) {
					pack.addItem(item);
				}
			}
			pack = snapshot(pack);
		}
		connection.push(SYSTEM, "GET_DICTIONARIES", pack);
	}

	/** The dictionary item types are the ones ItemTypeEnum marks so (by name; the ids come from the seed). */
	private boolean isDictionary(long typeId) {
		for (tv.tzf.anthology.common.enums.ItemTypeEnum type : tv.tzf.anthology.common.enums.ItemTypeEnum.values()) {
			if (type.isDictionary() && data.types.itemTypes.get(type.getTypeName()) != null
					&& data.types.itemTypes.get(type.getTypeName()) == typeId) {
				return true;
			}
		}
		return false;
	}

	// ---- search ----

	DtoSearchResult search(DtoContentFilter filter) {
		synchronized (data) {
			ContentTypeEnum contentType = filter.getContentType();
			DtoItemWithRelations category = filter.getCustomCategoryId() == null ? null : data.items.get(filter.getCustomCategoryId());
			if (contentType == null && category != null && data.value(category, "contentType") != null) {
				contentType = ContentTypeEnum.values()[Integer.parseInt(data.value(category, "contentType"))];
			}
			// the anthologies of the content type, shown at all
			List<DtoItemWithRelations> ofType = new ArrayList<DtoItemWithRelations>();
			for (DtoItemWithRelations anthology : data.itemsOfType("Anthology")) {
				if (visible(anthology) && (contentType == null || String.valueOf(contentType.ordinal()).equals(data.value(anthology, "contentType")))) {
					ofType.add(anthology);
				}
			}
			// the searched ones of them, in any category
			List<DtoItemWithRelations> searched = new ArrayList<DtoItemWithRelations>();
			for (DtoItemWithRelations anthology : ofType) {
				if (matches(anthology, filter)) {
					searched.add(anthology);
				}
			}
			List<DtoItemWithRelations> found = new ArrayList<DtoItemWithRelations>();
			for (DtoItemWithRelations anthology : searched) {
				if (inCategory(anthology, category)) {
					found.add(anthology);
				}
			}
			sort(found, filter.getSortedField(), filter.isRevers());

			// per genre category of the content type: how many of the searched anthologies it holds, keyed by
			// its genre item id as the client's index counts them (LuceneIndexer's content_category facets)
			Map<Long, Long> facets = new HashMap<Long, Long>();
			for (DtoItemWithRelations other : data.itemsOfType("Category")) {
				String genreId = data.value(other, "genreId");
				if (genreId == null || contentType != null && !String.valueOf(contentType.ordinal()).equals(data.value(other, "contentType"))) {
					continue;
				}
				long count = 0;
				for (DtoItemWithRelations anthology : searched) {
					if (inCategory(anthology, other)) {
						count++;
					}
				}
				facets.put(Long.valueOf(genreId), count);
			}

			int offset = Math.max(filter.getOffset(), 0);
			// opening one anthology (filter contentId): the page that holds it, which the client then selects
			DtoItemWithRelations opened = filter.getContentId() == null ? null : data.items.get(filter.getContentId());
			if (opened != null && found.contains(opened) && filter.getLimit() > 0) {
				offset = found.indexOf(opened) / filter.getLimit() * filter.getLimit();
			}
			int end = filter.getLimit() < 0 ? found.size() : Math.min(found.size(), offset + filter.getLimit());
			List<DtoItemWithRelations> page = offset >= found.size() ? new ArrayList<DtoItemWithRelations>() : found.subList(offset, end);

			DtoSearchResult result = new DtoSearchResult();
			result.setDtoExternalData(externalData(page));
			// the list shows each small cover from the reply's bytes (ContentElement); only the details' images come over HTTP
			for (DtoItemWithRelations anthology : page) {
				DtoImageModel cover = data.images.get(ImagesPropertyHelper.getSmallCovers(data.value(anthology, "covers")));
				if (cover != null) {
					File file = new File(data.staticFolder, tv.tz.util.Utils.hashToPath(cover.getHexString() + "." + cover.getExtension(), '/'));
					DtoImageModel withBytes = new DtoImageModel(cover.getId(), readBytes(file), cover.getExtension());
					withBytes.setCatalogId(cover.getCatalogId());
					withBytes.setHexString(cover.getHexString());
					result.getDtoExternalData().addImage(withBytes);
				}
			}
			result.setOffset(offset);
			result.setLimit(filter.getLimit());
			result.setAmount(found.size());
			// the count of all, as the index's facet root gives it: the searched anthologies of the content type, in any category
			result.setAllCount((long) searched.size());
			result.setFacests(facets);
			result.setContentType(contentType);
			result.setCategoryId(filter.getCustomCategoryId());
			result.setContentId(filter.getContentId());
			DtoSearchResult answer = snapshot(result);
			// the client orders a page by its anthologies' weight (MiniAnthologyModel.sortMiniModels): each weighs its rank here
			for (DtoItem item : answer.getDtoExternalData().getAnthologyPack().getItems()) {
				int rank = found.indexOf(data.items.get(item.getId()));
				if (rank >= 0) {
					item.setWeight(rank);
				}
			}
			return answer;
		}
	}

	/** The search text, the extended search query and the preferred qualities. */
	private boolean matches(DtoItemWithRelations anthology, DtoContentFilter filter) {
		return matchesText(anthology, filter.getSearchQuery()) && matchesQuery(anthology, filter.getLuceneSearchQuery())
				&& matchesPreferred(anthology, filter.getPrefferedSettings());
	}

	private boolean visible(DtoItemWithRelations anthology) {
		Long status = anthology.getStatusId();
		return status == null || (status != ContentStatusEnum.DELETED.ordinal() && status != ContentStatusEnum.DENIED.ordinal()
				&& status != ContentStatusEnum.BLOCKED_COPYRIGHT_OWNER.ordinal());
	}

	/** A category narrows by its type: GENRE by its genre, CUSTOM_SET by the anthologies it points at; FOLDER and FILTER by content type only. */
	private boolean inCategory(DtoItemWithRelations anthology, DtoItemWithRelations category) {
		if (category == null || !data.isOfType(category, "Category")) {
			return true;
		}
		String categoryContentType = data.value(category, "contentType");
		if (categoryContentType != null && !categoryContentType.equals(data.value(anthology, "contentType"))) {
			return false;
		}
		String type = data.value(category, "categotyType");
		if (type == null) {
			return true;
		}
		AnthologyCategoryTypeEnum categoryType = AnthologyCategoryTypeEnum.values()[Integer.parseInt(type)];
		if (categoryType == AnthologyCategoryTypeEnum.GENRE) {
			String genreId = data.value(category, "genreId");
			if (genreId == null) {
				return true;
			}
			for (DtoRelationship relationship : anthology.getRelationships()) {
				if (relationship.getToItemId().equals(Long.valueOf(genreId))) {
					return true;
				}
			}
			return false;
		}
		if (categoryType == AnthologyCategoryTypeEnum.CUSTOM_SET) {
			return data.related(category, "CategoryToAnthology").contains(anthology);
		}
		return true;
	}

	/** Every word of the query is in a name of the anthology, of its shares or of the people and companies it points at. */
	private boolean matchesText(DtoItemWithRelations anthology, String query) {
		if (query == null || query.trim().isEmpty()) {
			return true;
		}
		StringBuilder text = new StringBuilder();
		long nameType = data.types.property("name");
		text.append(String.join(" ", data.values(anthology, nameType)));
		for (DtoRelationship relationship : anthology.getRelationships()) {
			DtoItemWithRelations to = data.items.get(relationship.getToItemId());
			if (!isDictionary(to.getTypeId())) {
				text.append(' ').append(String.join(" ", data.values(to, nameType)));
			}
		}
		String haystack = normalize(text.toString());
		for (String word : normalize(query).split("\\s+")) {
			if (!word.isEmpty() && !haystack.contains(word)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The client's extended search (AbstractCatalogController.buildExtendedSearchQuery): terms
	 * +field:"value" (a property of that name, or a relationship type to an item of that name),
	 * +field:[from TO to] (a number property in range) and field:*word* (a value holding the word),
	 * all required, but for the alternatives of an (A OR B) group, of which one is.
	 */
	private boolean matchesQuery(DtoItemWithRelations anthology, String query) {
		if (query == null || query.trim().isEmpty()) {
			return true;
		}
		Matcher group = LUCENE_GROUP.matcher(query);
		while (group.find()) {
			boolean any = false;
			for (String alternative : group.group(1).split(" OR ")) {
				any |= matchesWildcards(anthology, alternative);
			}
			if (!any) {
				return false;
			}
		}
		if (!matchesWildcards(anthology, LUCENE_GROUP.matcher(query).replaceAll(""))) {
			return false;
		}
		Matcher matcher = LUCENE_TERM.matcher(query);
		while (matcher.find()) {
			String field = matcher.group(1).replace("\\", "");
			List<String> values = fieldValues(anthology, field);
			if (matcher.group(2) != null) {
				String wanted = normalize(matcher.group(2).replace("\\", "").replace('-', ' '));
				boolean any = false;
				for (String value : values) {
					any |= normalize(value.replace('-', ' ')).equals(wanted);
				}
				if (!any) {
					return false;
				}
			} else {
				boolean any = false;
				for (String value : values) {
					try {
						double number = Double.parseDouble(value.trim());
						any |= number >= Double.parseDouble(matcher.group(3)) && number <= Double.parseDouble(matcher.group(4));
					} catch (NumberFormatException e) {
						// not a number: not in range
					}
				}
				if (!any) {
					return false;
				}
			}
		}
		return true;
	}

	/** Each field:*word* term's field has a value holding the word; name_en is the name's English value, among its values. */
	private boolean matchesWildcards(DtoItemWithRelations anthology, String query) {
		Matcher matcher = LUCENE_WILDCARD.matcher(query);
		String field = null;
		while (matcher.find()) {
			if (matcher.group(1) != null) {
				field = matcher.group(1).replace("\\", "").replaceFirst("_" + LocaleId.EN_US.getLanguage() + "$", "");
			}
			String word = normalize(matcher.group(2));
			boolean any = false;
			for (String value : fieldValues(anthology, field)) {
				any |= normalize(value).contains(word);
			}
			if (!any) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The client's preferred qualities (AnthologyQualityService): relationship type id → the
	 * dictionary item ids wanted; the anthology or one of its shares must point at one of them.
	 */
	private boolean matchesPreferred(DtoItemWithRelations anthology, Map<Long, java.util.Set<Long>> preferred) {
		if (preferred == null) {
			return true;
		}
		List<DtoItemWithRelations> owners = new ArrayList<DtoItemWithRelations>();
		owners.add(anthology);
		owners.addAll(data.related(anthology, "AnthologyToShare"));
		for (Map.Entry<Long, java.util.Set<Long>> wanted : preferred.entrySet()) {
			if (wanted.getValue() == null || wanted.getValue().isEmpty()) {
				continue;
			}
			boolean any = false;
			for (DtoItemWithRelations owner : owners) {
				for (DtoRelationship relationship : owner.getRelationships()) {
					any |= relationship.getTypeId().equals(wanted.getKey()) && wanted.getValue().contains(relationship.getToItemId());
				}
			}
			if (!any) {
				return false;
			}
		}
		return true;
	}

	/** Values of a query field (lower-cased type name) on the anthology and its shares. */
	private List<String> fieldValues(DtoItemWithRelations anthology, String field) {
		List<DtoItemWithRelations> owners = new ArrayList<DtoItemWithRelations>();
		owners.add(anthology);
		owners.addAll(data.related(anthology, "AnthologyToShare"));
		List<String> res = new ArrayList<String>();
		long nameType = data.types.property("name");
		for (DtoItemWithRelations owner : owners) {
			for (DtoItemProperty property : owner.getProperties()) {
				if (field.equalsIgnoreCase(data.types.propertyNames.get(property.getTypeId()))) {
					res.addAll(data.values(owner, property.getTypeId()));
				}
			}
			for (DtoRelationship relationship : owner.getRelationships()) {
				if (field.equalsIgnoreCase(data.types.relationshipTypesById.get(relationship.getTypeId()).name)) {
					res.addAll(data.values(data.items.get(relationship.getToItemId()), nameType));
				}
			}
		}
		return res;
	}

	private static String normalize(String text) {
		return text.toLowerCase(Locale.ROOT).replace('ё', 'е');
	}

	/** The client's sort fields (SortContentEnum values); without one, newest first. */
	private void sort(List<DtoItemWithRelations> found, String sortedField, boolean revers) {
		Comparator<DtoItemWithRelations> comparator;
		if ("sort_field".equals(sortedField)) {
			comparator = Comparator.comparing((DtoItemWithRelations item) -> normalize(String.valueOf(data.value(item, "name"))));
		} else if ("downloads".equals(sortedField)) {
			comparator = Comparator.comparingLong(this::downloads);
		} else if ("IMDBRating".equals(sortedField)) {
			comparator = Comparator.comparingDouble(item -> number(data.value(item, "IMDBRating")));
		} else {
			comparator = Comparator.comparingLong(item -> item.getCreatedDate() == null ? 0 : item.getCreatedDate());
			comparator = comparator.thenComparingLong(item -> item.getId());
			if (sortedField == null) {
				revers = true;
			}
		}
		found.sort(revers ? comparator.reversed() : comparator);
	}

	private static double number(String value) {
		try {
			return value == null ? 0 : Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private long downloads(DtoItemWithRelations anthology) {
		long downloads = (long) number(data.value(anthology, "downloads"));
		for (DtoItemWithRelations share : data.related(anthology, "AnthologyToShare")) {
			downloads += (long) number(data.value(share, "downloads"));
		}
		return downloads;
	}

	// ---- content data ----

	/**
	 * The anthologies with what the client shows of them: their relationships, their shares (with
	 * theirs), the people and companies they point at (dictionaries the client has already), the
	 * cover and screenshot images, and per share the seeders and leechers the tracker knows.
	 */
	private DtoExternalData externalData(Collection<DtoItemWithRelations> anthologies) {
		DtoExternalData answer = DtoExternalData.createEmptyInsctance();
		long downloads = 0;
		for (DtoItemWithRelations anthology : anthologies) {
			add(answer, anthology);
			downloads += downloads(anthology);
			for (DtoRelationship relationship : anthology.getRelationships()) {
				DtoItemWithRelations to = data.items.get(relationship.getToItemId());
				if (isDictionary(to.getTypeId())) {
					continue;
				}
				add(answer, to);
				if (data.isOfType(to, "Share")) {
					answer.getShareExtData().put(to.getId(), shareExtData(to));
					for (DtoRelationship shareRelationship : to.getRelationships()) {
						DtoItemWithRelations shareTo = data.items.get(shareRelationship.getToItemId());
						if (!isDictionary(shareTo.getTypeId())) {
							add(answer, shareTo);
						}
					}
				}
			}
		}
		answer.setDownloads(downloads);
		if (anthologies.size() == 1) {
			answer.setAnthologyId(anthologies.iterator().next().getId());
		}
		return answer;
	}

	/**
	 * Subscription data (subscription set) and the reply to a new share bring their covers' bytes:
	 * the client stores them from the reply (ClientImageStorage) and requests no images over HTTP for
	 * them.
	 */
	void addImageBytes(DtoExternalData answer) {
		for (DtoImageModel cover : new ArrayList<DtoImageModel>(answer.getImagesById().values())) {
			File file = new File(data.staticFolder, tv.tz.util.Utils.hashToPath(cover.getHexString() + "." + cover.getExtension(), '/'));
			try {
				DtoImageModel withBytes = new DtoImageModel(cover.getId(), java.nio.file.Files.readAllBytes(file.toPath()), cover.getExtension());
				withBytes.setCatalogId(cover.getCatalogId());
				withBytes.setHexString(cover.getHexString());
				answer.addImage(withBytes);
			} catch (java.io.IOException e) {
				// left without bytes, as before
			}
		}
	}

	private void add(DtoExternalData answer, DtoItemWithRelations item) {
		answer.getAnthologyPack().addItem(item);
		String covers = data.value(item, "covers");
		for (Long id : ImagesPropertyHelper.getCovers(covers)) {
			if (id != null && data.images.containsKey(id)) {
				answer.addImage(data.images.get(id));
			}
		}
		String screenshots = data.value(item, "screenshots");
		if (!ImagesPropertyHelper.isEmptyScreenshotValue(screenshots)) {
			List<Long> ids = new ArrayList<Long>();
			addAll(ids, ImagesPropertyHelper.getSmallScreenshots(screenshots));
			addAll(ids, ImagesPropertyHelper.getLargeScreenshots(screenshots));
			for (Long id : ids) {
				if (data.images.containsKey(id)) {
					answer.addScreenshot(data.images.get(id));
				}
			}
		}
	}

	private static byte[] readBytes(File file) {
		try {
			return java.nio.file.Files.readAllBytes(file.toPath());
		} catch (java.io.IOException e) {
			return null;
		}
	}

	private static void addAll(List<Long> to, List<Long> from) {
		if (from != null) {
			to.addAll(from);
		}
	}

	private DtoShareExtData shareExtData(DtoItemWithRelations share) {
		DtoShareExtData ext = new DtoShareExtData();
		long seeders = 0;
		long leechers = 0;
		String infoHash = data.value(share, "infohash");
		synchronized (server.state) {
			Map<String, CatalogState.PeerEntry> swarm = infoHash == null ? null : server.state.swarms.get(infoHash);
			if (swarm != null) {
				for (CatalogState.PeerEntry entry : swarm.values()) {
					if (entry.left == 0) {
						seeders++;
					} else {
						leechers++;
					}
				}
			}
		}
		ext.setSeeders(seeders);
		ext.setLeechers(leechers);
		ext.setDownloads((long) number(data.value(share, "downloads")));
		return ext;
	}

	/** Anthologies like the raw data: of its content type, with every word of its name in theirs. */
	private List<DtoItemWithRelations> findAnthologies(DtoAnthologyRawData raw) {
		String name = null;
		long nameType = data.types.property("name");
		if (raw.getFields() != null) {
			for (DtoInfoFiled field : raw.getFields()) {
				if (field.getValueSet() == null && field.getId() != null && field.getId() == nameType && field.getLocale() != null) {
					for (String value : field.getLocale()) {
						if (value != null && !value.trim().isEmpty()) {
							name = name == null ? value : name + " " + value;
						}
					}
				}
			}
		}
		List<DtoItemWithRelations> res = new ArrayList<DtoItemWithRelations>();
		for (DtoItemWithRelations anthology : data.itemsOfType("Anthology")) {
			if (!visible(anthology)) {
				continue;
			}
			if (raw.getContentType() != null && !String.valueOf(raw.getContentType().ordinal()).equals(data.value(anthology, "contentType"))) {
				continue;
			}
			if (raw.getAnthologyId() != null && !raw.getAnthologyId().equals(anthology.getId())) {
				continue;
			}
			if (name != null && !anyWordIn(name, String.join(" ", data.values(anthology, nameType)))) {
				continue;
			}
			if (!sameOtherProperties(anthology, raw.getFields(), nameType)) {
				continue;
			}
			res.add(anthology);
		}
		return res;
	}

	/** Other plain fields given (e.g. the year) must equal the anthology's value where it has one. */
	private boolean sameOtherProperties(DtoItemWithRelations anthology, List<DtoInfoFiled> fields, long nameType) {
		if (fields == null) {
			return true;
		}
		for (DtoInfoFiled field : fields) {
			if (field.getValueSet() != null || field.getId() == null || field.getId() == nameType || field.getLocale() == null) {
				continue;
			}
			List<String> have = data.values(anthology, field.getId());
			if (have.isEmpty()) {
				continue;
			}
			for (String value : field.getLocale()) {
				if (value != null && !value.trim().isEmpty() && !have.contains(value.trim())) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean anyWordIn(String words, String text) {
		String haystack = normalize(text);
		for (String word : normalize(words).split("[\\s\\p{Punct}]+")) {
			if (word.length() > 1 && haystack.contains(word)) {
				return true;
			}
		}
		return false;
	}

	// ---- adding ----

	/**
	 * Stores a new share (and, unless based on an existing anthology, a new anthology) from the
	 * client's raw data: plain fields become properties of the item whose type groups hold them,
	 * relationship fields (by relationship type constraint id) link to the dictionary items of those
	 * names. The torrent is kept for HTTP; the reply carries the share id and the request's download id.
	 */
	private Object addShare(ClientConnection connection, DtoAnthologyRawData raw, boolean basedByAnthology) throws Exception {
		// The client (Controller.onContentInitializationCompleted, AddNewContentDialog.copyTags) sends a share
		// for an existing anthology as ADD_NEW_SHARE with its anthologyId, and BASED_BY_ANTHOLOGY with only
		// copyCoversFromAnthologyId for a new anthology made from another: the anthologyId decides.
		basedByAnthology = raw.getAnthologyId() != null;
		byte[] torrentBytes = raw.getTorrentFile();
		String infoHash = raw.getTorrentInfoHash();
		if (torrentBytes != null) {
			ITorrent torrent = TorrentFactory.load(torrentBytes, false);
			infoHash = torrent.getHexInfoHash();
		}
		if (infoHash == null) {
			return "Раздача без торрент-файла";
		}
		Long userId = connection.user == null ? raw.getUserId() : connection.user.getUserId();
		synchronized (data) {
			if (data.sharesByInfoHash.containsKey(infoHash)) {
				return new ServerException("Share already exist: infohash " + infoHash + ", id=" + raw.getDownloadId());
			}
			long status = raw.getStatus() != null ? raw.getStatus().ordinal() : ContentStatusEnum.APPROVED.ordinal();
			DtoItemWithRelations anthology;
			if (basedByAnthology) {
				anthology = raw.getAnthologyId() == null ? null : data.items.get(raw.getAnthologyId());
				if (anthology == null || !data.isOfType(anthology, "Anthology")) {
					return "Антология " + raw.getAnthologyId() + " не найдена";
				}
			} else {
				if (raw.getContentType() == null) {
					return "Не указан тип контента";
				}
				anthology = data.newItem(data.types.itemType("Anthology"), status, userId);
				data.setProperty(anthology, data.types.property("contentType"), LocaleId.RU_RU,
						String.valueOf(raw.getContentType().ordinal()));
			}
			DtoItemWithRelations share = data.newItem(data.types.itemType("Share"), status, userId);
			data.relate(anthology, data.types.relationship("AnthologyToShare").id, share);
			// the client keeps a share only with its content type (DBAnthologyModelManager.checkItem)
			data.setProperty(share, data.types.property("contentType"), LocaleId.RU_RU, data.value(anthology, "contentType"));
			data.setProperty(share, data.types.property("infohash"), LocaleId.RU_RU, infoHash);
			if (torrentBytes != null) {
				data.setProperty(share, data.types.property("size"), LocaleId.RU_RU,
						String.valueOf(TorrentFactory.load(torrentBytes, false).getTotalSize()));
				data.storeTorrent(share, infoHash, torrentBytes);
			} else {
				data.sharesByInfoHash.put(infoHash, share.getId());
			}
			if (raw.getFields() != null) {
				applyFields(raw.getFields(), basedByAnthology ? null : anthology, share);
			}
			if (!basedByAnthology && raw.getSmallCover() != null && raw.getLargeCover() != null) {
				DtoImageModel orig = raw.getOrigCover() != null ? raw.getOrigCover() : raw.getLargeCover();
				Long[] covers = new Long[] { image(raw.getSmallCover()), image(raw.getLargeCover()), image(orig) };
				data.setProperty(anthology, data.types.property("covers"), LocaleId.RU_RU, ImagesPropertyHelper.addCover(covers));
			} else if (!basedByAnthology && raw.getCopyCoversFromAnthologyId() != null
					&& data.items.containsKey(raw.getCopyCoversFromAnthologyId())) {
				String covers = data.value(data.items.get(raw.getCopyCoversFromAnthologyId()), "covers");
				if (covers != null) {
					data.setProperty(anthology, data.types.property("covers"), LocaleId.RU_RU, covers);
				}
			}
			DtoExternalData answer = externalData(List.of(anthology));
			addImageBytes(answer);
			answer.setAnthologyId(anthology.getId());
			answer.setShareId(share.getId());
			answer.setDownloadInfoId(raw.getDownloadId());
			answer.setTorrentFile(torrentBytes != null ? torrentBytes : data.torrentOf(infoHash));
			log.info("New share {} ({}) of anthology {}", share.getId(), infoHash, anthology.getId());
			return snapshot(answer);
		}
	}

	private void applyFields(List<DtoInfoFiled> fields, DtoItemWithRelations anthology, DtoItemWithRelations share) {
		Long shareType = data.types.itemType("Share");
		java.util.Set<Long> shareProperties = data.types.propertiesOfItemType.getOrDefault(shareType, java.util.Collections.emptySet());
		java.util.Set<Long> anthologyProperties = data.types.propertiesOfItemType.getOrDefault(data.types.itemType("Anthology"),
				java.util.Collections.emptySet());
		long nameType = data.types.property("name");
		for (DtoInfoFiled field : fields) {
			if (field.getId() == null) {
				continue;
			}
			if (field.getValueSet() == null) {
				if (field.getLocale() == null) {
					continue;
				}
				// a property of each item whose type groups hold it (the share never takes the
				// description, as AnthologyProcessor has it, and always the name, which the client reads
				// from the share: ClientAnthologyModel.getAnthologyNameByShareId); one that no group holds
				// goes to the anthology
				List<DtoItemWithRelations> owners = new ArrayList<DtoItemWithRelations>();
				if (anthology != null && (anthologyProperties.contains(field.getId()) || !shareProperties.contains(field.getId()))) {
					owners.add(anthology);
				}
				if ((shareProperties.contains(field.getId()) || field.getId() == nameType) && field.getId() != data.types.property("description")) {
					owners.add(share);
				}
				String[] locales = field.getLocale();
				for (DtoItemWithRelations owner : owners) {
					for (LocaleId locale : LocaleId.values()) {
						if (locale.ordinal() < locales.length && locales[locale.ordinal()] != null && !locales[locale.ordinal()].isEmpty()) {
							data.setProperty(owner, field.getId(), locale, locales[locale.ordinal()]);
						}
					}
				}
			} else {
				TypeSeed.ConstraintRow constraint = data.types.constraints.get(field.getId());
				if (constraint == null || constraint.type == null) {
					continue;
				}
				DtoItemWithRelations from = constraint.type.fromTypeId == shareType ? share : anthology;
				if (from == null || from.getTypeId() != constraint.type.fromTypeId) {
					continue;
				}
				for (DtoItemWithRelations to : new ArrayList<DtoItemWithRelations>(data.items.values())) {
					if (to.getTypeId() == constraint.type.toTypeId && !data.values(to, nameType).isEmpty()
							&& containsAny(field.getValueSet(), data.values(to, nameType))) {
						data.relate(from, constraint.type.id, to);
					}
				}
			}
		}
	}

	private static boolean containsAny(List<String> wanted, List<String> values) {
		for (String value : values) {
			if (wanted.contains(value)) {
				return true;
			}
		}
		return false;
	}

	private Long image(DtoImageModel image) throws java.io.IOException {
		if (image.getImgByte() == null) {
			return image.getCatalogId();
		}
		return data.storeImage(image.getImgByte(), image.getExtension()).getCatalogId();
	}

	/** Keeps both pictures, adds them to the item's screenshots and answers with their ids and hashes. */
	private Object addScreenshots(DtoContentScreenshots request) throws Exception {
		synchronized (data) {
			DtoItemWithRelations item = request.getItemId() == null ? null : data.items.get(request.getItemId());
			if (item == null) {
				return Reply.error("No content " + request.getItemId());
			}
			if (request.getSmallScreenshoot() == null || request.getLargeScreenshoot() == null
					|| request.getSmallScreenshoot().getImgByte() == null || request.getLargeScreenshoot().getImgByte() == null) {
				return Reply.error("Screenshot without image");
			}
			DtoImageModel small = data.storeImage(request.getSmallScreenshoot().getImgByte(), request.getSmallScreenshoot().getExtension());
			DtoImageModel large = data.storeImage(request.getLargeScreenshoot().getImgByte(), request.getLargeScreenshoot().getExtension());
			long screenshotsType = data.types.property("screenshots");
			DtoItemProperty property = data.property(item, screenshotsType);
			String current = property == null ? null : property.getLocales()[LocaleId.RU_RU.ordinal()];
			data.setProperty(item, screenshotsType, LocaleId.RU_RU,
					ImagesPropertyHelper.addScreenshot(current, small.getCatalogId(), large.getCatalogId()));
			request.setSmallScreenshoot(copy(small, request.getSmallScreenshoot()));
			request.setLargeScreenshoot(copy(large, request.getLargeScreenshoot()));
			request.setSmallScreenshootId(small.getCatalogId());
			request.setLargeScreenshootId(large.getCatalogId());
			return request;
		}
	}

	private static DtoImageModel copy(DtoImageModel stored, DtoImageModel sent) {
		DtoImageModel answer = new DtoImageModel();
		answer.setId(stored.getCatalogId());
		answer.setCatalogId(stored.getCatalogId());
		answer.setHexString(stored.getHexString());
		answer.setExtension(stored.getExtension());
		answer.setImgByte(sent.getImgByte());
		answer.setLocalId(sent.getLocalId());
		return answer;
	}

	// ---- streaming ----

	/** A client that seeds the share (the tracker knows who has which infohash), with a session for the stream. */
	private Object streamer(ClientConnection connection, DtoContentStreamerRequest request) {
		String infoHash = request.getInfohash();
		if (infoHash == null && request.getContentId() != null) {
			synchronized (data) {
				DtoItemWithRelations share = data.items.get(request.getContentId());
				infoHash = share == null ? null : data.value(share, "infohash");
			}
		}
		if (infoHash == null) {
			return Reply.error("No share " + request.getContentId());
		}
		CatalogState.PeerEntry chosen = null;
		synchronized (server.state) {
			Map<String, CatalogState.PeerEntry> swarm = server.state.swarms.getOrDefault(infoHash,
					new LinkedHashMap<String, CatalogState.PeerEntry>());
			for (CatalogState.PeerEntry entry : swarm.values()) {
				if (entry.left == 0 && (chosen == null || chosen.owner == connection)) {
					chosen = entry;
				}
			}
		}
		if (chosen == null) {
			return Reply.error("Nobody seeds " + infoHash);
		}
		// The client plays http://<ip>:<port>/?sessionId=<id> (Controller.GetContentStreamer): a server-side
		// streamer. This stand-in serves it on its HTTP port by relaying to the seeder's ClientHttpStreamer,
		// which serves /upnp<virtual>/<shareId>/<1-based file> at the address the seeder reported.
		tv.tz.catalog.content.dto.DtoClientInfo seeder;
		synchronized (server.state) {
			seeder = server.state.clients.get(chosen.owner.clientId);
		}
		String address = seeder != null ? seeder.getIpAddress() : chosen.peer.getIp().getHostAddress();
		long fileId = (request.getFileId() == null ? 0 : request.getFileId()) + 1;
		String sessionId = UUID.randomUUID().toString();
		streams.put(sessionId, "http://" + address + ":" + CLIENT_STREAM_PORT + "/upnp0/0/" + request.getContentId() + "/" + fileId);
		request.setInfohash(infoHash);
		request.setIpAddress(InetAddress.getLoopbackAddress());
		request.setPort(server.httpPort);
		request.setSessionId(sessionId);
		return request;
	}

	/** GET /?sessionId=<id>: relays the request (with its Range) to the seeder's streamer and its answer back. */
	void relayStream(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
		String query = exchange.getRequestURI().getQuery();
		String target = query == null ? null : streams.get(query.substring(query.indexOf('=') + 1));
		if (target == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		java.net.HttpURLConnection seeder = (java.net.HttpURLConnection) new java.net.URL(target).openConnection();
		if (exchange.getRequestHeaders().getFirst("Range") != null) {
			seeder.setRequestProperty("Range", exchange.getRequestHeaders().getFirst("Range"));
		}
		int code = seeder.getResponseCode();
		for (String name : new String[] { "Content-Type", "Accept-Ranges", "Content-Range" }) {
			if (seeder.getHeaderField(name) != null) {
				exchange.getResponseHeaders().set(name, seeder.getHeaderField(name));
			}
		}
		long length = seeder.getContentLengthLong();
		exchange.sendResponseHeaders(code, length == 0 ? -1 : Math.max(length, 0));
		try (java.io.InputStream in = code < 400 ? seeder.getInputStream() : seeder.getErrorStream();
				java.io.OutputStream out = exchange.getResponseBody()) {
			if (in != null) {
				in.transferTo(out);
			}
		}
	}
}
