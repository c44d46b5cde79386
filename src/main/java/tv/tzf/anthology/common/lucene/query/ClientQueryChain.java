/*
 * Builds the client search chain: eight query builders are created with the inherited analyzer and
 * appended to the chain in a fixed order through addNextQuery. The content filter goes to the
 * superclass constructor, and createChain is the hook that fills the chain.
 */
package tv.tzf.anthology.common.lucene.query;

import tv.tz.catalog.content.model.ContentFilter;

public class ClientQueryChain extends AbstractQueryChain {

	public ClientQueryChain(ContentFilter filter) {
		super(filter);
	}

	@Override
	protected void createChain() {
		AbstractLuceneQuery luceneQuerySearchString = new LuceneQuerySearchString(analyzer);
		AbstractLuceneQuery luceneQueryAdmin = new LuceneQueryAllowSatuses(analyzer);
		AbstractLuceneQuery luceneQueryContentType = new LuceneQueryContentType(analyzer);
		AbstractLuceneQuery luceneQueryContentAuthor = new LuceneQueryContentAuthor(analyzer);
		AbstractLuceneQuery luceneFilterMapQuery = new LuceneSearchQuery(analyzer);
		AbstractLuceneQuery preferedQualityLuceneQuery = new PreferedQualityLuceneQuery(analyzer);
		AbstractLuceneQuery luceneQueryTopAnthologyId = new LuceneQueryTopAnthologyId(analyzer);
		AbstractLuceneQuery luceneQueryThreshold = new LuceneQueryThreshold(analyzer);

		// Builders are appended in the order of these calls, so moving a line moves that builder's
		// place in the chain.
		addNextQuery(luceneQuerySearchString);
		addNextQuery(luceneQueryAdmin);
		addNextQuery(luceneQueryContentType);
		addNextQuery(luceneQueryContentAuthor);
		addNextQuery(luceneFilterMapQuery);
		addNextQuery(preferedQualityLuceneQuery);
		addNextQuery(luceneQueryTopAnthologyId);
		addNextQuery(luceneQueryThreshold);
		
	}

}
