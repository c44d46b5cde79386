/*
 * Answers UPnP ContentDirectory browse requests by mapping the requested object id to a
 * UpnpContentManager query. The root id lists the top folders, and the collection id lists
 * content-type folders. Any other id is routed by its length: exactly 8 characters is treated as a
 * content type, and longer ids as a content id. Search falls through to the library's base
 * implementation.
 */
package tv.tz.client.upnp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.SortCriterion;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.util.AplicationContextHolder;

public class FuturonContentDirectory extends AbstractContentDirectoryService {

    private static final Logger log = LoggerFactory.getLogger(FuturonContentDirectory.class);

    /**
     * These fixed container ids are compared before the length rules. The root listing passes them
     * on as the catalog and collection children.
     */
    public static final String ROOT_ID = "0";
    public static final String CATALOG_ID = "101";
    public static final String COLLECTION_ID = "102";

    /**
     * Fetched again from the application context on every browse call, not injected.
     */
    private UpnpContentManager upnpContentManager;

    @Override
    public BrowseResult browse(String objectID,
                               BrowseFlag browseFlag,
                               String filter,
                               long firstResult,
                               long maxResults,
                               SortCriterion[] orderby) throws ContentDirectoryException {

        if (log.isDebugEnabled()) {
            log.debug("BrowseResult:");
            log.debug("objectID {}, browseFlag {}, filter {}, firstResult {}, maxResults {}", objectID, browseFlag, filter, firstResult, maxResults);
            for (SortCriterion sortCriterion: orderby) {
                log.debug("SortCriterion {}", sortCriterion.toString());
            }
        }

        BrowseResult browseResult = null;

        try {
            upnpContentManager = AplicationContextHolder.getBean(UpnpContentManager.class);

            DIDLContent content = new DIDLContent();
            ContentFilter contentFilter = new ContentFilter();
            // Offset and limit are narrowed to int and are only used by the content-type query.
            contentFilter.setOffset((int) firstResult);
            Integer max = (int) maxResults;

            // zero means no limit
            if (0 == max) {
                max = Integer.MAX_VALUE;
            }
            contentFilter.setLimit(max);

            // The order of checks matters: exact ids first, then the length of the id.
            if (0 == objectID.compareTo(ROOT_ID)) {
                browseResult = upnpContentManager.getRootFolder(content
                        , ROOT_ID
                        , CATALOG_ID
                        , COLLECTION_ID);
            } else if (0 == objectID.compareTo(CATALOG_ID)) {
                // catalog folder yields no result

            } else if (0 == objectID.compareTo(COLLECTION_ID)) {
                browseResult = upnpContentManager.getContentTypeFolders(objectID, content);
            } else if (8 == objectID.length()){  // objectID is contentType
                browseResult = upnpContentManager.getItemsByContentType(contentFilter, objectID, content);
            } else if (8 < objectID.length()) {// objectID is contentId
                browseResult = upnpContentManager.getItemsFromContent(objectID, content);
            }

        } catch (Exception e) {
            // Any failure is logged only, and the caller receives whatever result was set before
            // it, often null.
            log.warn("Exception on browse shared content", e);
        }

        if (log.isDebugEnabled() && null != browseResult) {
            log.debug("BrowseResult: getContainerUpdateIDLong = {}, getCountLong= {}, getResult = {} , getTotalMatchesLong = {}"
                    , browseResult.getContainerUpdateIDLong()
                    , browseResult.getCountLong()
                    , browseResult.getResult()
                    , browseResult.getTotalMatchesLong());
        }

        // null is returned for the catalog id, for unmatched ids, and after an exception.
        return browseResult;

    }

    @Override
    public BrowseResult search(String containerId,
                               String searchCriteria,
                               String filter,
                               long firstResult,
                               long maxResults,
                               SortCriterion[] orderBy
    ) throws ContentDirectoryException {

        // No custom search is done; the request goes straight to the base class.
        return super.search(containerId, searchCriteria, filter, firstResult, maxResults, orderBy);

    }
}
