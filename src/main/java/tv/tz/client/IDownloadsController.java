/*
 * Callback that is invoked whenever the downloads model changes.
 */
package tv.tz.client;

public interface IDownloadsController {

	public void downloadsModelChanged();
}
