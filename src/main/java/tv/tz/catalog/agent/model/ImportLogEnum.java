/*
 * Field labels for import log lines, each with a leading space and ending in ": ", so they can be
 * concatenated directly with values.
 */
package tv.tz.catalog.agent.model;

public enum ImportLogEnum {

	SOURCE_TYPE(" source_type: "),
	SOURCE_ID(" source_id: "), 
	SHARE_ID(" share_id: "), 
	RESULT(" result: "), 
	ERROR_MESSAGE(" error_message: ");
	
	private final String name;
	private ImportLogEnum(String name){
		this.name = name;
	};
	public String getName() {
		return this.name;
	}
}
