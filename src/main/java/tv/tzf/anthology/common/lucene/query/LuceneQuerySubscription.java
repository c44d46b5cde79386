/*
 * Builds the query for a subscription from the filter's content-set map of property name to
 * values. A season plus episode pair becomes "this episode or later": the same season from the
 * given episode on, or any later season. Custom tag entries become substring regular expressions
 * per token, and other entries become exact terms, all required. The filter is kept in a field so
 * that checkTag can read its custom tag list during the loop. A null map returns null.
 */
package tv.tzf.anthology.common.lucene.query;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.RegexpQuery;
import org.apache.lucene.util.Version;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;

public class LuceneQuerySubscription extends AbstractLuceneQuery {

	/**
	 * Set at the start of each createCurrentQuery call; checkTag reads it, so it must be called
	 * only after that assignment.
	 */
	protected ContentFilter contentFilter;

	public LuceneQuerySubscription(Analyzer analyzer) {
		super(analyzer);
	}

	@Override
	public BooleanQuery createCurrentQuery(ContentFilter contentFilter) throws ParseException {
		this.contentFilter = contentFilter;
		Map<String, List<String>> setQueryMap = contentFilter.getContentSetFilters();
		BooleanQuery booleanQuery = null;
		if (setQueryMap != null) {
			booleanQuery = new BooleanQuery();

			List<String> numberSeason = setQueryMap.get(ItemPropertyTypeEnum.SEASON.getTypeName().toLowerCase());
			List<String> numberSeries = setQueryMap.get(ItemPropertyTypeEnum.LIST_OF_EPISODES.getTypeName().toLowerCase());
			// The season condition is built only when both the season list and the episode list
			// are non-empty; only the first value of each is used.
			if (numberSeason != null && !numberSeason.isEmpty() && (numberSeries != null && !numberSeries.isEmpty())) {
				BooleanQuery innerLeftQuery = new BooleanQuery();

				String seasonNumber = numberSeason.get(0);

				// Long.valueOf throws NumberFormatException if the season or episode value is not
				// a number.
				Long valueSeasons = Long.valueOf(seasonNumber);
				innerLeftQuery.add(createLongRangeQuery(ItemPropertyTypeEnum.SEASON.getTypeName().toLowerCase(), valueSeasons, valueSeasons),
						BooleanClause.Occur.MUST);

				String seriesNumber = numberSeries.get(0);
				Long valueSeries = Long.valueOf(seriesNumber);
				// Left branch: the given season with episode at or above the given one. For season
				// 2, episode 5, this matches episodes 5 and up of season 2.
				innerLeftQuery.add(createLongRangeQuery(ItemPropertyTypeEnum.LIST_OF_EPISODES.getTypeName(), valueSeries, Long.MAX_VALUE), BooleanClause.Occur.MUST);

				BooleanQuery innerRightQuery = new BooleanQuery();
				// Right branch: any later season with episode 1 or more. For season 2 this is
				// season 3 onward.
				innerRightQuery.add(createLongRangeQuery(ItemPropertyTypeEnum.SEASON.getTypeName().toLowerCase(), valueSeasons + 1L, Long.MAX_VALUE), BooleanClause.Occur.MUST);
				innerRightQuery.add(createLongRangeQuery(ItemPropertyTypeEnum.LIST_OF_EPISODES.getTypeName(), 1L, Long.MAX_VALUE), BooleanClause.Occur.MUST);

				BooleanQuery innerQuery = new BooleanQuery();
				innerQuery.add(innerLeftQuery, BooleanClause.Occur.SHOULD);
				innerQuery.add(innerRightQuery, BooleanClause.Occur.SHOULD);

				booleanQuery.add(innerQuery, BooleanClause.Occur.MUST);
				// Removes the season and episode entries from the filter's own map, so the
				// caller's map is changed by this call.
				setQueryMap.remove(ItemPropertyTypeEnum.SEASON.getTypeName().toLowerCase());
				setQueryMap.remove(ItemPropertyTypeEnum.LIST_OF_EPISODES.getTypeName());
			}

			for (Map.Entry<String, List<String>> entry : setQueryMap.entrySet()) {
				String name = entry.getKey().toLowerCase();
				List<String> listQuery = entry.getValue();

				// Names found in the filter's custom tag list get tokenized substring matching;
				// all other names get exact term matching.
				if (checkTag(name)) {
					for (String words : listQuery) {
						StandardTokenizer tokenizer = new StandardTokenizer(Version.LUCENE_40, new StringReader(words.toLowerCase()));

						try {
							BooleanQuery rxpQuery = new BooleanQuery();
							while (((TokenStream) tokenizer).incrementToken()) {
								CharTermAttribute charTermAttr = tokenizer.getAttribute(CharTermAttribute.class);
								String term = charTermAttr.toString();
								// Tokens shorter than three characters are skipped; a value made
								// only of such tokens adds no clause.
								if (term.length() < 3) {
									continue;
								}
								Term regex = new Term(name, ".*" + term.trim() + ".*");
								Query query = new RegexpQuery(regex);
								rxpQuery.add(query, BooleanClause.Occur.MUST);
							}
							if (rxpQuery.clauses().size() != 0) {
								// Each value's token group is required, so every listed value must
								// match.
								booleanQuery.add(new BooleanClause(rxpQuery, BooleanClause.Occur.MUST));
							}
						} catch (IOException e) {

						}
					}
				} else {
					// All values of one entry are required in the same group, which is attached to
					// the outer query as a required clause.
					BooleanQuery orQuery = new BooleanQuery();
					for (String words : listQuery) {
						PhraseQuery pharseQuery = new PhraseQuery();
						// Values are lowercased and matched whole as one term, without tokenizing.
						pharseQuery.add(new Term(name, words.toLowerCase()));
						orQuery.add(pharseQuery, BooleanClause.Occur.MUST);
						booleanQuery.add(orQuery, BooleanClause.Occur.MUST);
					}
				}
			}
		}
		return booleanQuery;
	}

	/**
	 * Compares the already lowercased name with each custom tag lowercased, so the match ignores
	 * case in the tag list.
	 */
	protected boolean checkTag(String name) {
		List<String> cusetomTagsMap = contentFilter.getCusetomTagsMap();
		for (String string : cusetomTagsMap) {
			if (name.equals(string.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
