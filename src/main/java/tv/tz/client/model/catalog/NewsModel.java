/*
 * Keeps the state of the news block as a singleton: two News lists (news and info), a list of
 * content details, an injected ContentFilter and a loading flag. Replacing either News list fires
 * a NewsListChangedEvent whose boolean names the list that changed, true for news and false for
 * info. The getters for those lists return fresh LinkedList copies. Category and top-content
 * changes are announced only when callers invoke fireChangedCategory or fireChangedContent.
 */
package tv.tz.client.model.catalog;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.News;
import tv.tz.catalog.model.SortContentEnum;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.news.NewsListChangedEvent;
import tv.tz.client.event.news.NewsModelChangedEvent;
import tv.tz.client.event.news.TopContentListChangedEvent;

@Named
@Singleton
public class NewsModel {
    @Inject
    private EventDispatcher eventDispatcher;

    private List<MiniAnthologyModel> contentDetailsList = new LinkedList<MiniAnthologyModel>();
    private List<News> newsList = new LinkedList<News>();
    private List<News> infoList = new LinkedList<News>();
    @Inject
    private ContentFilter contentFilter;
    /*когда true - идет загрузка с сервера*/
    private boolean waitingContent;



    /**
     * Unlike the News getters, this returns the stored list itself.
     */
    public List<MiniAnthologyModel> getContentDetailsList() {
        return contentDetailsList;
    }

    public void setContentDetailsList(List<MiniAnthologyModel> contentDetailsList) {
        this.contentDetailsList = contentDetailsList;
    }

    /**
     * A copy, so callers can modify the result without changing the stored list.
     */
    public List<News> getNewsList() {
        return new LinkedList<News>(newsList);
    }

    /**
     * Stores the caller's list by reference, then notifies listeners with the news flag set.
     */
    public synchronized void setNewsList(List<News> newsList) {
        this.newsList = newsList;
        fireChangedList(true);
    }

    public List<News> getInfoList() {
        return new LinkedList<News>(infoList);
    }

    public synchronized void setInfoList(List<News> infoList) {
        this.infoList = infoList;
        fireChangedList(false);
    }

    public ContentFilter getContentFilter() {
        return contentFilter;
    }

    @PostConstruct
    private void init(){
        // Configures the shared filter to sort by TOP_TIME with a limit of 6.
        contentFilter.setSortedField(SortContentEnum.TOP_TIME.getValue());
        contentFilter.setLimit(6);
    }

    /**
     * True selects the news list and false the info list, the same meaning as the event's flag.
     */
    public List<News> getNews(boolean leftNews){
        if(leftNews)
            return getNewsList();
        else
            return getInfoList();
    }

    public void fireChangedCategory(){
        eventDispatcher.fireEvent(new NewsModelChangedEvent(this));
    }
    private void fireChangedList(boolean news){
        eventDispatcher.fireEvent(new NewsListChangedEvent(this, news));
    }

    public boolean isWaitingContent() {
        return waitingContent;
    }

    public void setWaitingContent(boolean waitingContent) {
        this.waitingContent = waitingContent;
    }

    public void fireChangedContent(){
        eventDispatcher.fireEvent(new TopContentListChangedEvent(this));
    }
}
