/*
 * Checks the client's parental control against real search results. The test builds a client
 * context from CLIENT_BEANS plus the connection codec beans and DtoObjectFactory, and runs the
 * start-up loads by hand. It then takes the dictionaries and one unfiltered search from a
 * StandinClient connection. A ParentControlManagerImpl is built outside the context with control
 * on, age 12 and unknown ratings hidden, and it judges each content item of the result. The
 * verdicts are kept by name and compared with the expected outcome for four titles. The context
 * and the Standin are closed in finally.
 */
package tv.tz.client.anthology;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import standin.catalog.StandinClient;
import tv.tz.catalog.content.dto.DtoContentFilter;
import tv.tz.catalog.content.model.catalog.DtoObjectFactory;
import tv.tz.catalog.server.tcp.protocol.RC4Decoder;
import tv.tz.catalog.server.trafficstat.TrafficStat;
import tv.tz.catalog.server.tcp.protocol.RC4Encoder;
import tv.tz.catalog.server.tcp.protocol.RC4ProtocolProvider;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.Model;
import tv.tz.client.model.ParentalControlModel;
import tv.tz.client.persistance.parentalcontrol.ParentControlManagerImpl;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.dto.DtoSearchResult;
import tv.tzf.anthology.dto.client.DtoAnthologyPack;
import tv.tz.client.lucene.ClientLuceneIndexer;
import tv.tzf.anthology.common.lucene.SubscriptionLuceneIndexer;
import tv.tzf.anthology.model.TypeModel;
import tv.tz.tools.AnthologyTools;
import tv.tzf.anthology.common.AnthologyTypeModelLoader;

/**
 * Job 19: the age ratings the catalog server sends are the dictionary items parentcontrol.xml
 * names, so the parental control filter of the client lets through or holds back each content
 * item of a search by its rating.
 */
class ParentalControlFilterTest {

	@Test
	void theFilterDecidesByTheRatingsOfTheServersContent() throws Exception {
		StandinClient.Standin standin = new StandinClient.Standin();
		List<Class<?>> beans = new ArrayList<Class<?>>(List.of(AnthologyTestContext.CLIENT_BEANS));
		// the codec beans of the catalog connection, which both ends look up through AplicationContextHolder
		beans.addAll(List.of(TrafficStat.class, RC4Encoder.class, RC4Decoder.class, RC4ProtocolProvider.class));
		// the cover models of the search result
		beans.add(DtoObjectFactory.class);
		AnnotationConfigApplicationContext ctx = AnthologyTestContext.context(AnthologyTestContext.database("parental"),
				beans.toArray(new Class<?>[0]));
		try {
			// the start of Controller.run, as AnthologyTestContext.start does it
			ctx.getBean(AnthologyTypeModelLoader.class).load(ctx.getBean(TypeModel.class));
			ctx.getBean(ClientDBAnthologyModelManager.class).load();
			ctx.getBean(ClientLuceneIndexer.class).init();
			ctx.getBean(SubscriptionLuceneIndexer.class).init();
			DtoSearchResult result;
			// The connection closes once the search result is in hand; from here the filter works
			// on local models only.
			try (StandinClient client = standin.client()) {
				// the dictionaries the server pushes after registration join the client's anthology model
				DtoAnthologyPack dictionaries = (DtoAnthologyPack) client.await("system", "GET_DICTIONARIES").getCommandValue();
				AnthologyTestContext.storeDictionaries(ctx, dictionaries);
				// An empty DtoContentFilter asks for an unfiltered search.
				client.send(StandinClient.SYSTEM.createSearchAnthology(new DtoContentFilter()));
				result = (DtoSearchResult) client.await("system", "SEARCH_ANTHOLOGY").getCommandValue();
			}

			Model model = new Model();
			ParentalControlModel settings = new ParentalControlModel(null);
			settings.setEnabled(true);
			// With age 12, any rating above 12 fails; with showUnknownRates false, content without
			// a rating fails too.
			settings.setSelectedAge(12);
			settings.setShowUnknownRates(false);
			model.setParentalControlModel(settings);
			ParentControlManagerImpl parentControl = new ParentControlManagerImpl();
			StandinClient.inject(parentControl, "model", model);
			StandinClient.inject(parentControl, "typeModel", ctx.getBean(TypeModel.class));
			StandinClient.inject(parentControl, "eventDispatcher", new EventDispatcher());
			// init runs only after all three fields are injected.
			parentControl.init();

			// A TreeMap keyed by name holds one verdict per name; a repeated name keeps only the
			// last verdict.
			TreeMap<String, Boolean> allowed = new TreeMap<String, Boolean>();
			MiniAnthologyModel all = ctx.getBean(ClientAnthologyFactory.class).createModel(result.getDtoExternalData());
			// splitByAnthologyList yields one model per anthology, so each item is judged on its
			// own.
			for (MiniAnthologyModel content : all.splitByAnthologyList()) {
				String name = AnthologyTools.getProperty(content.getAnthology(), ItemPropertyTypeEnum.NAME);
				allowed.put(name, parentControl.isContentAlowedByParentControl(content));
			}
			// MPAA G (9001) passes; RF 16+ (9014) and 18+ (9015) are above 12; unrated ones are held back
			assertEquals(Boolean.TRUE, allowed.get("Лисёнок и звёзды"));
			assertEquals(Boolean.FALSE, allowed.get("Далёкая орбита"));
			assertEquals(Boolean.FALSE, allowed.get("Следствие на Неве"));
			assertEquals(Boolean.FALSE, allowed.get("Тихая гавань"));
		} finally {
			AnthologyTestContext.stop(ctx);
			standin.close();
		}
	}
}
