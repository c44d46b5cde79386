/*
 * Extends ClientQueryChain by appending a category-type builder after whatever builders the parent
 * chain adds.
 */
package tv.tzf.anthology.common.lucene.query;

import tv.tz.catalog.content.model.ContentFilter;

public class ClientChain extends ClientQueryChain {

	public ClientChain(ContentFilter filter) {
		super(filter);

	}

	@Override
	protected void createChain() {
		// Running the parent first keeps its builders ahead of the category clause in the chain.
		super.createChain();
		AbstractLuceneQuery luceneQueryCategoryType = new LuceneQueryCategoryType(
				analyzer);
		addNextQuery(luceneQueryCategoryType);

	}

}
