/*
 * Builds Lucene search input in two forms: query-syntax strings whose field names get a locale
 * suffix, and Query objects added to a caller's BooleanQuery from a map of filter keys to values.
 * The string builders share prepareFieldName, so every field they emit is escaped, suffixed and
 * lower-cased the same way. filtersToQuery picks one branch per key using fixed key names and
 * isRange, and each key it handles adds one required clause.
 */
package tv.tzf.anthology.common.lucene;

import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.Version;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.server.persistance.filtercategory.ContentSetQueryBuilder;
import tv.tz.util.Utils;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.lucene.query.QueryParserWithNumericParsing;

public class LuceneHelper {
	
	/**
	 * Milliseconds in one day, used to place and size the add_x_days_ago window.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	
	private static final StandardAnalyzer standardAnalyzer = new StandardAnalyzer(Version.LUCENE_40);

	/**
	 * Both bounds go in inclusive square brackets; the Number overloads only turn bounds into
	 * strings and delegate here.
	 */
	public static String createIntervalQuery(String fieldName, LocaleId localeId, String startInterval, String endInterval) {
		fieldName = prepareFieldName(fieldName, localeId);
		// The field name and a colon go in front of the bracket. For example, year with the default
		// locale and bounds 1990 and 2000 gives "year:[1990 TO 2000]".
		return fieldName + ":" + createIntervalQuery(startInterval, endInterval);
	}

	public static String createIntervalQuery(String fieldName, LocaleId localeId, Number startInterval, Number endInterval) {
		return createIntervalQuery(fieldName, localeId, startInterval.toString(), endInterval.toString());
	}

	public static String createIntervalQuery(Number startInterval, Number endInterval) {
		return createIntervalQuery(startInterval.toString(), endInterval.toString());
	}

	public static String createIntervalQuery(String startInterval, String endInterval) {
		return new StringBuilder("[").append(startInterval).append(" TO ").append(endInterval).append("]").toString();
	}

	/**
	 * The trailing space lets several results be concatenated into one query string.
	 */
	public static String createPhraseQuery(String fieldName, LocaleId localeId, String value) {
		fieldName = prepareFieldName(fieldName, localeId);

		return fieldName + ":" + "\"" + value.toLowerCase() + "\" ";
	}
	
	/**
	 * Requires each non-empty word of the escaped, lower-cased value as a prefix match; the first
	 * word opens the parenthesis and later ones are joined with AND, so words w1 and w2 give "(
	 * +f:w1* AND  +f:w2*)".
	 */
	public static String createWildCardQuery(String fieldName, LocaleId localeId, String value) {
		fieldName = prepareFieldName(fieldName, localeId);
		String res = "";
		String[] preparedSplit = Utils.escape(value.toLowerCase()).split(" ");
		for (String word : preparedSplit) {
			word = word.trim();
			if (!word.isEmpty()) {
				if (!res.isEmpty()) {
					res+= " AND ";
				}
				else {
					res+="(";
				}
					res += " +" + fieldName + ":" + word + "*";
			}
		}
		res+=")";
		return res;
		
	}

	/**
	 * Spaces are backslash-escaped so the parser keeps the name as one token, and the language
	 * suffix is added unless the locale's ordinal equals DEFAULT_LOCALE; the suffix is lower-cased
	 * along with the name.
	 */
	public static String prepareFieldName(String fieldName, LocaleId localeId) {
		fieldName = fieldName.replace(" ", "\\ ");
		if (LocaleId.DEFAULT_LOCALE != localeId.ordinal()) {
			fieldName += "_" + localeId.getLanguage();
		}
		return fieldName.toLowerCase();
	}

