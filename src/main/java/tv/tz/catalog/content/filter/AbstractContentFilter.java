/*
 * Chains content filters: each one holds an optional parent and a filter model, and the base check
 * defers to the parent, passing when there is none.
 */
package tv.tz.catalog.content.filter;

import tv.tz.catalog.content.model.ContentFilter;

public abstract class AbstractContentFilter {
    protected AbstractContentFilter parent;
    protected final ContentFilter contentFilter;

    public AbstractContentFilter(AbstractContentFilter parent, ContentFilter contentFilter) {

        this.parent = parent;
        this.contentFilter = contentFilter;
    }

    public boolean check(Long shareId) {
        return checkByParent(shareId);
    }

    /**
     * Walks up the chain; a filter without a parent accepts any share id, including null.
     */
    protected boolean checkByParent(Long shareId) {
        if (parent != null) {
            return parent.check(shareId);
        }

        return true;
    }
}
