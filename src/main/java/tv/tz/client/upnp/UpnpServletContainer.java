/*
 * Runs the UPnP stack's HTTP endpoint on one embedded Jetty server. The stack adds connectors,
 * registers its servlet, and then starts and stops the server through this adapter. Every call is
 * synchronized on the instance, so connector setup, handler swaps, start and stop never
 * interleave.
 */
package tv.tz.client.upnp;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.jupnp.transport.spi.ServletContainerAdapter;

/**
 * Serves the UPnP stack's servlet on a Jetty server of its own. jUPnP 2.7.1's JettyServletContainer
 * adds no connector and reports the configured port (0) back, so the device URLs would name port 0
 * and nothing would answer them.
 */
public class UpnpServletContainer implements ServletContainerAdapter {

	private final Server server = new Server();

	@Override
	public void setExecutorService(ExecutorService executorService) {
		// Jetty serves the requests on its own thread pool.
	}

	/**
	 * The connector is opened at once, so the port returned, which the device URLs name, is the
	 * one really bound, also when port is 0.
	 */
	@Override
	public synchronized int addConnector(String host, int port) throws IOException {
		ServerConnector connector = new ServerConnector(server);
		connector.setHost(host);
		connector.setPort(port);
		connector.open();
		server.addConnector(connector);
		// With port 0 the system picks a free port, say 49152, and that number is returned instead
		// of 0. If open fails, the IOException propagates and the connector is not added.
		return connector.getLocalPort();
	}

	/**
	 * Every request goes to the servlet; the stack registers one per bound address, all for the
	 * same router.
	 */
	@Override
	public synchronized void registerServlet(String contextPath, final Servlet servlet) {
		// Each call replaces the previous handler, so the last servlet registered serves every
		// connector; contextPath plays no part in routing.
		server.setHandler(new AbstractHandler() {
			@Override
			public void handle(String target, Request baseRequest, HttpServletRequest request,
					HttpServletResponse response) throws IOException, ServletException {
				// Marking the request handled keeps Jetty from answering it as not found after the
				// servlet returns.
				baseRequest.setHandled(true);
				servlet.service(request, response);
			}
		});
	}

	@Override
	public synchronized void startIfNotRunning() {
		// Checking the starting state as well keeps a second call from starting the server while
		// it is still coming up.
		if (!server.isStarted() && !server.isStarting()) {
			try {
				server.start();
			} catch (Exception e) {
				// The adapter methods declare no checked exceptions, so Jetty's are wrapped.
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public synchronized void stopIfRunning() {
		if (!server.isStopped() && !server.isStopping()) {
			try {
				server.stop();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
