/*
 * Checks offline catalog search, in two tests that share one pattern. Each test stores genres,
 * anthologies and shares through the sync manager in a first context, stops it, and then restarts
 * on the same database with the ids of the downloaded shares. Because only downloaded anthologies
 * are indexed on start, stored content without a download never shows up in a search. The first
 * test searches by content type and text and reads the genre facet counts. The second feeds those
 * counts into a CatalogModel and reads the labels that CategoryTree renders.
 */
package tv.tz.client.anthology;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import tv.tz.catalog.content.model.AnthologyCategoryTypeEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.ClientContentFilter;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.model.catalog.CatalogModelType;
import tv.tz.client.search.ClientSearchService;
import tv.tz.client.view.catalog.CategoryTree;
import tv.tz.client.view.catalog.CategoryTreeStateModel;
import tv.tzf.anthology.IAnthologySyncManager;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;

/**
 * Jobs 9 and 10: the catalog of downloaded anthologies is indexed and searched with a content
 * type, a search string and facet counters, as OfflineCatalogController.updateModel does.
 */
class CatalogSearchTest {

	@Test
	void searchFiltersByTypeAndTextAndCountsFacets() throws Exception {
		AnnotationConfigApplicationContext ctx = AnthologyTestContext.start("search", List.of());
		Item action;
		Item matrix;
		Item soundtrack;
		List<Item> shares = new ArrayList<>();
		try {
			AnthologyCommandPack pack = new AnthologyCommandPack(1L);
			action = genre(pack, ItemTypeEnum.MOVIE_GENRE, "Action");
			Item crime = genre(pack, ItemTypeEnum.MOVIE_GENRE, "Crime");
			// Three stored titles contain "matrix": matrix (movie, downloaded), soundtrack (music,
			// downloaded) and the anthology added two lines down, which is a movie with no
			// download and so is never indexed.
			matrix = anthology(pack, ContentTypeEnum.MOVIES, "The Matrix", action, shares);
			anthology(pack, ContentTypeEnum.MOVIES, "Heat", crime, shares);
			soundtrack = anthology(pack, ContentTypeEnum.MUSIC, "Matrix Soundtrack", null, shares);
			anthology(pack, ContentTypeEnum.MOVIES, "Matrix Reloaded", action, null);
			ctx.getBean(IAnthologySyncManager.class).processCommandPack(pack);
		} finally {
			AnthologyTestContext.stop(ctx);
		}

		// next start: only the anthologies with a download get into the index
		ctx = AnthologyTestContext.start("search", ids(shares));
		try {
			ClientSearchService search = ctx.getBean(ClientSearchService.class);
			Map<Long, Long> facets = new HashMap<>();
			List<Long> movies = search.getContentId(filter(ctx, ContentTypeEnum.MOVIES, "matrix"), facets);
			// Only matrix is returned: the undownloaded movie is not in the index and soundtrack
			// has the other content type.
			assertEquals(List.of(matrix.getId()), movies);
			// The facets map genre ids to hit counts; Crime is absent because its only anthology
			// does not match the text.
			assertEquals(Map.of(action.getId(), 1L), facets);

			// A separate map is passed here, since these facet counts are not checked.
			List<Long> music = search.getContentId(filter(ctx, ContentTypeEnum.MUSIC, "matrix"), new HashMap<>());
			assertEquals(List.of(soundtrack.getId()), music);
		} finally {
			AnthologyTestContext.stop(ctx);
		}
	}

	/** Job 9: the category tree of the offline collection shows the counts of a search there. */
	@Test
	void categoryTreeShowsTheOfflineSearchCounts() throws Exception {
		AnnotationConfigApplicationContext ctx = AnthologyTestContext.start("tree", List.of());
		List<Item> shares = new ArrayList<>();
		try {
			AnthologyCommandPack pack = new AnthologyCommandPack(1L);
			Item action = genre(pack, ItemTypeEnum.MOVIE_GENRE, "Action");
			anthology(pack, ContentTypeEnum.MOVIES, "The Matrix", action, shares);
			anthology(pack, ContentTypeEnum.MOVIES, "Heat", null, shares);
			ctx.getBean(IAnthologySyncManager.class).processCommandPack(pack);
			// the categories name the genre by its id, given when the genre is stored
			pack = new AnthologyCommandPack(1L);
			category(pack, "All", AnthologyCategoryTypeEnum.FOLDER, null);
			category(pack, "Action films", AnthologyCategoryTypeEnum.GENRE, action);
			ctx.getBean(IAnthologySyncManager.class).processCommandPack(pack);
		} finally {
			AnthologyTestContext.stop(ctx);
		}
		// The extra beans join CLIENT_BEANS in the same context, so CatalogModel and CategoryTree
		// see the restarted index.
		ctx = AnthologyTestContext.start("tree", ids(shares), CatalogModel.class, CategoryTree.class,
				CategoryTreeStateModel.class);
		try {
			CatalogModel model = ctx.getBean(CatalogModel.class);
			model.init(CatalogModelType.COLLECTION);
			Map<Long, Long> facets = new HashMap<>();
			// The search uses the model's own content filter, so clearing its query below affects
			// the same filter the tree reads.
			ctx.getBean(ClientSearchService.class).getContentId(search(model.getContentFilter(), ContentTypeEnum.MOVIES, "matrix"), facets);
			model.setContentCountByCategory(facets);
			CategoryTree tree = ctx.getBean(CategoryTree.class);
			// Only matrix matches "matrix", so both the folder and the Action genre category show
			// 1.
			assertEquals(Set.of("All (1)", "Action films (1)"), texts(tree, model));

			// without a search the offline view hands over an empty map: no counts then
			model.getContentFilter().setSearchQuery(null, false);
			model.setContentCountByCategory(new HashMap<>());
			assertEquals(Set.of("All", "Action films"), texts(tree, model));
		} finally {
			AnthologyTestContext.stop(ctx);
		}
	}

