/*
 * Query parameter names used by streaming requests, each read through getName.
 */
package tv.tz.catalog.model.stream;

public enum StreamParametrsEnum {

	INFO_HASH("hash"), FILE_INDEX("file"), SESSION_ID("sessionid");

	private final String name;

	private StreamParametrsEnum(final String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
