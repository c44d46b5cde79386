/*
 * Binds the torrent listener to a local port and, when the local address is site-local, tries to
 * publish that port through a UPnP router port mapping. bind first tries ports 6881 to 6889 on the
 * host given to setLocalAddress. For a private host it then starts UPnP discovery and waits up to
 * two seconds for the asynchronous callbacks. The done flag and the portMapping monitor are shared
 * between the waiting thread and the UPnP callback threads. Once mapped is set, getHost and
 * getPort report the router's external address and port instead of the local socket.
 */
package tv.tz.client.torrent;

import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.registry.Registry;
import org.jupnp.support.igd.PortMappingListener;
import org.jupnp.support.igd.callback.GetExternalIP;
import org.jupnp.support.igd.callback.PortMappingAdd;
import org.jupnp.support.model.PortMapping;

import tv.tz.client.upnp.UpnpMediaService;
import tv.tz.torrent.BindHelper;
import tv.tz.torrent.IBindable;
import tv.tz.util.Utils;

@Named
@Singleton
public class ServerSocketProvider implements BindHelper {
  private static final Logger log             = LoggerFactory.getLogger(ServerSocketProvider.class);

  /**
   * Inclusive range scanned by bindLocalSocket, nine ports in all.
   */
  public static final int     PORT_RANGE_START = 6881;
  public static final int     PORT_RANGE_END   = 6889;

  /**
   * Milliseconds that bindMappedSocket waits for the mapping callbacks before settling on the
   * local address.
   */
  private static final long   MAP_TIMEOUT     = 2000;

  @Inject
  private UpnpMediaService    upnpMediaService;

  /**
   * True when the local host is site-local; only then does bind attempt a UPnP mapping.
   */
  private boolean             privateAddress;

  private InetAddress         localHost;

  private PortMapping         portMapping;

  private Device              device;

  protected Service           service;

  private InetAddress         externalIPAddress;

  private boolean             mapped          = false;

  /**
   * Set when the mapping succeeds or the wait gives up; a GetExternalIP reply that arrives after
   * it is set stops before requesting a mapping.
   */
  private boolean             done            = false;

  private NioServerSocketChannel              ioAcceptor;

  private IBindable           bindable;

  private InetSocketAddress   localInetSocket;

  @Override
  public NioServerSocketChannel bind(IBindable bindable) throws IOException {
    this.bindable = bindable;
    // An active channel from an earlier call is reused; an inactive one resets all mapping state
    // so binding starts over.
    if (ioAcceptor != null) {
      if (ioAcceptor.isActive()) {
        return ioAcceptor;
      } else {
        clean();
      }
    }

    // Needs localHost from setLocalAddress; the locally bound channel is kept and returned even if
    // mapping later fails.
    bindLocalSocket();

    if (!privateAddress) {
      log.debug("External ip found.");
      return ioAcceptor;
    } else {
      log.debug("External ip NOT found, trying to map...");
    }

    bindMappedSocket();

    return ioAcceptor;
  }

  private void clean() {
    portMapping = null;
    device = null;
    service = null;
    externalIPAddress = null;
    mapped = false;
    done = false;
    ioAcceptor = null;
  }

  protected void bindMappedSocket() throws IOException {
    try {
      mapPort();
      long time = System.currentTimeMillis();
      // Waits in one-second slices so the elapsed time is rechecked, and onMapComplete's notifyAll
      // ends a wait early; with no router reply, the waits end near 1000 and 2000 ms and the loop
      // exits. Interrupts are swallowed and waiting continues.
      while (!done && (System.currentTimeMillis() - time) < MAP_TIMEOUT) {
        synchronized (portMapping) {
          try {
            portMapping.wait(1000);
          } catch (InterruptedException ignored) {
          }
        }
      }
    } catch (Throwable t) {
      log.error("Unable to map port: ", t);
    }

    // Closes the attempt under the same lock the callbacks use, so a GetExternalIP reply arriving
    // afterwards returns without requesting a mapping.
    synchronized (portMapping) {
      if (!done) {
        log.error("Unable bind to external address, binding to local one.");
        done = true;
      }
    }
  }

