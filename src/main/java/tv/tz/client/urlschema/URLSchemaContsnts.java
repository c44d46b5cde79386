/*
 * Shared constants for the custom URL scheme: its prefix, the query encoding and two parameter
 * names.
 */
package tv.tz.client.urlschema;

import java.nio.charset.StandardCharsets;

public interface URLSchemaContsnts {
	
	public static final String FTRN_PRFX = "ftrn:";
	public static final String ENC = StandardCharsets.UTF_8.toString();
	public static final String PARAM_OPEN = "open";
	public static final String PARAM_TYPE = "ctype";
}
