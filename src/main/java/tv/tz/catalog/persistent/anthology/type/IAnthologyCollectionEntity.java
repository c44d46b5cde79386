/*
 * Describes a named collection grouping item types, with an abbreviation, a description and a
 * memory-enabled flag.
 */
package tv.tz.catalog.persistent.anthology.type;

import java.util.List;

public interface IAnthologyCollectionEntity {

    public Long getId();

    public void setId(Long id);

    public String getName();

    public void setName(String name);

    public String getAbbreviation();

    public void setAbbreviation(String abbreviation);

    public List<IItemTypeEntity> getItemTypes();

    public void setItemTypes(List<IItemTypeEntity> itemTypes);

    public String getDescription();

    public void setDescription(String description);

    /**
     * Unlike the type entities, this flag is a primitive boolean, so it always has a value.
     */
    public boolean isMemoryEnabled();

    public void setMemoryEnabled(boolean memoryEnabled);
}