  private void mapPort() {
    log.error("Starting port mapping...");
    // Requests a TCP mapping for the same port as the local socket, pointing at the local host
    // address.
    portMapping = new PortMapping(localInetSocket.getPort(), localInetSocket.getAddress().getHostAddress(), PortMapping.Protocol.TCP, "My Port Mapping");
    upnpMediaService.start();

    PortMappingListener portMappingListener = new PortMappingListener(portMapping) {
      @Override
      public void deviceAdded(final Registry registry, final Device device) {
        // Each discovered device is asked for its connection service, and devices without one are
        // ignored.
        final Service service = discoverConnectionService(device);

        if (service == null)
          return;
        upnpMediaService.getUpnpService().getControlPoint().execute(new GetExternalIP(service) {
          @Override
          protected void success(final String externalIPAddress) {
            synchronized (portMapping) {
              if (done)
                return;
            }
            log.info("Discovered Router with external ip: " + externalIPAddress);
            // A router whose own WAN address is private cannot make the port reachable from
            // outside, so no mapping is requested for it.
            if (Utils.isPrivateAddress(externalIPAddress)) {
              log.info("Router doesn't have real external ip, skipping...");
              return;
            }
            log.info("ip is real, adding port forward.");
            try {
              ServerSocketProvider.this.externalIPAddress = InetAddress.getByName(externalIPAddress);
            } catch (UnknownHostException e) {
              throw new RuntimeException("Error:", e);
            }
            ServerSocketProvider.this.device = device;
            ServerSocketProvider.this.service = service;
            portMapping.setRemoteHost(externalIPAddress);
            upnpMediaService.getUpnpService().getControlPoint().execute(new PortMappingAdd(service, portMapping) {
              @Override
              public void success(final ActionInvocation invocation) {
                // mapped is set before onMapComplete wakes the waiting thread, so getHost and
                // getPort already report the external endpoint when bind returns.
                mapped = true;
                onMapComplete();
                log.info("Port sucessfully mapped to {}:{}!", getHost(), getPort());
              }

              @Override
              public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                log.error("Error mapping port: " + defaultMsg);
              }
            });
          }

          @Override
          public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            log.error(defaultMsg);
          }
        });
      }
    };

    // The listener is registered before the search starts, so devices that answer the search reach
    // deviceAdded.
    upnpMediaService.getUpnpService().getRegistry().addListener(portMappingListener);
    upnpMediaService.getUpnpService().getControlPoint().search();
  }

  private void onMapComplete() {
    synchronized (portMapping) {
      done = true;
      portMapping.notifyAll();
    }
  }

  @Override
  public InetAddress getHost() {
    if (mapped) {
      return externalIPAddress;
    } else {
      return localInetSocket.getAddress();
    }
  }

  @Override
  public int getPort() {
    if (mapped) {
      return portMapping.getExternalPort().getValue().intValue();
    } else {
      return localInetSocket.getPort();
    }
  }

  protected void bindLocalSocket() throws IOException {
    // Tries each port in order and keeps the first one that binds; for example, if 6881 and 6882
    // are taken, the socket ends up on 6883.
    for (int port = PORT_RANGE_START; port <= PORT_RANGE_END; port++) {
      localInetSocket = new InetSocketAddress(localHost, port);
      try {
        ioAcceptor = bindable.bind(localInetSocket);
        return;
      } catch (IOException e) {
        log.info("Could not bind to {} !", localInetSocket);
      }
    }

    // Cleared so that getHost and getPort do not report a port that could not be bound.
    localInetSocket = null;
    throw new IOException("Unable to bind local socket on " + localHost.getHostAddress() + " port range: [" + PORT_RANGE_START + " - " + PORT_RANGE_END + "]");
  }

  public void setLocalAddress(InetSocketAddress inetAddress) {
    this.localHost = inetAddress.getAddress();
    // isSiteLocalAddress is true for the private IPv4 ranges 10/8, 172.16/12 and 192.168/16, which
    // are the cases that trigger UPnP mapping.
    privateAddress = this.localHost.isSiteLocalAddress();
  }

  @Override
  public InetAddress getLocalHostAddress() {
    return localHost;
  }

  @Override
  public InetAddress getExactAddress() {
    return null;
  }
}
