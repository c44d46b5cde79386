/*
 * Opens a Netty NIO server channel listening on the given socket address.
 */
package tv.tz.torrent;

import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.IOException;
import java.net.InetSocketAddress;

public interface IBindable {
    NioServerSocketChannel bind(InetSocketAddress inetSocketAddress) throws IOException;
}
