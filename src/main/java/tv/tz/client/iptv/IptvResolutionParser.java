/*
 * Looks up the streaming URLs a server offers for one stream, keyed by resolution, through two
 * HTTP GET requests on one client. The first request to the given URL returns a body whose text
 * after '=' names a node. getUrlForGetResolutionList joins that node with the port and path parts
 * of the original URL to address the node's playlist.m3u8. The second request reads that playlist
 * and pairs each stream info line's RESOLUTION value with the variant URL on the line after it.
 */
package tv.tz.client.iptv;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IptvResolutionParser
{
    private static final Logger log = LoggerFactory.getLogger(IptvResolutionParser.class);

    public Map<String, String> getStreamingUrlByResolution(String url) throws Exception
    {
        Map<String, String> resolutionMap = null;

        HttpClient client = new HttpClient();
        // Both timeouts are in milliseconds, so a silent server fails each request after five
        // seconds instead of blocking.
        client.getParams().setParameter("http.connection.timeout", 5000);
        client.getParams().setParameter("http.socket.timeout", 5000);
        client.getParams().setParameter("http.connection.stalecheck", false);
        client.getParams().setParameter("http.tcp.nodelay", true);

        GetMethod method = new GetMethod(url);
        int executeMethod = client.executeMethod(method);
        if (executeMethod == 200)
        {
            // the response names the node to use after the '='
            String responseBodyAsString = method.getResponseBodyAsString();
            // Index 1 is the text between the first '=' and any second one; a body without '='
            // makes the next line throw ArrayIndexOutOfBoundsException.
            String[] redirectString = responseBodyAsString.split("=");
            String nodeAddress = redirectString[1];
            String urlForResolutions = getUrlForGetResolutionList(nodeAddress, url);

            method = new GetMethod(urlForResolutions);
            executeMethod = client.executeMethod(method);
            if (executeMethod == 200)
            {
                resolutionMap = new HashMap<String, String>();
                responseBodyAsString = method.getResponseBodyAsString();
                String[] rawM3uArray = responseBodyAsString.split("\n");

                // each stream info tag is followed by the line holding its playlist
                String lastResolution = null;
                for (String m3uLine : rawM3uArray)
                {
                    if (m3uLine.contains("#EXT-X-STREAM-INF"))
                    {
                        // Everything after RESOLUTION= becomes the key, including any attributes
                        // that follow it on the line; a tag line lacking RESOLUTION= throws on the
                        // next line.
                        String[] streamInfTagSplit = m3uLine.split("RESOLUTION=");
                        lastResolution = streamInfTagSplit[1];
                    }
                    else if (lastResolution != null)
                    {
                        String streamingUrl = urlForResolutions.replaceAll("/playlist.m3u8", "/" + m3uLine);
                        resolutionMap.put(lastResolution, streamingUrl);
                        // Clearing the pending resolution stops later non-tag lines from being
                        // mapped to it.
                        lastResolution = null;
                    }
                }
            }
            else
            {
                log.warn("Server returned wrong response = " + executeMethod);
            }
        }
        else
        {
            log.warn("Server returned wrong response = " + executeMethod);
        }

        // Null when either request has a non-200 status; an empty map when the playlist has no
        // stream info tags.
        return resolutionMap;
    }

    private String getUrlForGetResolutionList(String node, String url)
    {
        String[] split = url.split("/");
        String port = split[2].trim().split(":")[1];
        String application = split[3].trim().split("=")[1];
        String id = split[4];
        String quality = split[5];
        String string = "http://" + node + ":" + port + "/" + application + "/" + id + "/" + quality + "/playlist.m3u8";
        return string;
    }
}
