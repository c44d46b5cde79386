/*
 * Associates a channel id with a map of string keys to string values for that channel, and renders
 * both as text for logging.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;
import java.util.Map;

public class DtoIptvStreamingList implements Serializable {

	private static final long	serialVersionUID	= 4756952651677096816L;

	private Long				channelId;

	private Map<String, String>	channelResolution;

	public Long getChannelId() {
		return channelId;
	}

	public void setChannelId(Long channelId) {
		this.channelId = channelId;
	}

	public Map<String, String> getChannelResolution() {
		return channelResolution;
	}

	public void setChannelResolution(Map<String, String> channelResolution) {
		this.channelResolution = channelResolution;
	}

	/**
	 * Produces output such as DtoIptvStreamingList [channelId=5, channelResolution={a=b}]. A null
	 * id or map prints as null through StringBuilder.append.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DtoIptvStreamingList [channelId=");
		builder.append(channelId);
		builder.append(", channelResolution=");
		builder.append(channelResolution);
		builder.append("]");
		return builder.toString();
	}

}
