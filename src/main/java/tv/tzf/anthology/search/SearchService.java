/*
 * Declares content search: id lookup by filter alone, client lookup with a facet map, and direct
 * search with a prebuilt query chain.
 */
package tv.tzf.anthology.search;

import java.util.List;
import java.util.Map;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tzf.anthology.common.lucene.query.AbstractQueryChain;

public interface SearchService {

  List<Long> getContentIdsByFilter(ContentFilter contentFilter);

  List<Long> getContentId(ContentFilter contentFilter, Map<Long, Long> facets);

  List<Long> search(AbstractQueryChain clientQueryChain, Map<Long, Long> facets);
  
}
