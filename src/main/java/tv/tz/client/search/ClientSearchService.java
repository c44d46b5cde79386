/*
 * Supplies the injected client Lucene indexer to the inherited search service, so every lookup the
 * base class makes through getIndexer runs against that one index.
 */
package tv.tz.client.search;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.lucene.ClientLuceneIndexer;
import tv.tzf.anthology.common.lucene.LuceneIndexer;
import tv.tzf.anthology.search.AbsctractSearchService;

@Named
@Singleton
public class ClientSearchService extends AbsctractSearchService {

    @Inject
    private ClientLuceneIndexer clientLuceneIndexer;
    
    @Override
    protected LuceneIndexer getIndexer() {
        return clientLuceneIndexer;
    }

}
