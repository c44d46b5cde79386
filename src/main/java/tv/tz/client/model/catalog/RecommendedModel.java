/*
 * Pages recommended content: the whole received MiniAnthologyModel list is kept, and a page list
 * is cut from it using the offset and limit of the injected ContentFilter. A new full list given
 * to setContentDetailsMap, or a call to setContentDetailsList after the filter changes, rebuilds
 * the page and fires RecommendedContentsChanged.
 */
package tv.tz.client.model.catalog;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.news.RecommendedContentsChanged;

@Named
@Singleton
public class RecommendedModel {
    @Inject
    private EventDispatcher eventDispatcher;
    @Inject
    private ContentFilter contentFilter;
    /*контент для текущей страницы*/
    private List<MiniAnthologyModel> contentDetailsList;
    /*весь полученный контент*/
    private List<MiniAnthologyModel> contentTypeContents = new LinkedList<MiniAnthologyModel>();
    /*когда true - идет загрузка с сервера*/
    private boolean waitingContent;



    @PostConstruct
    private void init() {
            // Only the injected filter gets this page size of 5; one passed to setContentFilter
            // keeps its own limit.
            contentFilter.setLimit(5);
    }

    public ContentFilter getContentFilter() {
        return contentFilter;
    }

    public void setContentFilter(ContentFilter contentFilter) {
        this.contentFilter = contentFilter;
    }

    public List<MiniAnthologyModel> getContentDetailsList() {
        if (contentDetailsList == null){
            contentDetailsList = new LinkedList<MiniAnthologyModel>();
        }
        return contentDetailsList;
    }

    /**
     * Clears and reuses the existing page list, so references returned earlier by
     * getContentDetailsList show the new page.
     */
    public void setContentDetailsList() {
        if (contentDetailsList == null){
            contentDetailsList = new LinkedList<MiniAnthologyModel>();
        } else {
            contentDetailsList.clear();
        }
        int offset = contentFilter.getOffset();
        int limit = contentFilter.getLimit();
        if (!contentTypeContents.isEmpty()) {
            int size = contentTypeContents.size();
            // With 12 items and limit 5, offset 5 copies items 5 to 9, offset 10 copies only 10
            // and 11, and offset 15 leaves the page empty, which still fires the event.
            for (int i = offset; i < offset + limit && i < size; i++) {
                contentDetailsList.add(contentTypeContents.get(i));
            }
        }
        fireChanged();
    }

    public List<MiniAnthologyModel> getContentsByContentType() {
        return contentTypeContents;
    }

    public void setContentDetailsMap(List<MiniAnthologyModel> contentDetailsList){
        // Kept by reference, so a null list fails when the page is rebuilt.
        this.contentTypeContents = contentDetailsList;
        setContentDetailsList();
    }

    /**
     * Clears both lists in place without an event, emptying the list object last passed to
     * setContentDetailsMap as well.
     */
    public void clearContent(){
        getContentDetailsList().clear();
        getContentsByContentType().clear();
    }

    public boolean isWaitingContent() {
        return waitingContent;
    }

    public void setWaitingContent(boolean waitingContent) {
        this.waitingContent = waitingContent;
    }

    public void fireChanged(){
        eventDispatcher.fireEvent(new RecommendedContentsChanged(this));
    }
}