	/**
	 * Every key except firstNDownloads adds one MUST clause, so all keys must match, while several
	 * values of one key are SHOULD alternatives.
	 */
	public static void filtersToQuery(final BooleanQuery booleanQuery, final Map<String, List<String/*value*/>> filtersMap) throws ParseException {
		for (String key : filtersMap.keySet()) {
			BooleanQuery orQuery = new BooleanQuery();
			
			if ("firstNDownloads".equals(key)) {
				continue;
			}
			
			List<String> listQuery = filtersMap.get(key);
			
			// This is checked before isRange. The window ends at Utils.getStartOfDay of now plus
			// one day and reaches back xDays days: for 7 it spans 604,800,000 ms of adding_time,
			// both ends inclusive.
			if (key.equalsIgnoreCase("add_x_days_ago")) {
				long time = Utils.getStartOfDay(System.currentTimeMillis() + DAY);
				Long xDays = Long.valueOf(listQuery.get(0));
				Long to = time;
				Long from = to - xDays * DAY;
				NumericRangeQuery<Long> longRange = NumericRangeQuery.newLongRange("adding_time", from, to, true, true);
				orQuery.add(longRange, BooleanClause.Occur.SHOULD);
				booleanQuery.add(orQuery, BooleanClause.Occur.MUST);
				continue;
			}
			
			// The first value is the lower bound and must be present; without a second value the
			// range is a single point, so "2010" alone matches only 2010.
			if (isRange(key)) {
				Float from = Float.valueOf(listQuery.get(0));
				
				String stringTo = null;
				Float to = null;
				if (listQuery.size() > 1) {
					stringTo = listQuery.get(1);
				}
				if (stringTo != null) {
					to = Float.valueOf(stringTo);
				} else {
					to = from;
				}
				// Rating keys keep float precision; the other range keys are truncated to long, so
				// "3.7" becomes 3.
				if (key.equalsIgnoreCase("average_rating") || 
						key.equalsIgnoreCase(ItemPropertyTypeEnum.IMDB_RATING.getTypeName())) {
					NumericRangeQuery<Float> floatRange = NumericRangeQuery.newFloatRange(key, from, to, true, true);
					orQuery.add(floatRange, BooleanClause.Occur.SHOULD);
				} else {
					NumericRangeQuery<Long> longRange = NumericRangeQuery.newLongRange(key, from.longValue(), to.longValue(), true, true);
					orQuery.add(longRange, BooleanClause.Occur.SHOULD);
				}
				
				booleanQuery.add(orQuery, BooleanClause.Occur.MUST);
				continue;
			}
			
			// Only the first value is parsed, with "text" as the default field.
			if (key.equalsIgnoreCase("text") && !listQuery.isEmpty()) {
				QueryParser parser = new QueryParser(Version.LUCENE_40, key, standardAnalyzer);
				parser.setLowercaseExpandedTerms(true);
				Query parsedResult = parser.parse(listQuery.get(0));
				orQuery.add(parsedResult, BooleanClause.Occur.SHOULD);
				booleanQuery.add(orQuery, BooleanClause.Occur.MUST);
				continue;
			}
			
			// full query string, parsed with numeric field support and no default field
			if (key.trim().equalsIgnoreCase(ContentSetQueryBuilder.QUERY) && !listQuery.isEmpty()) {
				// The parsed query is added directly as MUST rather than wrapped in orQuery, and
				// values after the first are ignored.
				QueryParser parser = new QueryParserWithNumericParsing(Version.LUCENE_40, "", standardAnalyzer);
				parser.setLowercaseExpandedTerms(true);
				Query parsedResult = parser.parse(listQuery.get(0));
				booleanQuery.add(parsedResult, BooleanClause.Occur.MUST);
				continue;
			}
			
			// The value is lower-cased but not analysed, so it must equal an indexed term exactly.
			for (String words : listQuery) {
				PhraseQuery phraseQuery = new PhraseQuery();
				phraseQuery.add(new Term(key.toLowerCase().trim(), words.toLowerCase()));
				orQuery.add(phraseQuery, BooleanClause.Occur.SHOULD);
			}
			booleanQuery.add(orQuery, BooleanClause.Occur.MUST);			
		}
	}
	
	
	/**
	 * Trimming runs last, after the ё-to-е replacement and escaping.
	 */
	public static String prepareValue(String value) {
		value = value.toLowerCase().replace("ё", "е");
		value = Utils.escape(value);
		return value.trim();
	}
	
	/**
	 * Keys, matched case-insensitively, whose values filtersToQuery reads as numeric bounds.
	 */
	private static boolean isRange(String key) {
		if (key.equalsIgnoreCase("adding_time")) {
			return true;
		}
		if (key.equalsIgnoreCase("average_rating")) {
			return true;
		}
		if (key.equalsIgnoreCase(ItemPropertyTypeEnum.IMDB_RATING.getTypeName())) {
			return true;
		}
		if (key.equalsIgnoreCase("downloads")) {
			return true;
		}
		if (key.equalsIgnoreCase(ItemPropertyTypeEnum.YEAR.getTypeName())) {
			return true;
		}
		if (key.equalsIgnoreCase(ItemPropertyTypeEnum.SEASON_YEAR.getTypeName())) {
			return true;
		}
		if (key.equalsIgnoreCase("anthology_status")) {
			return true;
		}
		if (key.equalsIgnoreCase("vote_count")) {
			return true;
		}
		return false;
	}

}
