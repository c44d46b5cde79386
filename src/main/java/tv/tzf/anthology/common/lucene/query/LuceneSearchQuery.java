/*
 * Parses the filter's raw Lucene search string into a single mandatory clause, or returns null
 * when the string is null or empty.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.Version;

import tv.tz.catalog.content.model.ContentFilter;

public class LuceneSearchQuery extends AbstractLuceneQuery {

    public LuceneSearchQuery(Analyzer analyzer) {
        super(analyzer);
    }

    @Override
    public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
        String searchQuery = contentFilter.getLuceneSearchQuery();
        if (searchQuery != null && !searchQuery.isEmpty()) {
            BooleanQuery booleanQuery = new BooleanQuery();
            // The parser gets an empty default field and a KeywordAnalyzer rather than the
            // injected analyzer, so each term's text is kept whole. Range syntax such as [1 TO 5]
            // goes through the numeric override and becomes a numeric range.
            QueryParser parser = new QueryParserWithNumericParsing(Version.LUCENE_40, "", new KeywordAnalyzer());
            // Leading wildcards let patterns like *term parse instead of being rejected.
            // Lowercasing applies to wildcard and prefix terms the parser expands.
            parser.setAllowLeadingWildcard(true);
            parser.setLowercaseExpandedTerms(true);
            // A malformed string throws ParseException straight to the caller; nothing is caught
            // here.
            Query parse = parser.parse(searchQuery);
            booleanQuery.add(parse,
                    BooleanClause.Occur.MUST);
            return booleanQuery;
        } else {
            return null;
        }
    }
}
