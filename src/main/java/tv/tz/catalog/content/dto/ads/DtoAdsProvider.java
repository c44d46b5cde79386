/*
 * Serializable description of one ad provider entry, the element type of a response pack: browser
 * limits, plugin values, banner size, priority, script, age limit, and where and how the banner
 * shows. It holds only fields with plain getters and setters, with no checks or derived values, so
 * any rule about which entry fits a request lives in the code that reads it. Most fields are boxed
 * and start null for unset, while allow is a primitive that starts false.
 */
package tv.tz.catalog.content.dto.ads;

import java.io.Serializable;

import tv.tz.catalog.ads.AdsBannerType;
import tv.tz.catalog.ads.AdsLocationEnum;
import tv.tz.catalog.ads.AdvBrowserType;

public class DtoAdsProvider implements Serializable {

    /**
     * A fixed serial id keeps instances serialized earlier readable after compatible field
     * additions; changing it makes those forms fail to load.
     */
    private static final long serialVersionUID = 3771063986572533031L;

    private AdvBrowserType browserType;
    private Long id;
    /**
     * Minimum browser versions, one per family, kept as boxed Integer so that null can mean no
     * value was stored.
     */
    private Integer minVersionIE;
    private Integer minVersionFirefox;
    private Integer minVersionChrome;
    private Integer minVersionSafary;
    /**
     * These plugin values are Integers rather than booleans, and the class gives them no meaning
     * beyond the stored number.
     */
    private Integer flash;
    private Integer javaFx;
    private Integer swt;
    private Integer bannerHeight;
    private Integer bannerWidth;
    /**
     * Priority is stored as given; nothing in this class orders entries by it.
     */
    private Integer priority;
    /**
     * The script text is carried as is and is also printed in full by toString, so log lines can
     * grow long.
     */
    private String script;
    private String bannerObjId;
    private Integer ageRestr;
    private String providerId;
    /**
     * enable is a nullable Boolean with three states (true, false, unset), whereas allow below can
     * never be null.
     */
    private Boolean enable;
    private Boolean preroll;

    private boolean allow;
    private AdsBannerType bannerType;
    private AdsLocationEnum location;

    private String uri;

    public AdvBrowserType getBrowserType() {
        return browserType;
    }

    public void setBrowserType(AdvBrowserType browserType) {
        this.browserType = browserType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getMinVersionIE() {
        return minVersionIE;
    }

    public void setMinVersionIE(Integer minVersionIE) {
        this.minVersionIE = minVersionIE;
    }

    public Integer getMinVersionFirefox() {
        return minVersionFirefox;
    }

    public void setMinVersionFirefox(Integer minVersionFirefox) {
        this.minVersionFirefox = minVersionFirefox;
    }

    public Integer getMinVersionChrome() {
        return minVersionChrome;
    }

    public void setMinVersionChrome(Integer minVersionChrome) {
        this.minVersionChrome = minVersionChrome;
    }

    public Integer getMinVersionSafary() {
        return minVersionSafary;
    }

    public void setMinVersionSafary(Integer minVersionSafary) {
        this.minVersionSafary = minVersionSafary;
    }

    public Integer getFlash() {
        return flash;
    }

    public void setFlash(Integer flash) {
        this.flash = flash;
    }

    public Integer getJavaFx() {
        return javaFx;
    }

    public void setJavaFx(Integer javaFx) {
        this.javaFx = javaFx;
    }

    public Integer getSwt() {
        return swt;
    }

    public void setSwt(Integer swt) {
        this.swt = swt;
    }

    public Integer getBannerHeight() {
        return bannerHeight;
    }

    public void setBannerHeight(Integer bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    public Integer getBannerWidth() {
        return bannerWidth;
    }

    public void setBannerWidth(Integer bannerWidth) {
        this.bannerWidth = bannerWidth;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getBannerObjId() {
        return bannerObjId;
    }

    public void setBannerObjId(String bannerObjId) {
        this.bannerObjId = bannerObjId;
    }

    public Integer getAgeRestr() {
        return ageRestr;
    }

    public void setAgeRestr(Integer ageRestr) {
        this.ageRestr = ageRestr;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    /**
     * Returns the Boolean itself; unboxing a null result in a boolean context throws
     * NullPointerException.
     */
    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Boolean getPreroll() {
        return preroll;
    }

    public void setPreroll(Boolean preroll) {
        this.preroll = preroll;
    }

    /**
     * Reads false until setAllow is called, because the field is primitive.
     */
    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public AdsBannerType getBannerType() {
        return bannerType;
    }

    public void setBannerType(AdsBannerType bannerType) {
        this.bannerType = bannerType;
    }

    public AdsLocationEnum getLocation() {
        return location;
    }

    public void setLocation(AdsLocationEnum location) {
        this.location = location;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order; unset boxed fields print as null.
        return "DtoAdsProvider [browserType=" + browserType + ", id=" + id
                + ", minVersionIE=" + minVersionIE + ", minVersionFirefox="
                + minVersionFirefox + ", minVersionChrome=" + minVersionChrome
                + ", minVersionSafary=" + minVersionSafary + ", flash=" + flash
                + ", javaFx=" + javaFx + ", swt=" + swt + ", bannerHeight="
                + bannerHeight + ", bannerWidth=" + bannerWidth + ", priority="
                + priority + ", script=" + script + ", bannerObjId="
                + bannerObjId + ", ageRestr=" + ageRestr + ", providerId="
                + providerId + ", enable=" + enable + ", preroll=" + preroll
                + ", allow=" + allow + ", bannerType="
                + bannerType + ", location=" + location + ", uri="
                + uri + "]";
    }

}
