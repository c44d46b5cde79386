/*
 * Describes an item record, a data entity that adds audit fields for who created and last updated
 * it and when, plus an integer threshold.
 */
package tv.tz.catalog.persistent.anthology.data;

public interface IItemEntity extends IAbstractDataEntity<IAbstractPropertyEntity> {
    @Override
    public Long getId();

    @Override
    public void setId(Long id);

    public Long getLastUpdatedUserId();

    public void setLastUpdatedUserId(Long userId);

    /**
     * Created and last-updated dates are plain Long values; nothing here fixes their unit or
     * epoch.
     */
    public Long getLastUpdatedDate();

    public void setLastUpdatedDate(Long date);

    public Long getCreatedUserId();

    public void setCreatedUserId(Long userId);

    public Long getCreatedDate();

    public void setCreatedDate(Long date);

    public Integer getThreshold();

    public void setThreshold(Integer threshold);
}
