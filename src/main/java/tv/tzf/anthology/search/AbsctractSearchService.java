/*
 * Implements content search over an indexer that each subclass supplies through getIndexer. A
 * filter-only lookup builds an admin query chain and searches with no facet map. A client lookup
 * builds a client query chain from the filter. When the filter names a content id, it first asks
 * the indexer for that id's offset under the same chain and writes it back into the filter, then
 * hands the chain and facet map to search, which passes both straight to the indexer.
 */
package tv.tzf.anthology.search;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tzf.anthology.common.lucene.LuceneIndexer;
import tv.tzf.anthology.common.lucene.query.AbstractQueryChain;
import tv.tzf.anthology.common.lucene.query.AdminQueryChain;
import tv.tzf.anthology.common.lucene.query.ClientQueryChain;

public abstract class AbsctractSearchService implements SearchService {

  private static final Logger log = LoggerFactory.getLogger(AbsctractSearchService.class);

  @Override
  public List<Long> getContentIdsByFilter(ContentFilter contentFilter) {
    AbstractQueryChain adminQueryChain = new AdminQueryChain(contentFilter);
    // The admin path has no facet map, unlike the client path.
    return getIndexer().search(adminQueryChain, null);
  }

  @Override
  public List<Long> getContentId(ContentFilter contentFilter, Map<Long, Long> facets) {
    AbstractQueryChain clientQueryChain = new ClientQueryChain(contentFilter);
    Long searchedId = contentFilter.getContentId();
    if (searchedId != null) {
      // The offset is written into the caller's own filter object, so the caller sees the changed
      // offset after this method returns.
      int searchOffset = getIndexer().searchOffset(clientQueryChain, searchedId);
      contentFilter.setOffset(searchOffset);
    }
    List<Long> searchResult = search(clientQueryChain, facets);
    return searchResult;
  }
  
  @Override
  public List<Long> search(AbstractQueryChain clientQueryChain, Map<Long, Long> facets) {
    List<Long> searchResult = getIndexer().search(clientQueryChain, facets);

    return searchResult;
  }

  /**
   * Called once per search call, so it must return a usable indexer every time or the search
   * throws.
   */
  protected abstract LuceneIndexer getIndexer();
}
