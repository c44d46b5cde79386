/*
 * Builds a mandatory numeric range clause on the adding_time field that starts at the filter's
 * publishing start date, or returns null when the filter sets no such date.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;

import tv.tz.catalog.content.model.ContentFilter;

public class LuceneQuerySubscriptionTime extends AbstractLuceneQuery {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final Long DAY = 86400000L;

    public LuceneQuerySubscriptionTime(Analyzer analyzer) {
        super(analyzer);
    }

    @Override
    public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
        Long date = contentFilter.getDatePublishingBegin();
        BooleanQuery booleanQuery = null;
        if (date!= null) {
            booleanQuery = new BooleanQuery();
            // The upper bound is the current clock plus one day. A start of 1,000 with the clock
            // at 5,000 gives the range 1,000 to 86,405,000, so items timestamped up to a day ahead
            // of the clock still fall inside.
            booleanQuery.add(
                    createLongRangeQuery(
                            "adding_time", date,
                            System.currentTimeMillis() + DAY),
                    BooleanClause.Occur.MUST
            );
        }
        return booleanQuery;
    }

}
