/*
 * Supplies the similar-content recommendations panel: its items are the current model's likes, and
 * its title is chosen by the content type of the catalog's current content. Prototype scope makes
 * the container create a new panel, with its own title map, for each request.
 */
package tv.tz.client.view.catalog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tzf.anthology.data.Item;

/**
 * Панель со схожим контентом
 *
 */
@Named
@Scope("prototype")
public class ContentLikesPanel extends ContentRecommendationsPanel {

    private static final long serialVersionUID = -7679719799838683842L;
    
    /**
     * Filled by the instance initializer below with one Russian title per listed content type;
     * types that reach the default branch get no entry.
     */
    private Map<ContentTypeEnum, String> titleByContentType = new HashMap<>();

    {
        // Iterating all values through the switch maps the eleven listed types; any other constant
        // falls to default and stays absent, so getTitleText returns null for content of that
        // type.
        for (ContentTypeEnum contentType : ContentTypeEnum.values()) {
            switch (contentType) {
                case MOVIES:
                    titleByContentType.put(ContentTypeEnum.MOVIES,
                            "Если вам понравился фильм, не пропустите");
                    break;
                case SERIALS:
                    titleByContentType.put(ContentTypeEnum.SERIALS,
                            "Если вам понравился сериал, не пропустите");
                    break;
                case MULTS:
                    titleByContentType.put(ContentTypeEnum.MULTS,
                            "Если вам понравился мультфильм, не пропустите");
                    break;
                case MUSIC:
                    titleByContentType.put(ContentTypeEnum.MUSIC,
                            "Если вам понравилась музыка, не пропустите");
                    break;
                case GAMES:
                    titleByContentType.put(ContentTypeEnum.GAMES,
                            "Если вам понравилась игра, не пропустите");
                    break;
                case SOFT:
                    titleByContentType.put(ContentTypeEnum.SOFT,
                            "Если вам понравилась программа, не пропустите");
                    break;
                case BOOKS:
                    titleByContentType.put(ContentTypeEnum.BOOKS,
                            "Если вам понравилась книга, не пропустите");
                    break;
                case ANIME:
                    titleByContentType.put(ContentTypeEnum.ANIME,
                            "Если Вам понравилось аниме, не пропустите");
                    break;
                case TV_SHOWS:
                    titleByContentType.put(ContentTypeEnum.TV_SHOWS,
                            "Если вам понравилась тв-передача, не пропустите");
                    break;
                case AUDIOBOOKS:
                    titleByContentType.put(ContentTypeEnum.AUDIOBOOKS,
                            "Если вам понравился аудиокнига, не пропустите");
                    break;
                case MAGAZINES:
                    titleByContentType.put(ContentTypeEnum.MAGAZINES,
                            "Если вам понравился журнал, не пропустите");
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    protected List<Item> getItems(MiniAnthologyModel miniAnthologyModel) {
        // Returns the model's likes list directly, with no copying or filtering here.
        return miniAnthologyModel.getLikes();
    }

    @Override
    protected String getTitleText() {
    		// With no current content, a generic title is returned; otherwise the title comes from
    		// the map lookup by content type, which yields null for an unmapped type or a null
    		// content type.
    		MiniAnthologyModel currentContentInfo = catalogModel.getCurrentContentInfo();
        if(currentContentInfo == null) {
        		return "Если вам понравилась раздача, не пропустите";
        }
        return titleByContentType.get(currentContentInfo.getContentType());
    }
}
