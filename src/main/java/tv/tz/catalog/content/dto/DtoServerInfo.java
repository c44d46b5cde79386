/*
 * Has no fields, so a serialized instance holds no data.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;

/**
 * One server of a DtoServersInfo list.
 */
public class DtoServerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
