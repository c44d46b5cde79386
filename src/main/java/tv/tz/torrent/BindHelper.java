/*
 * Binds a listening Netty server channel for an IBindable and exposes the bound host, port and
 * addresses.
 */
package tv.tz.torrent;

import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.IOException;
import java.net.InetAddress;

public interface BindHelper {
    NioServerSocketChannel bind(IBindable handler) throws IOException;
    InetAddress getHost();
    int getPort();
    InetAddress getLocalHostAddress();
    InetAddress getExactAddress();
}
