/*
 * Builds a one-link chain for exact name lookup, giving LuceneNameRus its own KeywordAnalyzer
 * instead of the inherited analyzer.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.analysis.core.KeywordAnalyzer;

import tv.tz.catalog.content.model.ContentFilter;

public class IptvQueryChain extends AbstractQueryChain {

	public IptvQueryChain(ContentFilter filter) {
		super(filter);
	}

	@Override
	protected void createChain() {
		AbstractLuceneQuery query = new LuceneNameRus(new KeywordAnalyzer());
		addNextQuery(query);
	}

}
