/*
 * Filters content on the numeric cache field by cache group. With notExistingOnCache off, every
 * listed group is required; with it on, every listed group is excluded from a match-all base.
 * Returns null when the filter lists no groups.
 */
package tv.tzf.anthology.common.lucene.query;

import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.Version;

import tv.tz.catalog.content.model.ContentFilter;

public class LuceneQueryCacheGroup extends AbstractLuceneQuery {

	public LuceneQueryCacheGroup(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
		List<Long> cacheGroups = contentFilter.getCacheGroupsForDate();
		boolean notExistingOnCache = contentFilter.isNotExistingOnCache();
		BooleanQuery booleanQuery = null;
		if (cacheGroups != null && !cacheGroups.isEmpty()) {
			BooleanQuery tmp = new BooleanQuery();
			BooleanClause.Occur occur = null;

			// A BooleanQuery made only of MUST_NOT clauses matches nothing, so the excluding
			// branch first adds a required *:* to subtract the groups from.
			if (notExistingOnCache) {				
				occur = BooleanClause.Occur.MUST_NOT;
				// все документы, кроме входящих в перечисленные группы
				QueryParser queryParser = new QueryParser(Version.LUCENE_40, null, analyzer);
				queryParser.setLowercaseExpandedTerms(true);
				Query query = queryParser.parse("*:*");
				tmp.add(query, BooleanClause.Occur.MUST);
			} else {
				// Each group becomes a MUST clause, so a document needs all of them: groups [3, 7]
				// require both cache 3 and cache 7.
				occur = BooleanClause.Occur.MUST;
			}

			for (Long groupId : cacheGroups) {
				// Each group id becomes the single-value range [id, id] on the cache field.
				tmp.add(createLongRangeQuery("cache", groupId, groupId), occur);
			}

			booleanQuery = new BooleanQuery();
			// The combined clauses are added as one required block.
			booleanQuery.add(tmp, BooleanClause.Occur.MUST);
		}
		return booleanQuery;
	}

}
