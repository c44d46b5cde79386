/*
 * Builds a phrase query on the creator field from the author text. Words are split on single
 * spaces, lowercased, passed through the inherited replace and placed at consecutive positions.
 * Returns null when no author is set.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;

/**
 * Поиск по автору (Персоне):
 * фразовый запрос по полю создателя контента
 *
 */
public class LuceneQueryContentAuthor extends AbstractLuceneQuery {

	private static final String FIELD_NAME = ItemPropertyTypeEnum.ITEM_CREATOR.getType().getName().toLowerCase();

	public LuceneQueryContentAuthor(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {

		String author = contentFilter.getAuthor();
		BooleanQuery booleanQuery = null;
		if (author != null) {

			try {
				booleanQuery = new BooleanQuery();

				PhraseQuery phraseQuery = new PhraseQuery();
				// Splitting on one space turns repeated spaces into empty strings, and these are
				// skipped: "john  smith" gives john at position 0 and smith at position 1.
				String[] split = author.toLowerCase().split(" ");

				int i = 0;

				for (String word : split) {
					if (!word.isEmpty()) {
						// The position advances only for kept words, so the phrase needs them next
						// to each other and in this order.
						phraseQuery.add(new Term(FIELD_NAME, replace(word)), i++);
					}
				}

				booleanQuery.add(phraseQuery, BooleanClause.Occur.MUST);

			} catch (NumberFormatException e) {
				// After a NumberFormatException the query built so far is still returned, and it
				// may lack the phrase clause.
				log.debug("Exception building lucene query", e);
				log.warn("Exception building lucene query: {}", e.getMessage());
			}
		}
		return booleanQuery;
	}

}
