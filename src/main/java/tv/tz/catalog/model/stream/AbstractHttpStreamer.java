/*
 * Runs an embedded Jetty server that answers each HTTP request by streaming one file, with support
 * for byte ranges. init builds a Server on the address the subclass supplies, registers this
 * handler and sets ready only if start succeeds. For every request, handle takes the session id
 * parameter, asks the subclass for a TorrentStreamer, works out the byte range, writes status and
 * length headers and passes the output stream to the streamer. Whether it succeeds or fails, the
 * session is then handed to removeTorrentStreamer and the streamer is closed.
 */
package tv.tz.catalog.model.stream;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.io.EofException;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractHttpStreamer extends AbstractHandler {

	private static final Logger log = LoggerFactory.getLogger(AbstractHttpStreamer.class);

	protected boolean ready = false;

	public void init() {
		final Server server = new Server(this.getStreamingAddress());
		server.setHandler(this);
		try {
			server.start();
			this.ready = true;
		} catch (final Exception e) {
			log.warn("Unable to start streaming server", e);
		}
	}

	/**
	 * Substring match on the lower-cased header name, so targetName must be lower case; the first
	 * name that contains it wins, and null means no header matched.
	 */
	protected static String getHeader(final HttpServletRequest request, final String targetName) {
		final Enumeration<String> headerNames = request.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			final String headerName = headerNames.nextElement();
			if (headerName.toLowerCase().contains(targetName)) {
				final String header = request.getHeader(headerName);
				return header;
			}
		}
		return null;
	}

	@Override
	public void handle(final String url, final Request request, final HttpServletRequest servletRequest,
			final HttpServletResponse servletResponse) throws IOException, ServletException {
		TorrentStreamer streamer = null;
		String sessionId = null;
		try {
			// Extract requested file info
			sessionId = request.getParameter(StreamParametrsEnum.SESSION_ID.getName());
			// A missing sessionid parameter throws here, so the request goes to the 500 branch
			// below without any streamer being created.
			this.checkSessionId(url, request, sessionId);
			streamer = this.createTorrentStreamer(url, sessionId);
			long totalLength = streamer.getContentLength();
			long from = 0;
			// With no Range header the whole content is sent: from 0 through the last byte.
			long to = totalLength - 1;

			final String value = getHeader(servletRequest, "range");
			if (value != null) {

				try {
					// "bytes=100-199" splits on "=" into "100-199" and then on "-" into from 100
					// and to 199; with "bytes=100-" there is no second part, the inner catch
					// swallows that, and to stays at the last byte.
					String[] split = value.split("=");
					split = split[1].split("-");
					from = Long.parseLong(split[0]);
					try {
						to = Long.parseLong(split[1]);
					} catch (final Exception e) {
					}
				} catch (final Throwable t) {
					log.warn("Unable to parce range header: {}", value);
					log.error("", t);
				}
			}

			// Clamps the end to the content: with totalLength 1000 and "bytes=900-1500", to
			// becomes 999 and requestedLength 100.
			to = Math.min(to, totalLength - 1);

			final long requestedLength = to - from + 1;

			// Send HTTP headers
			servletResponse.addHeader("Content-Type", streamer.getContentType());
			servletResponse.addHeader("Accept-Ranges", "bytes");
			// Any Range header, even one that failed to parse, gets 206 and a Content-Range built
			// from whatever from and to ended as.
			if (value != null) {
				servletResponse.addHeader("Content-Length", String.valueOf(requestedLength));
				servletResponse.addHeader("Content-Range", new StringBuilder().append("bytes ").append(from).append("-").append(to)
						.append("/").append(totalLength).toString());
				servletResponse.setStatus(206);
			} else {
				servletResponse.addHeader("Content-Length", String.valueOf(totalLength));
				servletResponse.setStatus(200);
			}

			final ServletOutputStream outputStream = servletResponse.getOutputStream();

			log.debug("Get content: offset = {} length = {} ", from, requestedLength);
			try {
				streamer.stream(outputStream, from, requestedLength);
			} catch (final EofException e) {
				// client closed the connection
			} catch (final IOException e) {
				log.info("Error on streaming data: ", e);
			}
		} catch (final Throwable t) {
			// Failures from session checks, streamer creation or header setup end here with status
			// 500 and the exception message as the body; a null message makes getBytes throw,
			// which the inner catch only logs.
			log.warn("Error on processing request: {}", t.getMessage());
			log.debug("Error on processing request: ", t);
			servletResponse.setStatus(500);
			ServletOutputStream outputStream = null;
			try {
				outputStream = servletResponse.getOutputStream();
				outputStream.write(t.getMessage().getBytes());
			} catch (final Throwable tt) {
				log.error("Error: ", tt);
			} finally {
				if (outputStream != null) {
					outputStream.close();
				}
			}
		} finally {
			// Runs on success and on failure alike, so sessionId may be null here and streamer may
			// never have been set; closeTorrenStreamer skips a null streamer.
			this.removeTorrentStreamer(sessionId);
			this.closeTorrenStreamer(streamer);
		}
	}

	/**
	 * Rejects only a missing parameter; the message carries the URL and the client address so the
	 * log shows which request had no session.
	 */
	protected void checkSessionId(final String url, final Request request, final String sessionId) throws Exception {
		if (sessionId == null) {
			throw new Exception(new StringBuilder().append("Session is null! url [").append(url).append("] request ip is [")
					.append(request.getRemoteAddr()).append("]").toString());
		}
	}

	protected abstract TorrentStreamer createTorrentStreamer(final String url, final String sessionId);

	protected abstract void removeTorrentStreamer(String sessionId);

	protected abstract InetSocketAddress getStreamingAddress();

	protected void closeTorrenStreamer(final TorrentStreamer streamer) {
		if (streamer != null) {
			streamer.closeStream();
		}
	}

}
