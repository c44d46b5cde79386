/*
 * Wires the client's Controller and OnlineCatalogController by hand against a Spring context and a
 * StandinClient connection, then checks catalog behaviour end to end. start stores the
 * dictionaries the connection delivers first and gives the Model the client's session. It then
 * injects the collaborators by field name, initializes the online CatalogModel and registers its
 * listeners. stop closes the client, then the context, then the Standin. Each test publishes
 * shares over the connection or triggers a search. answer() awaits the SEARCH_ANTHOLOGY reply and
 * passes it to Controller.processCommand, so each search the catalog sends needs its own answer()
 * call before the list can be read.
 */
package tv.tz.client.anthology;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static standin.catalog.StandinClient.context;
import static standin.catalog.StandinClient.inject;

import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import standin.catalog.StandinClient;
import tv.tz.catalog.client.ClientMessageFactory;
import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.dto.DtoAnthologyDataRequest;
import tv.tz.catalog.content.dto.DtoContentFilter;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.filter.TypesEnum;
import tv.tz.catalog.content.model.ContentFilterDtoFactory;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.catalog.DtoObjectFactory;
import tv.tz.catalog.model.ImageModel;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.tcp.protocol.RC4Decoder;
import tv.tz.catalog.server.tcp.protocol.RC4Encoder;
import tv.tz.catalog.server.tcp.protocol.RC4ProtocolProvider;
import tv.tz.catalog.server.trafficstat.TrafficStat;
import tv.tz.client.Controller;
import tv.tz.client.OnlineCatalogController;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.catalog.ExtendedSearchEvent;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.model.catalog.CatalogModelType;
import tv.tz.client.modelstorage.ClientImageStorage;
import tv.tz.client.modelstorage.ClientMemoryStorage;
import tv.tz.client.persistance.ClientEntityObjectFactory;
import tv.tz.client.persistance.image.ImageModelDaoImpl;
import tv.tz.tools.AnthologyTools;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.dto.DtoSearchResult;
import tv.tzf.anthology.dto.client.DtoAnthologyPack;
import tv.tzf.anthology.dto.client.DtoExternalData;

/**
 * Jobs 8 and 11: the online catalog and a published share, read by the client's own classes from
 * the catalog-server stand-in (Controller, OnlineCatalogController and CatalogModel on the
 * client's anthology model).
 */
class OnlineCatalogStandinTest {
	private StandinClient.Standin standin;
	private AnnotationConfigApplicationContext ctx;
	private StandinClient client;
	private Controller controller;
	private OnlineCatalogController online;
	private CatalogModel catalog;

	/** The client's start on a connection: dictionaries stored, the online catalog on its default category. */
	@BeforeEach
	void start(TestInfo test) throws Exception {
		standin = new StandinClient.Standin();
		// The test method's name goes into the database name, so each test starts on its own
		// store.
		ctx = AnthologyTestContext.start("online" + test.getTestMethod().get().getName(), List.of(), Model.class, CatalogModel.class, ClientMemoryStorage.class,
				ClientImageStorage.class, ClientEntityObjectFactory.class, ImageModelDaoImpl.class, DtoObjectFactory.class, TrafficStat.class, RC4Encoder.class, RC4Decoder.class, RC4ProtocolProvider.class);
		client = standin.client();
		// The dictionaries are awaited before any request is sent, because the connection delivers
		// them on its own.
		DtoAnthologyPack dictionaries = (DtoAnthologyPack) client.await("system", "GET_DICTIONARIES").getCommandValue();
		AnthologyTestContext.storeDictionaries(ctx, dictionaries);

		Model model = ctx.getBean(Model.class);
		model.setCatalogSession(client.session());
		ContentFilterDtoFactory filters = new ContentFilterDtoFactory();
		// The filter factory is built outside the context, so its DtoObjectFactory is set through
		// the field directly.
		inject(filters, "catalogModelFactory", ctx.getBean(DtoObjectFactory.class));
		// Controller and OnlineCatalogController are plain objects rather than beans; every
		// dependency is set by field name, including their references to each other.
		controller = new Controller();
		online = new OnlineCatalogController();
		inject(controller, "model", model);
		inject(controller, "clientMessageFactory", new ClientMessageFactory());
		inject(controller, "contentFilterFactory", filters);
		inject(controller, "anthologyFactory", ctx.getBean(ClientAnthologyFactory.class));
		inject(controller, "onlineCatalogController", online);
		inject(online, "eventDispatcher", ctx.getBean(EventDispatcher.class));
		inject(online, "controller", controller);
		inject(online, "model", model);
		inject(online, "anthologyModel", ctx.getBean(ClientAnthologyModel.class));
		inject(online, "downloadsModel", ctx.getBean(DownloadsModel.class));
		catalog = model.getOnlineCatalog();
		// The online catalog is initialized as a CATALOG model before it is handed to the
		// controller and its listeners are registered on it.
		catalog.init(CatalogModelType.CATALOG);
		inject(online, "catalogModel", catalog);
		online.registerCatalogListeners(catalog);
	}

