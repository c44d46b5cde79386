/*
 * Has no fields, so an instance carries no account data.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;

/**
 * Tracker account handed to a catalog agent.
 */
public class DtoTrackerUser implements Serializable {
	private static final long serialVersionUID = 1L;
}
