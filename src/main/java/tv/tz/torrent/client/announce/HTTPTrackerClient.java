package tv.tz.torrent.client.announce;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.torrent.SharedTorrentConterner;
import tv.tz.torrent.bcodec.BDecoder;
import tv.tz.torrent.bcodec.BEValue;
import tv.tz.torrent.client.ITorrentInfo;
import tv.tz.torrent.common.Peer;
import tv.tz.torrent.common.protocol.TrackerMessage.AnnounceRequestMessage.RequestEvent;

/**
 * Announces over HTTP: a GET with the announce parameters, answered by a bencoded dictionary
 * holding the interval and the peers (compact or as a list of dictionaries).
 */
public class HTTPTrackerClient extends TrackerClient {

	private static final Logger log = LoggerFactory.getLogger(HTTPTrackerClient.class);

	private static final int TIMEOUT = 15000;

	public HTTPTrackerClient(SharedTorrentConterner torrent, Peer peer, URI tracker) {
		super(torrent, peer, tracker);
	}

	@Override
	public void announce(RequestEvent event, boolean inhibitEvents) throws AnnounceException {
		byte[] answer;
		try {
			URL url = buildAnnounceURL(event);
			log.debug("Announcing {} to {}", event, url);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				answer = out.toByteArray();
			} finally {
				in.close();
				connection.disconnect();
			}
		} catch (IOException e) {
			throw new AnnounceException("Error announcing to " + tracker + ": " + e.getMessage(), e,
					AnnounceException.ERROR_TYPE.NETWORK_ISSUE);
		}
		handleAnswer(answer, inhibitEvents);
	}

	private URL buildAnnounceURL(RequestEvent event) throws IOException {
		ITorrentInfo info = torrent.getTorrentInfo();
		String base = tracker.toString();
		StringBuilder url = new StringBuilder(base).append(base.contains("?") ? '&' : '?');
		url.append("info_hash=").append(encode(info.getInfoHash()));
		url.append("&peer_id=").append(encode(peer.getPeerId().array()));
		url.append("&port=").append(peer.getPort());
		url.append("&uploaded=").append(info.getUploaded());
		url.append("&downloaded=").append(info.getDownloaded());
		url.append("&left=").append(info.getLeft());
		url.append("&compact=1");
		if (event != RequestEvent.NONE) {
			url.append("&event=").append(event.getEventName());
		}
		url.append("&ip=").append(peer.getAddress().getHostAddress());
		return new URL(url.toString());
	}

	private static String encode(byte[] bytes) throws UnsupportedEncodingException {
		return URLEncoder.encode(new String(bytes, "ISO-8859-1"), "ISO-8859-1");
	}

	private void handleAnswer(byte[] answer, boolean inhibitEvents) throws AnnounceException {
		int complete;
		int incomplete;
		int interval;
		List<Peer> peers = new ArrayList<Peer>();
		try {
			Map<String, BEValue> map = BDecoder.bdecode(answer).getMap();
			if (map.containsKey("failure reason")) {
				throw new AnnounceException(map.get("failure reason").getString(),
						AnnounceException.ERROR_TYPE.TRACKER_ERROR_MESSAGE);
			}
			interval = map.get("interval").getInt();
			complete = map.containsKey("complete") ? map.get("complete").getInt() : 0;
			incomplete = map.containsKey("incomplete") ? map.get("incomplete").getInt() : 0;
			BEValue peersValue = map.get("peers");
			if (peersValue.getValue() instanceof byte[]) {
				byte[] compact = peersValue.getBytes();
				for (int i = 0; i + 6 <= compact.length; i += 6) {
					InetAddress ip = InetAddress.getByAddress(new byte[] { compact[i], compact[i + 1], compact[i + 2], compact[i + 3] });
					int port = ((compact[i + 4] & 0xFF) << 8) | (compact[i + 5] & 0xFF);
					peers.add(new Peer(ip, port, null));
				}
			} else {
				for (BEValue peerValue : peersValue.getList()) {
					Map<String, BEValue> peerInfo = peerValue.getMap();
					BEValue peerId = peerInfo.get("peer id");
					peers.add(new Peer(InetAddress.getByName(peerInfo.get("ip").getString()), peerInfo.get("port").getInt(),
							peerId == null ? null : ByteBuffer.wrap(peerId.getBytes())));
				}
			}
		} catch (AnnounceException e) {
			throw e;
		} catch (Exception e) {
			throw new AnnounceException("Invalid answer from " + tracker + ": " + e.getMessage(), e,
					AnnounceException.ERROR_TYPE.TRACKER_INCORRECT_MESSAGE);
		}
		if (!inhibitEvents) {
			fireAnnounceResponseEvent(complete, incomplete, interval);
			fireDiscoveredPeersEvent(peers);
		}
	}
}