	@AfterEach
	void stop() throws Exception {
		// Closed in reverse order of creation: the connection first, then the context, then the
		// Standin serving it.
		client.close();
		AnthologyTestContext.stop(ctx);
		standin.close();
	}

	/** Job 11: another client downloads a share that a client published; the download's end reads the share's name. */
	@Test
	void aPublishedSharesNameIsReadFromItsShare() throws Exception {
		// The reply to the publish carries the share and anthology ids used below.
		DtoExternalData added = publish("Своя раздача", "0123456789abcdef0123456789abcdef01234567");

		// A second connection plays the downloading client; try-with-resources closes it once its
		// data is read.
		try (StandinClient downloader = standin.client()) {
			downloader.send(StandinClient.SYSTEM.createGetAnthologyDataCommand(
					new DtoAnthologyDataRequest(added.getAnthologyId(), new DtoContentFilter())));
			DtoExternalData data = (DtoExternalData) downloader.await("system", "GET_ANTHOLOGY_DATA").getCommandValue();
			// the download's start stores the opened content (Controller, OfflineCatalogController.addContentInfo)
			MiniAnthologyModel opened = ctx.getBean(ClientAnthologyFactory.class).createModel(data);
			opened.setCurrentShareId(added.getShareId());
			ctx.getBean(ClientMemoryStorage.class).addNewContentDetails(opened);
		}
		// what AbstractCatalogController.onDownloadingComplete shows
		assertEquals("Своя раздача", ctx.getBean(ClientAnthologyModel.class).getAnthologyNameByShareId(added.getShareId()));
	}

