/*
 * Pairs a long count of not-viewed subscriptions with a map keyed by Integer. Both are set through
 * the only constructor and can be replaced by the setters.
 */
package tv.tzf.anthology.dto.client;

import java.io.Serializable;
import java.util.Map;

public class DtoSubscriptionsFacets implements Serializable {

    private static final long serialVersionUID = 3335865670740731362L;

    private long notViewedSubscriptions = 0;

    private Map<Integer, Long> contentTypeFacets;

    public DtoSubscriptionsFacets(long notViewedSubscriptions, Map<Integer, Long> contentTypeFacets) {
        this.notViewedSubscriptions = notViewedSubscriptions;
        // The map is stored as given, not copied, so later changes made by the caller show through
        // getContentTypeFacets. Null is accepted.
        this.contentTypeFacets = contentTypeFacets;
    }

    public long getNotViewedSubscriptions() {
        return notViewedSubscriptions;
    }

    public void setNotViewedSubscriptions(long notViewedSubscriptions) {
        this.notViewedSubscriptions = notViewedSubscriptions;
    }

    public Map<Integer, Long> getContentTypeFacets() {
        return contentTypeFacets;
    }

    public void setContentTypeFacets(Map<Integer, Long> contentTypeFacets) {
        this.contentTypeFacets = contentTypeFacets;
    }

}
