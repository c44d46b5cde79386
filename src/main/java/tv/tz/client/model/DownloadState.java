/*
 * Names the four states a download or a download group can take.
 */
package tv.tz.client.model;

public enum DownloadState {
    RUNNING, STOPPED, QUEUED, REMOVED
}
