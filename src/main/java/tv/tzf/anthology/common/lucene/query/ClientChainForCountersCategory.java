/*
 * Variant of ClientQueryChain used for category counters. It raises the filter limit to 100000 and
 * yields no query unless the filter asks for facets.
 */
package tv.tzf.anthology.common.lucene.query;

import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanQuery;

import tv.tz.catalog.content.model.ContentFilter;

public class ClientChainForCountersCategory extends ClientQueryChain {

    public ClientChainForCountersCategory(ContentFilter filter) {
	super(filter);
	// Mutates the caller's filter object, after the parent constructor has already built the
	// chain.
	filter.setLimit(100000);
    }

    @Override
    public BooleanQuery buildQuery() throws ParseException {
	// The full query is still built, so any ParseException surfaces, before the facet check can
	// discard it.
	BooleanQuery makeQuery = super.buildQuery();
	if (!getFilter().isShowFacets()) {
	    return null;
	}
	return makeQuery;

    }

}
