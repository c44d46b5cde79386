/*
 * Registers three Lucene query builders on the chain for the given filter, each built with the
 * inherited analyzer. They are added in this order: search string, content author, filter map
 * query.
 */
package tv.tzf.anthology.common.lucene.query;

import tv.tz.catalog.content.model.ContentFilter;

public class TopHitFilterQueryChain extends AbstractQueryChain {

	public TopHitFilterQueryChain(ContentFilter filter) {
		super(filter);
	}

	@Override
	protected void createChain() {
		AbstractLuceneQuery luceneQuerySearchQuery = new LuceneQuerySearchString(analyzer);
		AbstractLuceneQuery luceneQueryContentAuthor = new LuceneQueryContentAuthor(analyzer);
		AbstractLuceneQuery luceneFilterMapQuery = new LuceneSearchQuery(analyzer);

		addNextQuery(luceneQuerySearchQuery);
		addNextQuery(luceneQueryContentAuthor);
		addNextQuery(luceneFilterMapQuery);
	}

}
