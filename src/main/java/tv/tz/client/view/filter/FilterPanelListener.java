/*
 * Callbacks through which the filter bar and its sub-panels report user choices: content type,
 * adding content, searching, own content, and quality filter toggles.
 */
package tv.tz.client.view.filter;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentTypeEnum;

public interface FilterPanelListener {

    void onSelectContentType(ContentTypeEnum contentTypeEnum);

    void onAddContent();

    void onSearch(String query);

    void onSelectMyContent();

    void onSelectQualityFilter(AbstractInfoField ageFilter, String value, boolean selected);

}
