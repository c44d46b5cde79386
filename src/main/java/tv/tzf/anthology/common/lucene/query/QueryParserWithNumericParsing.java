/*
 * Classic query parser that turns range syntax into numeric range queries instead of text ranges.
 * The average_rating field gets float bounds and every other field gets long bounds.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.Version;

public class QueryParserWithNumericParsing extends QueryParser {
	public QueryParserWithNumericParsing(Version matchVersion, String f,
			Analyzer a) {
		super(matchVersion, f, a);
	}

	@Override
	protected Query getRangeQuery(String field, String part1, String part2,
			boolean inclusiveLeft, boolean inclusiveRight)
			throws ParseException {
		// For example, price:[10 TO 20] becomes a long range 10 to 20 inclusive at both ends, and
		// average_rating:{1.5 TO 4} a float range exclusive at both ends. A null part leaves that
		// side open. A bound that is not a number makes valueOf throw NumberFormatException, which
		// is not a ParseException.
		if (field.equals("average_rating")) {
			return NumericRangeQuery.newFloatRange(field,
					part1 == null ? null : Float.valueOf(part1),
					part2 == null ? null : Float.valueOf(part2),
					inclusiveLeft, inclusiveRight);
		} else {
			return NumericRangeQuery.newLongRange(field,
					part1 == null ? null : Long.valueOf(part1),
					part2 == null ? null : Long.valueOf(part2),
					inclusiveLeft, inclusiveRight);
		}
	}
}
