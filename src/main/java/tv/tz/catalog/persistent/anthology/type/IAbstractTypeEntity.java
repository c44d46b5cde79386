/*
 * Declares what item and relationship types share: identity, name, abbreviation, description, a
 * list of visual styles and a memory-enabled flag.
 */
package tv.tz.catalog.persistent.anthology.type;

import java.util.List;

public interface IAbstractTypeEntity {

    public Long getId();

    public void setId(Long id);

    public String getName();

    public void setName(String name);

    public String getAbbreviation();

    public void setAbbreviation(String abbreviation);

    public String getDescription();

    public void setDescription(String description);

    public List<IVisualStyleEntity> getVisualStyles();

    public void setVisualStyles(List<IVisualStyleEntity> visualStyles);

    /**
     * The flag is a nullable Boolean, so isMemoryEnabled may return null.
     */
    public Boolean isMemoryEnabled();

    public void setMemoryEnabled(Boolean memoryEnabled);
}