	/**
	 * Collects the ids as they stand now, so it must be called after the pack holding the items
	 * has been processed.
	 */
	private static List<Long> ids(List<Item> items) {
		List<Long> ids = new ArrayList<>();
		for (Item item : items) {
			ids.add(item.getId());
		}
		return ids;
	}

	/** The categories' texts (categories of one weight come in no fixed order). */
	private static Set<String> texts(CategoryTree tree, CatalogModel model) {
		// The tree is rebuilt from the model on each call, so the labels reflect the counts set
		// just before.
		tree.init(model);
		Set<String> texts = new HashSet<>();
		for (Component button : tree.getComponents()) {
			if (button instanceof AbstractButton) {
				texts.add(((AbstractButton) button).getText());
			}
		}
		return texts;
	}

	/**
	 * Every category is stored with the MOVIES content type, and the genre id is stored as a
	 * string only when a genre is given.
	 */
	private static Item category(AnthologyCommandPack pack, String name, AnthologyCategoryTypeEnum type, Item genre) {
		Item category = new Item(ItemTypeEnum.CATEGORY_TYPE.getType());
		category.addProperty(new ItemProperty(category, ItemPropertyTypeEnum.NAME.getId(), name));
		category.addProperty(new ItemProperty(category, ItemPropertyTypeEnum.CONTENT_TYPE.getId(),
				String.valueOf(ContentTypeEnum.MOVIES.ordinal())));
		category.addProperty(new ItemProperty(category, ItemPropertyTypeEnum.CATEGOTY_TYPE.getId(), type.strOrdinal()));
		category.addProperty(new ItemProperty(category, ItemPropertyTypeEnum.CATEGORY_AVAILABLE_TYPE.getId(), "0"));
		if (genre != null) {
			category.addProperty(new ItemProperty(category, ItemPropertyTypeEnum.CATEGORY_GENRE_ID.getId(),
					String.valueOf(genre.getId())));
		}
		pack.addItem(category);
		return category;
	}

	private static ClientContentFilter filter(AnnotationConfigApplicationContext ctx, ContentTypeEnum type, String text) {
		return search(ctx.getBean(ClientContentFilter.class), type, text);
	}

	private static ClientContentFilter search(ClientContentFilter filter, ContentTypeEnum type, String text) {
		filter.setContentType(type, false);
		filter.setSearchQuery(text, false);
		// Threshold and limit at Integer.MAX_VALUE keep the search from cutting off any results.
		filter.setThreshold(Integer.MAX_VALUE);
		filter.setLimit(Integer.MAX_VALUE);
		return filter;
	}

	private static Item genre(AnthologyCommandPack pack, ItemTypeEnum type, String name) {
		Item genre = new Item(type.getType());
		genre.addProperty(new ItemProperty(genre, ItemPropertyTypeEnum.NAME.getId(), name));
		pack.addItem(genre);
		return genre;
	}

	/** An anthology with one share; the share goes to downloads, unless that is null. */
	private static Item anthology(AnthologyCommandPack pack, ContentTypeEnum type, String name, Item genre,
			List<Item> downloads) {
		Item anthology = new Item(ItemTypeEnum.ANTHOLOGY.getType());
		anthology.addProperty(new ItemProperty(anthology, ItemPropertyTypeEnum.NAME.getId(), name));
		anthology.addProperty(new ItemProperty(anthology, ItemPropertyTypeEnum.CONTENT_TYPE.getId(),
				String.valueOf(type.ordinal())));
		Item share = new Item(ItemTypeEnum.SHARE.getType());
		share.addProperty(new ItemProperty(share, ItemPropertyTypeEnum.NAME.getId(), name));
		share.addProperty(new ItemProperty(share, ItemPropertyTypeEnum.CONTENT_TYPE.getId(),
				String.valueOf(type.ordinal())));
		pack.addItem(anthology);
		pack.addItem(share);
		pack.addRelationship(new Relationship(RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getId(), anthology, share));
		if (genre != null) {
			// The genre relationship type depends on the content type through getGenre, and it is
			// looked up only when a genre is given.
			pack.addRelationship(new Relationship(RelationshipTypeEnum.getGenre(type).getId(), anthology, genre));
		}
		if (downloads != null) {
			downloads.add(share);
		}
		return anthology;
	}
}
