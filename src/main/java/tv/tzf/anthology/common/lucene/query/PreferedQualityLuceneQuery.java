/*
 * Turns the filter's map of field name to accepted values into an AND of ORs: every field with at
 * least one usable value must match, and within a field any one value suffices. Each value becomes
 * a single-term phrase query on the lowercased field name, with its text passed through
 * processString first. A null or empty map gives null, while a map whose value sets hold only
 * nulls gives an empty boolean query.
 */
package tv.tzf.anthology.common.lucene.query;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;

import tv.tz.catalog.content.model.ContentFilter;

public class PreferedQualityLuceneQuery extends AbstractLuceneQuery {

    public PreferedQualityLuceneQuery(Analyzer analyzer) {
        super(analyzer);
    }

    @Override
    public BooleanQuery createCurrentQuery(ContentFilter filter) throws ParseException {
        Map<String, Set<String>> preferedQuality = filter.getPreferedQuality();
        BooleanQuery booleanQuery = null;
        if (preferedQuality != null && !preferedQuality.isEmpty()) {
            booleanQuery = new BooleanQuery();
            Set<Entry<String, Set<String>>> quality = preferedQuality.entrySet();

            for (Entry<String, Set<String>> entry : quality) {
                // Each map entry gets its own group, so values for one field are ORed and
                // different fields are ANDed. For example {Quality: [hd, sd]} requires the quality
                // field to hold either processed value.
                BooleanQuery subBulean = new BooleanQuery();
                String key = entry.getKey();
                Set<String> value = entry.getValue();
                for (String string : value) {
                    // Null entries in a value set are skipped rather than turned into terms.
                    if(string == null){
                        continue;
                    }
                    PhraseQuery phraseQuery =
                            new PhraseQuery();
                    phraseQuery.add(new Term(key.toLowerCase(), processString(string)));
                    subBulean.add(phraseQuery, BooleanClause.Occur.SHOULD);
                }
                // A group emptied by nulls is left out, because an empty boolean query as a MUST
                // clause would match no documents.
                if (subBulean.getClauses().length > 0) {
                    booleanQuery.add(subBulean, BooleanClause.Occur.MUST);
                }
            }
            return booleanQuery;

        }
        return booleanQuery;
    }


}
