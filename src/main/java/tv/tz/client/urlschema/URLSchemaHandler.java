/*
 * Parses custom-scheme URLs into a request to open one anthology in the online catalog. handle()
 * splits the text after the prefix into decoded key/value pairs, keeps only the numeric open and
 * ctype values, builds an anthology item with that id and content type, puts it into the
 * mini-anthology bean and fires an event to open it. init() asks the platform to register the
 * scheme.
 */
package tv.tz.client.urlschema;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.client.Platform;
import tv.tz.client.PlatformProvider;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.catalog.CatalogOpenContent;
import tv.tz.client.model.Model;
import tv.tz.client.view.MainMenuItem;
import tv.tz.util.AplicationContextHolder;
import tv.tz.util.Utils;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;

@Named
@Singleton
public class URLSchemaHandler implements URLSchemaContsnts{
	protected static final Logger log = LoggerFactory.getLogger(URLSchemaHandler.class);

	/**
	 * Taken once, when the object is built, from the platform current at that moment.
	 */
	private Platform platform = PlatformProvider.getCurrentPlatform();
	
	@Inject
	private EventDispatcher eventDispatcher;
	
	@Inject
	private Model model;
	
	@Inject
	private ClientTimer clientTimer;
	
	/**
	 * Registration errors are only logged at debug level, so the handler stays usable without the
	 * scheme.
	 */
	public void init() {
		try {
			platform.setURLSchema();
		} catch (Exception e) {
			log.debug("Exception on init URLSchemaHandler", e);
		}		
	}
	
	public void handle(String url) {
		if (url == null) {
    		return;
    	}    			
		if (!url.startsWith(FTRN_PRFX)) {
    		return;
    	}
		try {
			Map<String, String> queryPairs = new HashMap<String, String>();
			// Everything after the prefix is treated as the query; for "ftrn:open=5&ctype=2" this
			// gives "open=5&ctype=2".
			String query = url.substring(url.indexOf(FTRN_PRFX) + FTRN_PRFX.length());
			String[] pairs = query.split("&");
			for (String pair : pairs) {
				int idx = pair.indexOf("=");
				// A single pair without "=" makes the whole URL ignored, not just that pair.
				if (idx < 0) {
					return;
				}
			    // Keys and values are decoded and trimmed; for a repeated key the last value wins.
			    queryPairs.put(URLDecoder.decode(pair.substring(0, idx), ENC).trim(), URLDecoder.decode(pair.substring(idx + 1), ENC).trim());
			}
			
			String open = queryPairs.get(PARAM_OPEN);
			String ctype = queryPairs.get(PARAM_TYPE);
			if (open == null || ctype == null) {
				return;
			}
			
			// Both values must be digits only, so Long.valueOf below gets a plain number.
			if (!(Utils.isDigits(open) && Utils.isDigits(ctype))) {
				return;
			}
			
			// For the example above this builds an anthology item with id 5 and a content-type
			// property of "2".
			Item item = new Item(ItemTypeEnum.ANTHOLOGY.getType());
			item.setId(Long.valueOf(open));
			item.addProperty(new ItemProperty(item, ItemPropertyTypeEnum.CONTENT_TYPE.getId(), ctype));								
			
			// The bean comes from the application context, so the item is added to that bean's
			// item list.
			MiniAnthologyModel miniAnthologyModel = AplicationContextHolder.getBean(MiniAnthologyModel.class);
			miniAnthologyModel.setAnthologyId(item.getId());
			miniAnthologyModel.getItems().add(item);
			
			eventDispatcher.fireEvent(new CatalogOpenContent(this
															, model.getOnlineCatalog()
															, miniAnthologyModel
															, MainMenuItem.ONLINE_CATALOG));			
		} catch (UnsupportedEncodingException e) {
			log.debug("Exception on process ftrn url", e);
		}		
		
	}
	
	/**
	 * Calls handle once on an instance made with new, so none of the injected fields are set.
	 */
	public static void main(String[] args) throws Exception {
		URLSchemaHandler u = new URLSchemaHandler();
		u.handle("ftrn:open=1&type=0");
	}
}
