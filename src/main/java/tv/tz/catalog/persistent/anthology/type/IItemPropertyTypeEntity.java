/*
 * Item property type: the shared property type definition plus its own list of visual styles,
 * which the abstract property type lacks.
 */
package tv.tz.catalog.persistent.anthology.type;

import java.util.List;

public interface IItemPropertyTypeEntity extends IAbstractPropertyTypeEntity {

    @Override
    public Long getId();

    @Override
    public void setId(Long id);

    public List<IVisualStyleEntity> getVisualStyles();

    public void setVisualStyles(List<IVisualStyleEntity> visualStyles);
}