	/** Job 11: the publisher's collection keeps its new share's cover from the reply, as Controller.createNewShare stores it. */
	@Test
	void aPublishedSharesCoverIsStoredFromTheReply(@TempDir Path home) throws Exception {
		RawData raw = raw("С обложкой", "89abcdef0123456789abcdef0123456789abcdef");
		// The same short byte array serves as both covers, so the stored small cover can be
		// compared with it byte for byte.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
		raw.setSmallCover(new ImageModel(png, "png"));
		raw.setLargeCover(new ImageModel(png, "png"));
		DtoExternalData added = publish(raw);

		String userHome = System.getProperty("user.home");
		// the covers folder of the platform is under the user's home
		System.setProperty("user.home", home.toString());
		try {
			MiniAnthologyModel mine = ctx.getBean(ClientAnthologyFactory.class).createModel(added);
			mine.setCurrentShareId(added.getShareId());
			ctx.getBean(ClientMemoryStorage.class).addNewContentDetails(mine);
			assertArrayEquals(png, ctx.getBean(ClientImageStorage.class).getImageModelById(mine.getSmalCoverId(), true).getImgByte());
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Job 8: with more films than a page, the list asks for the page at 15 and then holds each film once. */
	@Test
	void theSecondPageFillsTheListWithoutRepeats() throws Exception {
		// Publishes 28 films with distinct 40-digit hex info hashes; i = 0 gives thirty-nine zeros
		// followed by 1.
		for (int i = 0; i < 28; i++) {
			publish("Фильм " + i, String.format("%040x", i + 1));
		}
		// Connecting sends the first search, and answer() replies to it with the first page.
		online.onCatalogConnect();
		answer();
		// the list's first view has a gap at slot 25 and asks for the page 10 before it
		catalog.getContentInfos(20, true);
		// Answers the second search so its films join the list.
		answer();

		List<Long> shown = new ArrayList<Long>();
		for (WeakReference<MiniAnthologyModel> content : catalog.getContentList()) {
			shown.add(content.get().getAnthologyId());
		}
		assertEquals(31, shown.size(), "the three sample films and the 28 published");
		// A set of the same size as the list proves that no anthology id appears twice; on failure
		// the message prints the list.
		assertEquals(31, new HashSet<Long>(shown).size(), shown.toString());
	}

	/** Job 8: the title field of the extended search keeps the films whose name holds its word. */
	@Test
	void theExtendedSearchTitleNarrowsTheList() throws Exception {
		online.onCatalogConnect();
		answer();
		// The extended search sends a new search request, which is answered the same way as the
		// first page.
		ctx.getBean(EventDispatcher.class).fireEvent(new ExtendedSearchEvent(this, catalog, List.of(nameField("гав")), false));
		answer();

		List<String> shown = new ArrayList<String>();
		for (WeakReference<MiniAnthologyModel> content : catalog.getContentList()) {
			shown.add(AnthologyTools.getProperty(content.get().getAnthology(), ItemPropertyTypeEnum.NAME));
		}
		// Of everything in the list, only the film whose name contains гав is left.
		assertEquals(List.of("Тихая гавань"), shown);
	}

	private DtoExternalData publish(String name, String infoHash) throws Exception {
		return publish(raw(name, infoHash));
	}

	/** A share as Controller sends it (RawData of the add-content dialog's fields). */
	private static RawData raw(String name, String infoHash) {
		RawData raw = new RawData();
		raw.setContentType(ContentTypeEnum.MOVIES);
		raw.setTorrentInfohash(infoHash);
		raw.setDownloadInfoId(1L);
		// A mutable ArrayList is built from the immutable List.of.
		raw.setFields(new ArrayList<AbstractInfoField>(List.of(nameField(name))));
		return raw;
	}

	private DtoExternalData publish(RawData raw) throws Exception {
		// The RawData becomes its DTO through the context's DtoObjectFactory and is sent as an
		// add-new-share command; the value of the ADD_NEW_SHARE reply is the stored share.
		client.send(StandinClient.SYSTEM.createAddNewShare(ctx.getBean(DtoObjectFactory.class).createDto(raw)));
		return (DtoExternalData) client.await("system", "ADD_NEW_SHARE").getCommandValue();
	}

	/** The name field, as the add-content dialog and the extended search fill it. */
	private static AbstractInfoField nameField(String value) {
		// The field takes the NAME property's id, Russian display name and type, under
		// TypesEnum.ITEM_TYPE.
		AbstractInfoField field = new AbstractInfoField(ItemPropertyTypeEnum.NAME.getId(), TypesEnum.ITEM_TYPE,
				ItemPropertyTypeEnum.NAME.getNameRu(), ItemPropertyTypeEnum.NAME.getType());
		field.setValue(value);
		return field;
	}

	/** The search the catalog sent, answered by the stand-in, handled by the Controller. */
	private void answer() throws Exception {
		Message reply = client.await("system", "SEARCH_ANTHOLOGY");
		// Checking the class first fails the test early when the reply is not a search result; the
		// reply is then wrapped with StandinClient.context for processCommand.
		assertEquals(DtoSearchResult.class, reply.getCommandValue().getClass());
		controller.processCommand(context(reply));
	}
}
