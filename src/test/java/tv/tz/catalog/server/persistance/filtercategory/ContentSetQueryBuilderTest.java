/*
 * Checks that ContentSetQueryBuilder writes a key-to-values map as comma-separated key:value terms
 * with URL-encoded values, and that buidFilterMap parses such a string back into an equal map.
 */
package tv.tz.catalog.server.persistance.filtercategory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ContentSetQueryBuilderTest {

	@Test
	void encodesPairsAndParsesThemBack() {
		Map<String, List<String>> map = new LinkedHashMap<>();
		map.put(ContentSetQueryBuilder.QUERY, Arrays.asList("+favorits:[1 TO 1]", "a,b"));
		String query = ContentSetQueryBuilder.buildQueryString(map).toString();

		// Plus, colon, brackets and the comma inside a value are percent-encoded and the space
		// becomes a plus, so every remaining comma separates terms.
		assertEquals("query:%2Bfavorits%3A%5B1+TO+1%5D,query:a%2Cb", query);
		assertEquals(map, ContentSetQueryBuilder.buidFilterMap(query));
	}

	@Test
	void skipsTermsWithoutColonAndGivesNullForEmptyQuery() {
		// Spaces around values are trimmed, "broken" has no colon and is skipped, and both genre
		// values gather under one key in order.
		Map<String, List<String>> map = ContentSetQueryBuilder.buidFilterMap("genre: drama ,broken,genre:comedy");
		assertEquals(Map.of("genre", Arrays.asList("drama", "comedy")), map);
		assertNull(ContentSetQueryBuilder.buidFilterMap(""));
	}
}
