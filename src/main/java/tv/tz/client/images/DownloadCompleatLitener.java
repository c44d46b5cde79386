/*
 * Receives downloaded bytes, or null on failure, with the requested hash.
 */
package tv.tz.client.images;

public interface DownloadCompleatLitener {
	void success(byte[] image, String hashe);
}
