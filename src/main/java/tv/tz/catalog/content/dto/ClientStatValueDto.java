/*
 * Serializable pair of a report date and a value, both boxed Longs that are null until set.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;

public class ClientStatValueDto implements Serializable {
	private static final long	serialVersionUID	= 4437120711851622591L;
	private Long reportDate;
	private Long value;
	public Long getReportDate() {
		return reportDate;
	}
	public void setReportDate(Long reportDate) {
		this.reportDate=reportDate;
	}
	public Long getValue() {
		return value;
	}
	public void setValue(Long value) {
		this.value=value;
	}
	/**
	 * Prints both fields in order, with null shown as the text null, for example
	 * ClientStatValueDto [reportDate=null, value=5].
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ClientStatValueDto [reportDate=");
		builder.append(reportDate);
		builder.append(", value=");
		builder.append(value);
		builder.append("]");
		return builder.toString();
	}
	
	
	
	

}
