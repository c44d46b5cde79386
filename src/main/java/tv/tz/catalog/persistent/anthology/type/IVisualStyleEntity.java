/*
 * Describes one visual style: a VisualStyleTypeEnum kind, a string value and a Long priority, with
 * an identifier.
 */
package tv.tz.catalog.persistent.anthology.type;

import tv.tzf.anthology.type.VisualStyleTypeEnum;

public interface IVisualStyleEntity {

    public Long getId();

    public void setId(Long id);

    public VisualStyleTypeEnum getStyleType();

    public void setStyleType(VisualStyleTypeEnum styleType);

    public String getValue();

    public void setValue(String value);

    public Long getPriority();

    public void setPriority(Long priority);
}
