package tv.tz.catalog.content.dto.ads;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.tz.catalog.ads.AdsBannerType;

/**
 * block of adverts by any reason
 */
public abstract class DtoAdsPack<T> implements Serializable {

    private static final long serialVersionUID = -6645998994834505592L;
    List<T> list = new ArrayList<T>();

    /**
     * Keeps insertion order and accepts duplicates and null.
     */
    public void add(T adsProvider) {
        list.add(adsProvider);
    }

    /**
     * Returns the backing list itself, so changes the caller makes to it change this pack.
     */
    public List<T> get() {
        return list;
    }

    /**
     * The same time only one type of advert could be prevail
     */
    private AdsBannerType type;

    public AdsBannerType getType() {
        return type;
    }

    public void setType(AdsBannerType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "DtoAdsPack [list=" + list + ", type=" + type + "]";
    }

}
