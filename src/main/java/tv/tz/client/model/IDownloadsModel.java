/*
 * Lets callers look up a download entry by its share id.
 */
package tv.tz.client.model;

public interface IDownloadsModel {

    DownloadInfo getDownloadInfoByShareId(Long shareId);

}
