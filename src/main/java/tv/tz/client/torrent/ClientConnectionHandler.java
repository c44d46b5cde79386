/*
 * Listening side of the leech connection handler: it gets its server socket from the injected
 * BindHelper, passing itself as the IBindable, and reports the host and port that the helper
 * chose. startAcceptingConnections must succeed before stopAcceptingConnections is called, because
 * stopping closes and drops that channel. cleanBlackList lifts the blocks on peers tracked in the
 * inherited peers map.
 */
package tv.tz.client.torrent;

import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.IOException;
import java.net.InetAddress;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.torrent.BindHelper;
import tv.tz.torrent.IBindable;
import tv.tz.torrent.LeachConnectionHandler;
import tv.tz.torrent.PeerConnectionModel;

@Named
@Singleton
public class ClientConnectionHandler extends LeachConnectionHandler implements IBindable {
  private static final Logger         log = LoggerFactory.getLogger(ClientConnectionHandler.class);

  NioServerSocketChannel              ioAcceptor;

  @Inject
  private BindHelper                  bindHelper;

  public ClientConnectionHandler() throws IOException {
  }

  public void cleanBlackList() {
    if (peers == null) {
      return;
    }
    // Locks the inherited peers map so the scan does not race other threads that change it; only
    // peers in the BLOCKED state are unblocked, and every other state is skipped.
    synchronized (peers) {
      for (PeerConnectionModel peerConnectionModel : peers.values()) {
        switch (peerConnectionModel.getState()) {
        case BLOCKED:
          peerConnectionModel.unblock();
          break;
        default:
          continue;
        }
      }
    }
  }

  @Override
  protected void startAcceptingConnections() {
    // A second start is refused while the current channel is still active; an inactive leftover
    // channel is simply replaced.
    if (ioAcceptor != null && ioAcceptor.isActive()) {
      throw new IllegalStateException("Connection Acceptor already started !");
    }
    try {
      ioAcceptor = bindHelper.bind(this);
    } catch (IOException e) {
      throw new IllegalStateException("Can't start Connection Acceptor", e);
    }
    // The helper can return null or an inactive channel without throwing, so the result is checked
    // here as well.
    if (ioAcceptor == null || !ioAcceptor.isActive()) {
      throw new IllegalStateException("Can't start ConnectionHandler without a bound socket!");
    }
  }

  @Override
  protected void stopAcceptingConnections() {
    // Precondition: a start has succeeded, since ioAcceptor is dereferenced here without a null
    // check.
    ioAcceptor.close();
    ioAcceptor = null;
  }

  @Override
  public InetAddress getHost() {
    return bindHelper.getHost();
  }

  @Override
  public int getPort() {
    return bindHelper.getPort();
  }
}
