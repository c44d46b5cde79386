/*
 * Names four image kinds: cover, web cover, category cover and screenshot.
 */
package tv.tz.catalog.content.dto;

public enum CoverTypeEnum {
	COVER,
	WEB_COVER,
	CATEGORY_COVER,
	SCREENSHOT
}
