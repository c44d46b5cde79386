/*
 * DAO contract for slider rows, adding lookup and deletion by the referenced image id.
 */
package tv.tz.client.persistance.image.slider;

import tv.tz.client.jdbc.BaseJdbcDao;

public interface SliderDao extends BaseJdbcDao<SliderEntity> {

    public void deleteByImage(Long imageId);
    
    public SliderEntity findByImage(Long imageId);
}
