/*
 * A JPanel carrying a content type that defaults to MOVIES, which the getter stores the first time
 * it finds none set.
 */
package tv.tz.client.view.newspage;

import javax.swing.JPanel;

import tv.tz.catalog.content.model.ContentTypeEnum;

public class PanelForNewsContent extends JPanel {
    protected ContentTypeEnum contentType;

    public ContentTypeEnum getContentType() {
        if(contentType == null)
        {
            contentType = ContentTypeEnum.MOVIES;
        }

        return contentType;
    }

    public void setContentType(ContentTypeEnum contentType) {
        this.contentType = contentType;
    }
}
