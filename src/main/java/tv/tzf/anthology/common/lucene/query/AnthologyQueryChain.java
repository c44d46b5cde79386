/*
 * Minimal query chain that requires the free-text search clause and the content-type clause, when
 * each yields one. Each builder gets its own new lowercase-whitespace analyzer rather than the
 * inherited one.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.util.Version;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.server.modelstorage.LowerCaseWhitespaceAnalyzer;

public class AnthologyQueryChain extends AbstractQueryChain {

	public AnthologyQueryChain(ContentFilter filter) {
		super(filter);

	}

	@Override
	protected void createChain() {
		AbstractLuceneQuery luceneSearchQuery = new LuceneSearchQuery(new LowerCaseWhitespaceAnalyzer(
				Version.LUCENE_40));
		AbstractLuceneQuery luceneQueryContentType = new LuceneQueryContentType(new LowerCaseWhitespaceAnalyzer(
				Version.LUCENE_40));
		addNextQuery(luceneSearchQuery);
		addNextQuery(luceneQueryContentType);
	}

}
