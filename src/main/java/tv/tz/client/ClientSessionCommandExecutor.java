/*
 * Configures the torrent session command executor for the client: a queue-size logging delay of
 * 10000, two asynchronous threads and a fixed queue name, each returned through a method the base
 * class overrides.
 */
package tv.tz.client;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.torrent.TorrentSessionCommandExecutor;

@Named
@Singleton
public class ClientSessionCommandExecutor extends TorrentSessionCommandExecutor {

	private static final int QUEUE_SIZE_LOG_DELAY = 10000;

	@Override
	protected int getQueueSizeLogDelay() {
		return QUEUE_SIZE_LOG_DELAY;
	}

	@Override
	protected int getAsyncThreads() {
		return 2;
	}

	@Override
	protected String getQueueName() {
		return "Client Command queue";
	}

}
