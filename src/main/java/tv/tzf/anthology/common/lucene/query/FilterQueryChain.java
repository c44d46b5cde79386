/*
 * Builds a chain with a single link, the category-type builder, which uses the inherited analyzer
 * and reads the category fields of the content filter.
 */
package tv.tzf.anthology.common.lucene.query;

import tv.tz.catalog.content.model.ContentFilter;

public class FilterQueryChain extends AbstractQueryChain {

	public FilterQueryChain(ContentFilter filter) {
		super(filter);
	}

	@Override
	protected void createChain() {
		AbstractLuceneQuery luceneQueryCategoryType = new LuceneQueryCategoryType(analyzer);
		addNextQuery(luceneQueryCategoryType);
	}

}
