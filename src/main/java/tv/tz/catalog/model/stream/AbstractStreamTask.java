/*
 * Factory for two kinds of TorrentStreamer, and either kind may throw.
 */
package tv.tz.catalog.model.stream;

public abstract class AbstractStreamTask {

	public abstract TorrentStreamer createStreamer() throws Exception;

	public abstract TorrentStreamer createFileStreamer() throws Exception;

}
