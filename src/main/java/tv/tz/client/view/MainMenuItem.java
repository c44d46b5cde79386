/*
 * Lists the entries of the main menu as plain constants.
 */
package tv.tz.client.view;

public enum MainMenuItem {
	MAIN_PAGE, ONLINE_CATALOG, OFFLINE_CATALOG, DOWNLOADS, CHAT, SETTINGS, HELP, IPTV, LETTERS, SUBSCRIPTION_CATALOG
}
