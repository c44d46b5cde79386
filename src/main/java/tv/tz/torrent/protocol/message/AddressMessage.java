/*
 * Carries an IPv4 address packed into an int, first octet in the top byte, plus a 16-bit port. It
 * has no message type, so the encoder writes it as six raw bytes.
 */
package tv.tz.torrent.protocol.message;

public class AddressMessage extends PeerMessage{
	private int ip;
	private short port;
	
	public AddressMessage() {
		super(null);
	}
	
	public AddressMessage(int ip, short port) {
		this();
		this.ip = ip;
		this.port = port;
	}
	
	public int getIp() {
		return ip;
	}
	
	public void setIp(int ip) {
		this.ip = ip;
	}
	
	public short getPort() {
		return port;
	}
	
	public void setPort(short port) {
		this.port = port;
	}

	@Override
	public String toString() {
		// Octets are read from high byte to low; masking the port prints it unsigned, so a stored
		// short of -1 shows as 65535.
		return new StringBuilder("ProxyConnectMessage [ip=")
				.append(String.format("%d.%d.%d.%d", (ip >> 24) & 0xff,(ip >> 16) & 0xff, (ip >> 8) & 0xff, ip & 0xff))
				.append(", port=").append(port & 0xffff).append("]").toString();
	}
	
	
}
