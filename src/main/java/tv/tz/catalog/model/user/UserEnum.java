/*
 * Declaration order fixes the role numbers USER 0, ADMIN 1, PARTNER 2, so reordering the constants
 * changes them.
 */
package tv.tz.catalog.model.user;

/**
 * User roles. A login's role number is the ordinal of its constant here.
 */
public enum UserEnum {
	USER,
	ADMIN,
	PARTNER
}
