/*
 * Checks that parseQuery form-encodes parameters in insertion order and that a map with no entries
 * gives an empty string. It also checks that the repost address, encoded once more into the share
 * link's url parameter, decodes back intact.
 */
package tv.tzf.anthology.repost;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The repost link: the VK share address with the project's repost URL and its query, as the Controller joins them. */
class RepostHelperTest {

	@Test
	void vkShareLinkCarriesTheWholeRepostAddress() throws Exception {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("content_id", "15");
		params.put("app_id", "3");
		params.put("snet", RepostEnum.VK.getName());
		params.put("note", "a&b c");
		String query = RepostHelper.parseQuery(params);
		// Order follows the LinkedHashMap; in "a&b c" the & becomes %26 and the space becomes +,
		// so the value cannot split the query.
		assertEquals("content_id=15&app_id=3&snet=vk&note=a%26b+c", query);

		String link = RepostEnum.VK.getUrl()
				+ URLEncoder.encode("http://repost.example/r" + "?" + query, StandardCharsets.UTF_8.toString());
		assertEquals("http://vk.com/share.php?url=", link.substring(0, link.indexOf("url=") + 4));
		String shared = URLDecoder.decode(link.substring(link.indexOf("url=") + 4), "UTF-8");
		assertEquals("http://repost.example/r?content_id=15&app_id=3&snet=vk&note=a%26b+c", shared);
		assertEquals("", RepostHelper.parseQuery(new LinkedHashMap<>()));
	}
}
