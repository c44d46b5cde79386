/*
 * Query chain for administrative listings that filters on author, approver, name, content type,
 * status, ID, content set, info hash, creation, adding, entry-change times and cache group. Each
 * builder gets the shared lowercase-whitespace analyzer. The builders are added to the chain in a
 * fixed order. The combined query has one MUST clause per builder that produced a clause. Unlike
 * the base class, buildQuery never returns null: an empty filter yields a match-all query.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.util.Version;

import tv.tz.catalog.content.model.ContentFilter;

public class AdminQueryChain extends AbstractQueryChain {

	public AdminQueryChain(ContentFilter contentFilter) {
		super(contentFilter);

	}

	/**
	 * The addNextQuery order sets the clause order in the final query; the construction order
	 * above differs and has no effect.
	 */
	@Override
	protected void createChain() {
		AbstractLuceneQuery luceneQueryAuthor = new LuceneQueryAuthor(analyzer);
		AbstractLuceneQuery luceneQueryApprovedBy = new LuceneQueryApprovedBy(
				analyzer);
		AbstractLuceneQuery luceneQueryContantName = new LuceneQueryContantName(
				analyzer);
		AbstractLuceneQuery luceneQueryContentType = new LuceneQueryContentType(
				analyzer);
		AbstractLuceneQuery luceneQueryContentStatus = new LuceneQueryContentStatus(
				analyzer);
		AbstractLuceneQuery luceneQueryContentId = new LuceneQueryContentId(
				analyzer);

		AbstractLuceneQuery luceneQueryContentSet = new LuceneQueryContentSet(
				analyzer);

		AbstractLuceneQuery luceneQueryInfoHash = new LuceneQueryInfoHash(
				analyzer);

		AbstractLuceneQuery luceneQueryCreationTime = new LuceneQueryCreationTime(
				analyzer);

		AbstractLuceneQuery luceneQueryAddingTim = new LuceneQueryAddingTime(analyzer);

		AbstractLuceneQuery luceneQueryEntryChangedTime = new LuceneQueryEntryChangedTime(
				analyzer);

		AbstractLuceneQuery luceneQueryCacheGroupTime = new LuceneQueryCacheGroup(analyzer);

		addNextQuery(luceneQueryAuthor);
		addNextQuery(luceneQueryContantName);
		addNextQuery(luceneQueryApprovedBy);
		addNextQuery(luceneQueryContentType);
		addNextQuery(luceneQueryContentStatus);
		addNextQuery(luceneQueryContentId);

		addNextQuery(luceneQueryContentSet);
		addNextQuery(luceneQueryInfoHash);

		addNextQuery(luceneQueryCreationTime);
		addNextQuery(luceneQueryAddingTim);
		addNextQuery(luceneQueryEntryChangedTime);
		addNextQuery(luceneQueryCacheGroupTime);
	}

	@Override
	public BooleanQuery buildQuery() throws ParseException {
		BooleanQuery makeQuery = super.buildQuery();
		if (makeQuery == null) {
			makeQuery = new BooleanQuery();
			QueryParser queryParser = new QueryParser(Version.LUCENE_40, null,
					analyzer);
			makeQuery.add(queryParser.parse("*:*"), BooleanClause.Occur.SHOULD);
		}
		return makeQuery;
	}

}
