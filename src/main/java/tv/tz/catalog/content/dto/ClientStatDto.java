/*
 * Serializable wrapper around a map from StatParam to ClientStatValueDto. The map is created in
 * the constructor and has no setter, so callers fill it through the live map that getStat returns.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import tv.tz.catalog.statistics.StatParam;

public class ClientStatDto implements Serializable {
	private static final long serialVersionUID = -8060109407341008218L;
	private Map<StatParam, ClientStatValueDto> stat;
	
	public ClientStatDto() {
		stat=new HashMap<>();
	}
	
	
	public Map<StatParam, ClientStatValueDto> getStat() {
		return stat;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ClientStatDto [stat=");
		builder.append(stat);
		builder.append("]");
		return builder.toString();
	}

}
