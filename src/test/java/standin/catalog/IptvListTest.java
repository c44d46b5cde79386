/*
 * Checks the IPTV list request from the Controller to the server's answer. A CatalogModel for
 * IPTV, its ClientContentFilter and a Model are wired by hand around one shared EventDispatcher.
 * The Model sends over the client's session, the reply is scanned for each Anthology item's
 * resourceUrl, and the reply is then passed back through the Controller's own command dispatch.
 */
package standin.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static standin.catalog.StandinClient.context;
import static standin.catalog.StandinClient.inject;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import tv.tz.catalog.client.ClientMessageFactory;
import tv.tzf.anthology.dto.DtoSearchResult;
import tv.tz.catalog.content.model.catalog.DtoObjectFactory;
import tv.tz.catalog.server.message.Message;
import tv.tz.client.ClientContentFilter;
import tv.tz.catalog.content.model.ContentFilterDtoFactory;
import tv.tz.client.Controller;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tzf.anthology.dto.DtoItem;
import tv.tzf.anthology.dto.DtoItemProperty;

/**
 * Job 20: Controller.requestIptvContent asks for the IPTV catalog's list with the IPTV model's
 * filter; the stand-in answers GET_IPTV_CONTENT_INFO_LIST with its IPTV channels, each carrying the
 * stream's address, and the answer has its command in the Controller.
 */
class IptvListTest {

	@Test
	void theIptvListHoldsTheChannelsWithTheirStreamAddress() throws Exception {
		// Resources close in reverse order: the client first, then the server.
		try (StandinClient.Standin standin = new StandinClient.Standin(); StandinClient client = standin.client()) {
			// The filter and the IPTV model share one dispatcher, so events from one reach the
			// other.
			EventDispatcher events = new EventDispatcher();
			ClientContentFilter filter = new ClientContentFilter();
			inject(filter, "eventDispatcher", events);
			CatalogModel iptv = new CatalogModel();
			inject(iptv, "contentFilter", filter);
			inject(iptv, "eventDispatcher", events);
			// The IPTV model is initialised before the Model takes it and runs its own init.
			iptv.init(null);
			Model model = new Model();
			inject(model, "iptvModel", iptv);
			model.init();
			// Gives the Controller the client's connection to send over.
			model.setCatalogSession(client.session());
			ContentFilterDtoFactory filters = new ContentFilterDtoFactory();
			inject(filters, "catalogModelFactory", new DtoObjectFactory());
			Controller controller = new Controller();
			inject(controller, "model", model);
			inject(controller, "clientMessageFactory", new ClientMessageFactory());
			inject(controller, "contentFilterFactory", filters);

			controller.requestIptvContent();

			Message reply = client.await("system", "GET_IPTV_CONTENT_INFO_LIST");
			DtoSearchResult result = (DtoSearchResult) reply.getCommandValue();
			// Type ids come from the server's own type table by name, so the scan does not depend
			// on how ids are numbered.
			long anthologyType = standin.server.catalog.data.types.itemType("Anthology");
			long urlType = standin.server.catalog.data.types.property("resourceUrl");
			List<String> urls = new ArrayList<String>();
			for (DtoItem item : result.getDtoExternalData().getAnthologyPack().getItems()) {
				if (item.getTypeId() == anthologyType) {
					for (DtoItemProperty property : item.getProperties()) {
						if (property.getTypeId() == urlType) {
							// Takes the first locale value of each resourceUrl property; an empty
							// locale array would throw ArrayIndexOutOfBoundsException.
							urls.add(property.getLocales()[0]);
						}
					}
				}
			}
			// Exactly one channel comes back, with this stream address, and the total count agrees
			// at 1.
			assertEquals(List.of("http://127.0.0.1/iptv/test.m3u8"), urls);
			assertEquals(Long.valueOf(1), result.getAllCount());

			// the command is registered: an answer it cannot read still ends the waiting
			iptv.setWaitForContentList(true);
			reply.setCommandValue("busy");
			// Dispatched through the Controller by command name, not through a chosen inner
			// command.
			controller.processCommand(context(reply));
			assertFalse(iptv.isWaitForContentList());
		}
	}
}
