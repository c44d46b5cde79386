/*
 * Serializable description of one ad request, the element type of a request pack: client browser
 * and plugin versions, OS name and version, size, banner type, location, category and how many ads
 * to return. Apart from defaults for the OS version parts and the count, it stores only what
 * callers set.
 */
package tv.tz.catalog.content.dto.ads;

import java.io.Serializable;

import tv.tz.catalog.ads.AdsBannerType;
import tv.tz.catalog.ads.AdsLocationEnum;

public class DtoAdsRequest implements Serializable {

    private static final long serialVersionUID = -8089227624504732379L;
    private Integer versionIE;
    private Integer versionFlash;
    private Integer versionSafary;
    private String osName;
    private Integer width;
    private Integer height;
    private Integer adsRets;
    /**
     * Primitive, so a request is not a preroll one until setPreroll(true) is called.
     */
    private boolean preroll;

    private Integer majorVersion;
    private Integer minorVersion;

    private AdsBannerType bannerType;
    private Long prerollAnthologyId;
    /**
     * count starts at 1, so a request that never calls setCount asks for one ad.
     */
    private int count = 1;
    private AdsLocationEnum location;
    private Long categoryId;

    public Integer getVersionIE() {
        return versionIE;
    }

    public void setVersionIE(Integer versionIE) {
        this.versionIE = versionIE;
    }

    public Integer getVersionFlash() {
        return versionFlash;
    }

    public void setVersionFlash(Integer versionFlash) {
        this.versionFlash = versionFlash;
    }

    public Integer getVersionSafary() {
        return versionSafary;
    }

    public void setVersionSafary(Integer versionSafary) {
        this.versionSafary = versionSafary;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getAdsRets() {
        return adsRets;
    }

    public void setAdsRets(Integer adsRets) {
        this.adsRets = adsRets;
    }

    public boolean isPreroll() {
        return preroll;
    }

    public void setPreroll(boolean value) {
        preroll = value;
    }

    /**
     * Sets both OS version parts together; passing null for either part makes its getter fall back
     * to that part's default.
     */
    public void setOsVersion(Integer majorVersion, Integer minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    /**
     * A null major version reads as -1; for example, setOsVersion(null, 5) gives major -1 and
     * minor 5.
     */
    public Integer getMajorVersion() {
        if (majorVersion == null) {
            return -1;
        }
        return majorVersion;
    }

    /**
     * A null minor version reads as 0; for example, setOsVersion(10, null) gives major 10 and
     * minor 0.
     */
    public Integer getMinorVersion() {
        if (minorVersion == null) {
            return 0;
        }
        return minorVersion;
    }

    public AdsLocationEnum getLocation() {
        return location;
    }

    public void setLocation(AdsLocationEnum location) {
        this.location = location;
    }

    /**
     * Writes the same field as setCategoryId, so either name sets categoryId.
     */
    public void setCategory(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public AdsBannerType getBannerType() {
        return bannerType;
    }

    public void setBannerType(AdsBannerType bannerType) {
        this.bannerType = bannerType;
    }

    /**
     * Same effect as setPrerollAnthologyId; both write prerollAnthologyId.
     */
    public void setAnthologyId(Long prerollAnthologyId) {
        this.prerollAnthologyId = prerollAnthologyId;
    }

    public Long getPrerollAnthologyId() {
        return prerollAnthologyId;
    }

    public void setPrerollAnthologyId(Long prerollAnthologyId) {
        this.prerollAnthologyId = prerollAnthologyId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an unset OS version shows null here even though the getters
        // return -1 and 0.
        return "DtoAdsRequest [versionIE=" + versionIE + ", versionFlash="
                + versionFlash + ", versionSafary=" + versionSafary
                + ", osName=" + osName + ", width=" + width + ", height="
                + height + ", adsRets=" + adsRets + ", preroll=" + preroll
                + ", majorVersion=" + majorVersion + ", minorVersion="
                + minorVersion + ", bannerType=" + bannerType
                + ", prerollAnthologyId=" + prerollAnthologyId + ", count="
                + count + ", location=" + location + ", categoryId="
                + categoryId + "]";
    }
}
