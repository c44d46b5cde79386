/*
 * Shared base for the Lucene query builders that each turn part of a ContentFilter into a
 * BooleanQuery through createCurrentQuery. Subclasses combine the protected helpers. Text is
 * lowercased, has U+0451 folded to U+0435 and goes through Utils.escape. A field name is matched
 * as a wildcard phrase, an exact numeric range or a term phrase, depending on its type. Every
 * helper lowercases the field name, so index fields are expected in lower case.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.queryparser.ext.ExtendableQueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.TagClassTypeEnum;
import tv.tz.catalog.server.modelstorage.lucene.LuceneConstants;
import tv.tz.util.Utils;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;

public abstract class AbstractLuceneQuery {

	protected static final Logger log = LoggerFactory
			.getLogger(AbstractLuceneQuery.class);
	/**
	 * Analyzer handed in by the owning chain; createWildCardNestedQuery passes it to the query
	 * parser.
	 */
	protected Analyzer analyzer;

	public AbstractLuceneQuery(Analyzer analyzer) {
		super();
		this.analyzer = analyzer;
	}

	public abstract BooleanQuery createCurrentQuery(ContentFilter filter)
			throws ParseException;

	/**
	 * Lowercases, folds U+0451 to U+0435, then escapes, so the folding happens before escaping can
	 * insert anything.
	 */
	protected String replace(String text) {
		return Utils.escape(text.toLowerCase().replaceAll("\u0451", "\u0435"));
	}

	/**
	 * Builds a parsed wildcard query for every word of contentName and adds it to the caller's
	 * orQuery as a SHOULD clause. A ParseException from the parser propagates to the caller.
	 */
	protected void createWildCardNestedQuery(String fieldName,
			String contentName, BooleanQuery orQuery) throws ParseException {
		fieldName = fieldName.toLowerCase();
		QueryParser parser = new ExtendableQueryParser(Version.LUCENE_40,
				fieldName, analyzer);
		// Needed because splitString puts a leading * on every word, which the classic parser
		// otherwise rejects.
		parser.setAllowLeadingWildcard(true);
		// With AND, every wildcard word must match, not just one of them.
		parser.setDefaultOperator(QueryParser.Operator.AND);

		contentName = splitString(contentName);

		Query parse = parser.parse(contentName);
		orQuery.add(new BooleanClause(parse, BooleanClause.Occur.SHOULD));

	}

	/**
	 * Wraps each non-empty space-separated word in asterisks, with a trailing space after each.
	 * Empty pieces come from runs of spaces and are dropped. For example, "  Star  Wars " trims to
	 * "star  wars" and splits into "star", "" and "wars", giving "*star* *wars* " when escaping
	 * leaves those letters unchanged.
	 */
	protected String splitString(String contentName) {
		contentName = replace(contentName.trim().toLowerCase());
		String[] words = contentName.split("\\ ");
		String resultString = "";
		for (String word : words) {
			if (!word.isEmpty()) {
				resultString += "*" + word + "* ";
			}
		}
		return resultString;
	}

	/**
	 * Inclusive range on a long field, wrapped as a single MUST clause so it can be merged as a
	 * required condition.
	 */
	protected BooleanQuery createLongRangeQuery(String fieldName, long begin,
			long end) {
		BooleanQuery booleanQuery = new BooleanQuery();
		NumericRangeQuery<Long> queryDate = NumericRangeQuery
				.newLongRange(fieldName.toLowerCase(), begin, end, true, true);
		booleanQuery.add(queryDate, BooleanClause.Occur.MUST);
		return booleanQuery;

	}

	/**
	 * Same range as createLongRangeQuery, but as a SHOULD clause, for callers that OR several
	 * ranges together.
	 */
	protected Query createShouldLongRangeQuery(String fieldName, long begin,
			long end) {
		BooleanQuery booleanQuery = new BooleanQuery();
		NumericRangeQuery<Long> queryDate = NumericRangeQuery
				.newLongRange(fieldName.toLowerCase(), begin, end, true, true);
		booleanQuery.add(queryDate, BooleanClause.Occur.SHOULD);
		return booleanQuery;

	}

	/**
	 * Inclusive float range, wrapped as a single MUST clause.
	 */
	protected BooleanQuery createFloatRangeQuery(String fieldName, float begin,
			float end) {
		BooleanQuery booleanQuery = new BooleanQuery();
		NumericRangeQuery<Float> queryDate = NumericRangeQuery
				.newFloatRange(fieldName.toLowerCase(), begin, end, true, true);
		booleanQuery.add(queryDate, BooleanClause.Occur.MUST);
		return booleanQuery;

	}

	/**
	 * Chooses the match type from the field and value. A numeric value on a listed long field
	 * becomes an exact long range [v, v], e.g. "2012" gives 2012..2012. A numeric IMDB rating
	 * becomes an exact float range. Anything else becomes a phrase query.
	 */
	protected Query createNestedQuery(String tagName, String tagValue,
			TagClassTypeEnum typeEnum) {
		String fieldName = tagName.toLowerCase();
		String value = tagValue.toLowerCase();
		if (LuceneConstants.longField.contains(fieldName) && Utils.isNumeric(value)) {
			Long valueOf = Long.valueOf(value);
			return createLongRangeQuery(fieldName, valueOf, valueOf);
		}

		if (ItemPropertyTypeEnum.IMDB_RATING.getTypeName().equalsIgnoreCase(fieldName)
				&& Utils.isNumeric(value)) {
			Float valueOf = Float.valueOf(value);
			return createFloatRangeQuery(fieldName, valueOf, valueOf);
		}

		value = replace(value);
		PhraseQuery phraseQuery = new PhraseQuery();
		// For non-STRING tags each word becomes its own term at consecutive positions 0, 1, 2 and
		// so on, so the words must appear adjacent and in order. Skipping empty words keeps the
		// positions gap-free.
		if (TagClassTypeEnum.STRING != typeEnum) {
			int i = 0;
			for (String word : value.toLowerCase().split(" ")) {
				if (!word.isEmpty()) {
					phraseQuery.add(new Term(fieldName, replace(word)), i++);
				}
			}
			return phraseQuery;

		} else {
			// A STRING tag is matched as one whole term, spaces included.
			phraseQuery.add(new Term(fieldName, replace(value)));
			return phraseQuery;
		}

	}

	/**
	 * Same normalisation as replace, but the result is trimmed after escaping and the method is
	 * public.
	 */
	public String processString(String text) {
		text = text.toLowerCase().replace("\u0451", "\u0435");
		text = Utils.escape(text);
		return text.trim();
	}

	/**
	 * Builds the English-locale variant of a field name by appending "_" and the language of
	 * LocaleId.EN_US.
	 */
	protected String getnEngName(String name) {
		return name + "_" + LocaleId.EN_US.getLanguage();
	}

}
