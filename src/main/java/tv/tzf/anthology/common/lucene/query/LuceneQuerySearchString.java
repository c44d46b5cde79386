/*
 * Turns the filter's free-text search string into a query. A string starting with "id=" is parsed
 * as a query on the "id" field. Any other string is escaped and spread over the fields of the
 * boost map chosen by content type. Each word is parsed per field, the words are all required, and
 * the per-field groups are boosted and joined as alternatives. A null search string returns null.
 */
package tv.tzf.anthology.common.lucene.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MultiTermQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.util.Utils;

public class LuceneQuerySearchString extends LuceneQueryContantName {

	private static final Logger log = LoggerFactory.getLogger(LuceneQuerySearchString.class);

	private static final Version LUCENE40 = Version.LUCENE_40;

	/**
	 * Prefix that switches the search to the id field.
	 */
	private static final String ID_MARKER = "id=";

	public LuceneQuerySearchString(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter filter) throws ParseException {
		String searchQuery = filter.getSearchQuery();
		BooleanQuery booleanQuery = null;
		BooleanQuery orQuery = new BooleanQuery();
		if (searchQuery != null) {
			// The prefix check ignores case, so "ID=5" works. The string must be longer than three
			// characters, so "id=" alone falls through to the text search.
			if (searchQuery.length() > 3 && searchQuery.substring(0, 3).equalsIgnoreCase(ID_MARKER)) {
				String strId = searchQuery.substring(3);
				// The remainder goes through the classic QueryParser with default field "id", so
				// query syntax like "12 OR 15" is honoured. A ParseException here propagates to
				// the caller.
				QueryParser contenIdParser = new QueryParser(LUCENE40, "id", analyzer);
				contenIdParser.setLowercaseExpandedTerms(true);
				Query idQuery = contenIdParser.parse(strId);
				orQuery.add(idQuery, BooleanClause.Occur.MUST);
			} else {
				// Text path: replace runs first, then Utils.escape, before the words are parsed.
				searchQuery = replace(searchQuery);
				searchQuery = Utils.escape(searchQuery);
				createWildCardMultifieldQuery(filter, searchQuery, orQuery);
			}
		}

		// orQuery is empty only when the search string was null, and then null is returned.
		if (!orQuery.clauses().isEmpty()) {
			booleanQuery = new BooleanQuery();
			booleanQuery.add(orQuery, BooleanClause.Occur.MUST);
		}

		return booleanQuery;
	}

	/**
	 * Adds to orQuery one required group of per-field alternatives. Each field's group requires
	 * every word and carries that field's boost.
	 */
	private void createWildCardMultifieldQuery(ContentFilter filter, String searchQuery, BooleanQuery orQuery) {
		Map<String, Float> boostMap = BoostFactory.getBoostsByContentType(filter.getContentType());
		BooleanQuery res = new BooleanQuery();
		for (String fieldName : boostMap.keySet()) {
			// The field name is lowercased before the boost lookup, so a map key containing
			// uppercase finds no boost and that field is skipped.
			fieldName = fieldName.toLowerCase();
			List<Query> spanQueryList = new ArrayList<>();
			// Splits on single spaces only, and the trim-and-empty check drops the gaps left by
			// repeated spaces.
			for (String word : searchQuery.toLowerCase().split("\\ ")) {
				word = word.trim();
				if (!word.isEmpty()) {
					if (word.length() > 2) {
						// Words longer than two characters also match as a prefix, so "matrix"
						// becomes "matrix OR matrix*"; "tv" stays an exact term.
						word = word + " OR " + word + "*";
					}
					QueryParser contenIdParser = new QueryParser(LUCENE40, fieldName, analyzer);
					// Scoring rewrite keeps prefix expansions scored instead of constant-score.
					contenIdParser.setMultiTermRewriteMethod(MultiTermQuery.SCORING_BOOLEAN_QUERY_REWRITE);
					try {
						spanQueryList.add(contenIdParser.parse(word));
					} catch (ParseException e) {
						log.debug("exception on search in lucene", e);
						log.warn("exception on search in lucene {}:{}", searchQuery, e.getMessage());
					}
				}
			}
			Float boostValue = boostMap.get(fieldName);
			if (boostValue != null) {
				BooleanQuery b = new BooleanQuery();
				for (Query s : spanQueryList) {
					b.add(new BooleanClause(s, BooleanClause.Occur.MUST));
				}
				// The boost weights this field's group against the other fields; a match on any
				// one field is enough.
				b.setBoost(boostValue);
				res.add(new BooleanClause(b, BooleanClause.Occur.SHOULD));
			}
		}
		orQuery.add(res, BooleanClause.Occur.MUST);
	}
}
