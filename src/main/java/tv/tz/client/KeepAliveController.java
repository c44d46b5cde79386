/*
 * Sends a keepalive HTTP GET carrying the session and client ids to a URL taken from platform
 * resources. At init, if that URL is set, it hands a task to the injected timer's
 * scheduleWithFixedDelay with 0 and TIMEOUT. The ids and client info are written through the
 * setters and read by the timer task on each run. Each run reads the response fully, counts its
 * bytes and discards them, and only logs failures.
 */
package tv.tz.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.client.ClientTimerTask;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;

@Named
@Singleton
public class KeepAliveController {
	private static final Logger log = LoggerFactory.getLogger(KeepAliveController.class);
	
	private static final long TIMEOUT = 60000;
	
	@Inject
	private ClientTimer timer;
	/**
	 * Shared read buffer that is reused on every run; its contents are never inspected.
	 */
	private byte[] buf = new byte[512];
	private Long clientId;
	private Long sessionId;
	private ClientInfo clientInfo;
	/**
	 * Zero until the first request, so the first run always passes the rate check below.
	 */
	private long lastExecutionTime = 0;
	
	@PostConstruct
	public void init() {
		ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();
		final String keepaliveUrl = resourceManager.getStringResource(ResourceEnum.CLIENT_KEEPALIVE_URL);
		// A missing or blank URL disables keepalive entirely; nothing is scheduled.
		if (keepaliveUrl == null || keepaliveUrl.trim().isEmpty())
			return;
		timer.scheduleWithFixedDelay(new ClientTimerTask() {
			@Override
			protected void execute() {
				InputStream inputStream = null;
				try {
					long executionTime = System.currentTimeMillis();
					// The threshold is 60000 × 0.9 = 54000 ms. A run 50 s after the previous
					// request is skipped, while one at 58 s proceeds and updates
					// lastExecutionTime.
					if (executionTime - lastExecutionTime < (TIMEOUT * 0.9)) {
						log.error("Skiping keepalive request, to fast update...");
						return;
					}
					lastExecutionTime = executionTime;
					// The ids are concatenated as they are, so before the setters run they appear
					// as the text null.
					String strUrl = keepaliveUrl+"?session="+sessionId + "&client=" + clientId;
					if (clientInfo != null) 
						strUrl += "&useros=" + URLEncoder.encode(clientInfo.getOsName()) + "&clientversion=" + clientInfo.getVersion();
					log.debug("Keepalive request url: {}", strUrl);
					URL url = new URL(strUrl);
					URLConnection connection = url.openConnection();
					inputStream = connection.getInputStream();
					int readed;
					long totalReaded = 0;
					// The loop stops when read returns 0 or -1. The body is drained only to count
					// the bytes for the debug log.
					while((readed = inputStream.read(buf)) > 0) {
						totalReaded+=readed;
					}
					inputStream.close();
					log.debug("Keepalive request complete readed {} bytes.", totalReaded);
				} catch (Throwable e) {
					log.error("Unable to send keepalive request:", e);
				} finally {
					try {
						if (inputStream != null)
							inputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}, 0, TIMEOUT);
	}
	
	public void setClientId(Long clientId) {
		this.clientId = clientId;
	}
	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}
	public void setClientInfo(ClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}
}
