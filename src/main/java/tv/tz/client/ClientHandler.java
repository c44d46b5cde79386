/*
 * Client-side handler that supplies the injected event dispatcher and CPM statistics aggregator to
 * the base handler through its overridden getters.
 */
package tv.tz.client;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.statistics.AbstractStatCounter;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.statistic.ClientCPMAggrigator;

@Named
@Singleton
public class ClientHandler extends AbstractClientHandler {

	@Inject
	private ClientCPMAggrigator clientCPMAggrigator;

	@Inject
	private AbstractEventDispatcher eventDispatcher;

	@Override
	public AbstractEventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	@Override
	public AbstractStatCounter getClientCPMAggrigator() {
		return clientCPMAggrigator;
	}

}
