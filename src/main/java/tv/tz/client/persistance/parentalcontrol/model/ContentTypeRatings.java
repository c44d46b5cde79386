/*
 * Holds the parsed rating data for one content type. It stores the flag that hides the unrated
 * option, one SystemTypeRatings entry per rating system, and the sorted union of ages those
 * systems use, which the parser fills after parsing.
 */
package tv.tz.client.persistance.parentalcontrol.model;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import tv.tz.catalog.content.model.ContentTypeEnum;

public class ContentTypeRatings {
    private ContentTypeEnum contentType;
    private boolean hideUnratedOption;
    /**
     * TreeSet keeps the ages in ascending order with no duplicates.
     */
    private SortedSet<Integer> avialableAges=new TreeSet<>();
    private List<SystemTypeRatings> ratings=new ArrayList<>();

    public ContentTypeRatings(ContentTypeEnum contentType) {
        this.contentType=contentType;
    }

    public ContentTypeEnum getContentType() {
        return contentType;
    }

    public void setContentType(ContentTypeEnum contentType) {
        this.contentType = contentType;
    }

    public boolean isHideUnratedOption() {
        return hideUnratedOption;
    }

    public void setHideUnratedOption(boolean hideUnratedOption) {
        this.hideUnratedOption = hideUnratedOption;
    }

    /**
     * Returns the live list, not a copy, and the parser appends to it directly.
     */
    public List<SystemTypeRatings> getRatings() {
        return ratings;
    }

    /**
     * Returns the live set, which the parser fills with addAll once the whole document has been
     * read.
     */
    public SortedSet<Integer> getAvialableAges() {
        return avialableAges;
    }
}
