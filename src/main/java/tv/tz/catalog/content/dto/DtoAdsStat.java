/*
 * Serializable record of one ad statistic: a provider id, a statistic parameter, a location, a
 * component and a Long value. All five are null until their setters run. The class only stores and
 * returns them.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;

import tv.tz.catalog.ads.AdsLocationEnum;
import tv.tz.catalog.ads.AdsProviderComponentEnum;
import tv.tz.catalog.statistics.AdsStatParam;

public class DtoAdsStat implements Serializable {
	private static final long	serialVersionUID	= 562149222235278199L;
	private Long providerId;
	private AdsStatParam param;
	private AdsLocationEnum location;
	private AdsProviderComponentEnum component;
	/**
	 * Boxed, so an unset value is null rather than 0, and unboxing it in arithmetic throws
	 * NullPointerException.
	 */
	private Long value;
	public Long getProviderId() {
		return providerId;
	}
	public void setProviderId(Long providerId) {
		this.providerId=providerId;
	}
	public AdsStatParam getParam() {
		return param;
	}
	public void setParam(AdsStatParam param) {
		this.param=param;
	}
	public AdsLocationEnum getLocation() {
		return location;
	}
	public void setLocation(AdsLocationEnum location) {
		this.location=location;
	}
	
	public Long getValue() {
		return value;
	}
	public void setValue(Long value) {
		this.value=value;
	}
	
	
		
	public AdsProviderComponentEnum getComponent() {
		return component;
	}
	public void setComponent(AdsProviderComponentEnum component) {
		this.component=component;
	}
	/**
	 * Builds the text in field order and shows null as null, for example DtoAdsStat [providerId=3,
	 * param=null, location=null, component=null, value=10].
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DtoAdsStat [providerId=");
		builder.append(providerId);
		builder.append(", param=");
		builder.append(param);
		builder.append(", location=");
		builder.append(location);
		builder.append(", component=");
		builder.append(component);
		builder.append(", value=");
		builder.append(value);
		builder.append("]");
		return builder.toString();
	}

	
}
