/*
 * Describes one ad slot: its script, size, priority, browser type, banner type, page location, id
 * and partner uri. Instances sort by ascending priority, with an unset priority counting as -1.
 * isVertical derives the orientation from the size, and copy gives an independent instance with
 * every field carried over.
 */
package tv.tz.client.model;

import tv.tz.catalog.ads.AdsBannerType;
import tv.tz.catalog.ads.AdsLocationEnum;
import tv.tz.catalog.ads.AdvBrowserType;

public class ClientAdsProvider implements Comparable<ClientAdsProvider> {
	public static final String REPLACE_PATTERN = "777777777711jojaege0uidues2oqmj8j0jh";

    private String script;
	private Integer width;
	private Integer height;
	private Integer priority;
	private AdvBrowserType browserType;
	private AdsBannerType bannerType;//banner
	private AdsLocationEnum location;//location on page
	private Long id;

	private String uri;//partner uri


	/**
	 * Priority, banner type, id and uri are left null here.
	 */
	public ClientAdsProvider(String script,Integer width,
			Integer height, AdvBrowserType browserType,
			AdsLocationEnum location) {
		this.script = script;
		this.width = width;
		this.height = height;
		this.browserType = browserType;
		this.location = location;
	}

	public ClientAdsProvider() {

	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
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

	public AdvBrowserType getBrowserType() {
		return browserType;
	}

	public void setBrowserType(AdvBrowserType browserType) {
		this.browserType = browserType;
	}

	public Integer getPriority() {
		// An unset priority reads as -1, so compareTo places it before any priority of 0 or more.
		if(priority == null){return -1;}
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public boolean isVertical(){
		// The division is done on integers before widening: width 300 and height 600 give 0, which
		// is vertical, while 600 by 300 gives 2 and a square gives 1, both not vertical. A height
		// of zero throws ArithmeticException, and a null dimension fails on unboxing.
		float ratio = width/height;
		if(ratio<1.0f ){
			return true;
		}
		return false;

	}

	public AdsBannerType getBannerType() {
		return bannerType;
	}

	public void setBannerType(AdsBannerType bannerType) {
		this.bannerType = bannerType;
	}

	@Override
	public int compareTo(ClientAdsProvider clientAdsProvider) {
		return Integer.compare(this.getPriority(),clientAdsProvider.getPriority());
	}

	public AdsLocationEnum getLocation() {
		return location;
	}

	public void setLocation(AdsLocationEnum location) {
		this.location = location;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		return "ClientAdsProvider [script=" + script + ", width=" + width
				+ ", height=" + height + ", priority=" + priority
				+ ", browserType=" + browserType + ", bannerType=" + bannerType + ", location="
				+ location + ", id=" + id + ", uri=" + uri + "]";
	}

	/**
	 * Assigns each field directly to a fresh instance, so setters on the copy leave this one
	 * unchanged.
	 */
	public ClientAdsProvider copy() {
		ClientAdsProvider copy = new ClientAdsProvider();
		copy.bannerType = this.bannerType;
		copy.browserType = this.browserType;
		copy.height = this.height;
		copy.id = this.id;
		copy.location = this.location;
		copy.priority = this.priority;
		copy.script = this.script;
		copy.uri = this.uri;
		copy.width = this.width;
		return copy;
	}


}
