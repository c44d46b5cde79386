/*
 * Contract for a property type: id, weight, number limits and tag class, each readable and
 * writable; info fields read weight, limits and filterability through it.
 */
package tv.tz.catalog.content.filter;

import tv.tz.catalog.content.model.TagClassEnum;

public interface AbstractTypeInterface {
    public Long getId();
    public Integer getWeight();
    public Integer getMinNumber();
    public Integer getMaxNumber();
    public TagClassEnum getTagClass();

    public void setId(Long id);
    public void setWeight(Integer weight);
    public void setMinNumber(Integer minNumber);
    public void setMaxNumber(Integer maxNumber);
    public void setTagClass(TagClassEnum tagClass);

}
