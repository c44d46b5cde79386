/*
 * Converts between a map of field names to value lists and one string of "field:value" pairs
 * joined by commas. Each name and value is URL-encoded in UTF-8, so commas and colons inside them
 * cannot be confused with the separators. buidFilterMap reverses this, grouping decoded values
 * under their decoded field. main runs one sample round trip.
 */
package tv.tz.catalog.server.persistance.filtercategory;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentSetQueryBuilder {

    /**
     * Map key used by main for its sample query.
     */
    public static String QUERY = "query";

    public static StringBuilder buildQueryString(Map<String, List<String>> filtersMap) {
        StringBuilder queryBuilder = new StringBuilder();
        if (filtersMap != null) {
            for (Map.Entry<String, List<String>> entry : filtersMap.entrySet()) {
                String fieldName = entry.getKey();
                // If encoding throws, the rest of this field's values are skipped without notice
                // and the loop moves on to the next field.
                try {
                    String encodedFieldName;

                    // The name is encoded once and reused for each of its values.
                    encodedFieldName = URLEncoder.encode(fieldName, "UTF-8");

                    for (String query : entry.getValue()) {
                        // A comma goes only between pairs, never before the first one.
                        if (queryBuilder.length() != 0)
                            queryBuilder.append(",");

                        queryBuilder.append(encodedFieldName);
                        queryBuilder.append(":");

                        // For example, "+favorits:[1 TO 1]" becomes "%2Bfavorits%3A%5B1+TO+1%5D",
                        // giving the pair "query:%2Bfavorits%3A%5B1+TO+1%5D".
                        String encodedQuery = URLEncoder.encode(query, "UTF-8");

                        queryBuilder.append(encodedQuery);
                    }
                } catch (Exception e) {
                }
            }
        }
        return queryBuilder;
    }

    public static Map<String, List<String>> buidFilterMap(String query) {
        // Null or empty input returns null, not an empty map.
        Map<String, List<String>> filterMap = null;
        if ((query != null) && (!query.isEmpty())) {
            filterMap = new HashMap<String, List<String>>();
            String[] terms = query.split(",");
            for (String term : terms) {
                // A limit of 2 splits only at the first colon. A term with no colon makes entry[1]
                // throw, and the catch below then skips that term.
                String[] entry = term.split(":", 2);
                try {
                    String key = URLDecoder.decode(entry[0], "UTF-8");
                    String value = URLDecoder.decode(entry[1], "UTF-8");
                    List<String> list = filterMap.get(key);
                    if (list == null) {
                        list = new ArrayList<String>();
                        filterMap.put(key, list);
                    }
                    // Values are trimmed after decoding, but keys are not. A repeated key appends
                    // to the same list, so the value order within a key is kept.
                    list.add(value.trim());
                } catch (Exception e) {
                }
            }
        }

        return filterMap;
    }

    /**
     * Encodes the sample map and parses the string back. The parsed map is discarded, and only a
     * blank line is printed.
     */
    public static void main(String[] args) {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        map.put(QUERY, Arrays.asList("+favorits:[1 TO 1]"));
        StringBuilder buildQueryString = buildQueryString(map);
        buidFilterMap(buildQueryString.toString());
        System.out.println();
    }

}
