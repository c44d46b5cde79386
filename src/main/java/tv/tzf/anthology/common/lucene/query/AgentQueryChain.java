/*
 * Query chain for agent searches. It combines content type, Russian and English fuzzy-name,
 * category type and free-text search builders into one conjunctive query. The name and search
 * builders use KeywordAnalyzer, which keeps the whole input as one token. Type and category use
 * the shared lowercase-whitespace analyzer.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.core.KeywordAnalyzer;

import tv.tz.catalog.content.model.ContentFilter;

public class AgentQueryChain extends AbstractQueryChain {

	public AgentQueryChain(ContentFilter contentFilter) {
		super(contentFilter);
	}

	@Override
	protected void createChain() {

		AbstractLuceneQuery luceneQueryContentType = new LuceneQueryContentType(
				analyzer);

		AbstractLuceneQuery luceneQueryFuzzyNameRus = new LuceneQueryFuzzyNameRus(
				new KeywordAnalyzer());

		AbstractLuceneQuery luceneQueryFuzzyNameEng = new LuceneQueryFuzzyNameEng(
				new KeywordAnalyzer());

		AbstractLuceneQuery luceneQueryCategoryType = new LuceneQueryCategoryType(
				analyzer);

		AbstractLuceneQuery luceneSearchQuery = new LuceneSearchQuery(
				new KeywordAnalyzer());

		addNextQuery(luceneQueryContentType);
		addNextQuery(luceneQueryFuzzyNameRus);
		addNextQuery(luceneQueryFuzzyNameEng);
		addNextQuery(luceneQueryCategoryType);
		addNextQuery(luceneSearchQuery);

	}
}
