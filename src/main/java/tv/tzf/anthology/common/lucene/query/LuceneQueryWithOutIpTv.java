/*
 * Always builds a query that excludes IPTV content, and the filter argument is never read. An
 * inner query matches every document and then removes those whose numeric content_type equals the
 * IPTV constant's ordinal. That inner query is the result's single mandatory clause.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.util.Version;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentTypeEnum;

public class LuceneQueryWithOutIpTv extends AbstractLuceneQuery {

    public LuceneQueryWithOutIpTv(Analyzer analyzer) {
        super(analyzer);
    }

    @Override
    public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
        BooleanQuery booleanQuery = new BooleanQuery();
        BooleanQuery tmp = new BooleanQuery();
        // No default field is needed because the match-all syntax *:* names no field.
        QueryParser queryParser = new QueryParser(Version.LUCENE_40, null, analyzer);
        // In Lucene a boolean query holding only MUST_NOT matches nothing, so the match-all clause
        // gives the exclusion a set of documents to subtract from.
        tmp.add(queryParser.parse("*:*"), BooleanClause.Occur.MUST);
        // Both bounds are the IPTV ordinal and both are inclusive, which makes this an exact
        // numeric match. Reordering ContentTypeEnum changes the ordinal and so changes which
        // stored value is excluded.
        NumericRangeQuery<Long> contentTypeIpTv = NumericRangeQuery.newLongRange(
                "content_type", (long) ContentTypeEnum.IPTV.ordinal(), (long) ContentTypeEnum.IPTV.ordinal(), true, true);
        tmp.add(contentTypeIpTv, BooleanClause.Occur.MUST_NOT);
        booleanQuery.add(tmp, BooleanClause.Occur.MUST);
        return booleanQuery;
    }
}
