/*
 * Downloads a VAST document with a new Apache HttpClient on every call; try-with-resources closes
 * the client and the response, and every failure maps to one VastException code.
 */
package tv.tz.client.advertising;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import tv.tz.catalog.statistics.AdsStatParam;
import tv.tz.client.advertising.controller.VastException;

/**
 * Fetches VAST documents and calls ad tracking URLs over HTTP GET.
 */
public class VastHttpClient {

	/**
	 * Applies to both the connection and the socket read, so one call can wait up to 10 s for
	 * each.
	 */
	private static final int TIMEOUT_MILLIS = 10000;

	/**
	 * Returns the response body, read in the charset the response names, else UTF-8. Any answer
	 * other than 200, and any I/O failure, throws VastException with ERR_XML_DNLD_UNABLE.
	 */
	public static String download(String url) throws VastException {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS)
				.setSocketTimeout(TIMEOUT_MILLIS).build();
		try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config).build();
				CloseableHttpResponse response = client.execute(new HttpGet(url))) {
			int status = response.getStatusLine().getStatusCode();
			// A response with no entity gives an empty body rather than null.
			String body = response.getEntity() == null ? ""
					: EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			if (status != HttpStatus.SC_OK) {
				throw new VastException(AdsStatParam.ERR_XML_DNLD_UNABLE, "HTTP " + status + " from " + url);
			}
			return body;
		} catch (IOException | IllegalArgumentException e) {
			VastException vastException = new VastException(AdsStatParam.ERR_XML_DNLD_UNABLE,
					"Unable to download " + url + ": " + e);
			// The cause is attached afterwards because this constructor takes none; initCause
			// would throw if a cause were already set.
			vastException.initCause(e);
			throw vastException;
		}
	}
}
