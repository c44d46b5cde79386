/*
 * Checks that LuceneQueryBuilder renders must, must-not and should terms and nested clauses in
 * classic query-parser syntax. It also checks that a builder holding only empty clauses still
 * counts as empty.
 */
package tv.tzf.anthology.common.lucene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.util.Version;
import org.junit.jupiter.api.Test;

class LuceneQueryBuilderTest {

	@Test
	void rendersNestedClausesAsAClassicQuery() throws Exception {
		LuceneQueryBuilder builder = new LuceneQueryBuilder();
		assertTrue(builder.isEmpty());
		builder.addMustQuery("type", "17");
		builder.addMustNotQuery("status", "0");
		LuceneQueryBuilder genres = builder.addMustClause();
		genres.addShouldQuery("genre", "1");
		genres.addShouldQuery("genre", "2");
		builder.addMustNotClause().addShouldQuery("country", "3");
		assertFalse(builder.isEmpty());

		String query = builder.build();
		// Every nested clause is wrapped in parentheses, even one with a single term, as in
		// -(country:3).
		assertEquals("+type:17 -status:0 +(genre:1 genre:2) -(country:3)", query);
		BooleanQuery parsed = (BooleanQuery) new QueryParser(Version.LUCENE_40, "name", new WhitespaceAnalyzer(Version.LUCENE_40)).parse(query);
		// The classic parser accepts the built text, and its toString drops the parentheses around
		// the one-term prohibited group while keeping +(genre:1 genre:2).
		assertEquals("+type:17 -status:0 +(genre:1 genre:2) -country:3", parsed.toString());
	}

	@Test
	void clauseWithoutTermsIsEmpty() {
		LuceneQueryBuilder builder = new LuceneQueryBuilder();
		builder.addMustClause().addShouldClause();
		assertTrue(builder.isEmpty());
		// isEmpty looks for terms, not clauses, yet build still writes the empty groups: an empty
		// should clause inside an empty must clause gives +(()).
		assertEquals("+(())", builder.build());
	}
}
