/*
 * Extends the generic BaseDao with item queries that return either item identifiers or entities of
 * the implementing type T.
 */
package tv.tz.catalog.persistent.anthology.data;

import java.util.List;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.persistent.BaseDao;

public interface ItemDao<T extends IItemEntity> extends BaseDao<T> {

    public List<Long> getAnthologyIdsForMerge(ContentTypeEnum contentType);

    public List<Long> getItems(Long type, Long status, String titleGeneral);

    public List<Long> getItems(String titleGeneral);

    public List<T> findById(List<Long> ids);

    /**
     * Both raw SQL methods take the whole statement as one string with no separate parameters; the
     * first returns rows as Object arrays, the second a flat list of Object.
     */
    public List<Object[]> executeSqlToList(String sql) ;

    public List<Object> executeSql(String sql);

    public List<T> findByParameterValue(String parameterName, String parameterValue);

    public List<T> findAllMemoryEnabled();

}
