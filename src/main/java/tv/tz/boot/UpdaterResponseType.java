/*
 * PING_OK is the success case; UpdateDownloader reports the other two as failures.
 */
package tv.tz.boot;

/**
 * Outcome of the periodic update check: the catalog connection is opened only on PING_OK.
 */
public enum UpdaterResponseType {
	PING_OK, TECHNICAL_WORKS, NETWORK_PROBLEMS
}
