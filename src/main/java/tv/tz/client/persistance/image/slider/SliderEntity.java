/*
 * Maps a slider row that links an image to a content item. It exposes the row's three BIGINT
 * columns by position for generic JDBC code, in the order given by fields.
 */
package tv.tz.client.persistance.image.slider;

import java.sql.Types;

import tv.tz.client.jdbc.AbstractEntity;

public class SliderEntity implements AbstractEntity{
    /**
     * The order image_id, content_id, id must agree with types and with both property switches.
     */
    static final String[] fields = new String[]{
        "image_id","content_id","id"
    };

    static final int[] types = new int[]{
        Types.BIGINT, Types.BIGINT, Types.BIGINT
    };

    private Long contentId;
    private Long imageId;
    private Long id;
    
    public String getTableName() {
        return "slider";
    }

    /**
     * Returns null for any index other than 0, 1 or 2.
     */
    public Object getProperty(int i) {
        switch(i){
            case 0: return imageId;
            case 1: return contentId;
            case 2: return id;
                
        }
        return null;
    }

    /**
     * Every column is BIGINT, so each value must be a Long. Other indexes are ignored.
     */
    public void setProperty(int i, Object o) {
        switch(i){
            case 0: imageId = (Long)o;
                break;
            case 1: contentId = (Long)o;
                break;  
            case 2: id = (Long)o;  
                break;
        }
    }

    public String[] getColumnNames() {
        return fields;
    }

    public int[] getColumnTypes() {
        return types;
    }

    public Long getContentId() {
        return contentId;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    public Long getImageId() {
        return imageId;
    }

    public void setImageId(Long imageId) {
        this.imageId = imageId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
