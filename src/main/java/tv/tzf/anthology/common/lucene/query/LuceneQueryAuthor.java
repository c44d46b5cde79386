/*
 * Builds a case-insensitive prefix query on the item-creator field from the filter's author. It
 * escapes the value, trims it and appends a wildcard, and returns null when the author is null,
 * empty or only whitespace.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.util.Version;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;

public class LuceneQueryAuthor extends AbstractLuceneQuery {

	/**
	 * The field name is the creator property type's name in lowercase, so it follows whatever name
	 * that enum holds.
	 */
	private static final String FIELD_NAME = ItemPropertyTypeEnum.ITEM_CREATOR.getType().getName().toLowerCase();

	public LuceneQueryAuthor(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter filter) throws ParseException {
		String author = filter.getAuthor();

		BooleanQuery booleanQuery = null;
		if (author != null && !author.isEmpty()) {
			booleanQuery = new BooleanQuery();
			// QueryParser для поиска по полю и значению
			QueryParser authorParser = new QueryParser(Version.LUCENE_40, FIELD_NAME, analyzer);
			authorParser.setLowercaseExpandedTerms(true);
			/* QueryParser.escape экранирует спец-символы, * добавляется для поиска по началу значения поля */
			String escapeAuthor = QueryParser.escape(author).trim();
			// An author made only of spaces is empty at this point and produces no query.
			if(escapeAuthor.isEmpty()){
				return null;
			}
			escapeAuthor = escapeAuthor + "*";
			// Wildcard terms skip analysis, so the string is lowercased here: " Smith " is trimmed
			// to "Smith", becomes "Smith*" and is parsed as "smith*".
			booleanQuery.add(authorParser.parse(escapeAuthor.toLowerCase()),BooleanClause.Occur.MUST);
		}
		return booleanQuery;
	}

}
