/*
 * DtoAbstractProperty is the serializable transfer form of a property: its id, the id of the data
 * that owns it, its type id, its position index, and one string per LocaleId value. The locales
 * array is created once in the constructor with one slot per LocaleId constant. setLocales fills
 * that array and never replaces it.
 */
package tv.tzf.anthology.dto;

import java.io.Serializable;
import java.util.Arrays;

import tv.tz.catalog.LocaleId;
import tv.tzf.anthology.model.Identifiable;

public abstract class DtoAbstractProperty implements Identifiable, Serializable {

    protected Long id;

    protected Long dataId;

    protected Long typeId;

    protected Integer index;

    protected String locales[];

    public DtoAbstractProperty(int index) {
        super();
        this.index = index;
        // Sizes the array from LocaleId.values(), so code elsewhere can use a locale constant such
        // as LocaleId.DEFAULT_LOCALE as an index.
        this.locales = new String[LocaleId.values().length];
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    /**
     * Returns the live array, so writing through it changes this object.
     */
    public String[] getLocales() {
        return locales;
    }

    /**
     * An input longer than the locale count throws ArrayIndexOutOfBoundsException. A shorter one
     * leaves the trailing slots unchanged. A null input throws NullPointerException.
     */
    public void setLocales(String[] locales) {
    	// Copies into the existing array, which is sized to the number of locales
    	System.arraycopy(locales, 0, this.locales, 0, locales.length);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Arrays.toString prints the locale values rather than the array's identity.
        builder.append("DtoAbstractProperty [id=").append(id)
                .append(", dataId=").append(dataId)
                .append(", typeId=").append(typeId)
                .append(", index=").append(index)
                .append(", locales=").append(Arrays.toString(locales))
                .append("]");
        return builder.toString();
    }

}
