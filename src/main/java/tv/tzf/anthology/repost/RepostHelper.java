/*
 * Builds a URL query string from a map of parameters for a repost link, walking the map once so
 * the pair order is the order the caller's Map implementation iterates in.
 */
package tv.tzf.anthology.repost;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the query part of a repost link.
 */
public class RepostHelper {

    /**
     * Joins the pairs as "key=value" with "&amp;", each key and value URL-encoded in UTF-8, in the
     * map's iteration order. {content_id=5, snet=vk} gives "content_id=5&amp;snet=vk"; an empty map
     * gives "".
     */
    public static String parseQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The separator goes in before every pair except the first, so the result never starts
            // or ends with '&'.
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
