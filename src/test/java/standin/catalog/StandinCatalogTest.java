/*
 * Tests the catalog server end to end over loopback. Each test starts a CatalogServer on a free
 * port with the data directory, and one Netty event loop group is shared by every TestClient the
 * test opens. Clients speak the RC4 framing through CatalogSession and collect every incoming
 * Message; await then takes the first one that matches. The tests cover registration and
 * dictionaries, search with facets, paging, preferences and extended queries, login, the tracker,
 * adding shares with their torrent and images served over HTTP, screenshots, and a streamer
 * request that is relayed to a seeding client. Many assertions depend on the item names and years
 * held in the data directory.
 */
package standin.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.content.dto.DtoAnthologyDataRequest;
import tv.tz.catalog.content.dto.DtoAnthologyRawData;
import tv.tz.catalog.content.dto.DtoContentScreenshots;
import tv.tz.catalog.content.dto.DtoContentStreamerRequest;
import tv.tz.catalog.content.dto.DtoImageModel;
import tv.tz.catalog.content.dto.DtoClientInfo;
import tv.tz.catalog.content.dto.DtoContentFilter;
import tv.tz.catalog.content.dto.DtoInfoFiled;
import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.server.message.AuthCommandFactoryImpl;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.SystemCommandFactoryImpl;
import tv.tz.catalog.server.tcp.AbstractConnector;
import tv.tz.catalog.server.tcp.protocol.RC4ProtocolProvider;
import tv.tz.client.CatalogSession;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.TorrentFactory;
import tv.tz.util.Utils;
import tv.tzf.anthology.dto.DtoItem;
import tv.tzf.anthology.dto.DtoItemProperty;
import tv.tzf.anthology.dto.DtoSearchResult;
import tv.tzf.anthology.dto.client.DtoAnthologyPack;
import tv.tzf.anthology.dto.client.DtoExternalData;
import tv.tzf.common.tracker.TrackerCommandFactoryImpl;
import tv.tzf.common.tracker.dto.PeerDTO;
import tv.tzf.common.tracker.dto.PeerListDTO;
import tv.tzf.common.tracker.dto.StartDTO;

/**
 * The catalog-server stand-in on loopback, reached with the client's own framing (RC4 codec on an
 * AbstractConnector, CatalogSession) and the client's command factories.
 */
class StandinCatalogTest {
	/**
	 * Relative to the working directory. The assertions below expect its three movie anthologies
	 * and their genres, years and shares.
	 */
	private static final File DATA = new File("stubs/standin/catalog/data");

	private CatalogServer server;
	/**
	 * Chosen by freePort before the server starts and shared by every connect() in the test.
	 */
	private int port;
	private NioEventLoopGroup group;
	/**
	 * Every connected client is kept here so that stop can close its session.
	 */
	private final List<TestClient> clients = new ArrayList<TestClient>();
	private final SystemCommandFactoryImpl system = new SystemCommandFactoryImpl();

	@BeforeEach
	void start() throws Exception {
		server = new CatalogServer(DATA);
		port = freePort();
		server.start(port, 0);
		// Two event loops serve all the test clients; this group is shut down in stop, after the
		// sessions are closed.
		group = new NioEventLoopGroup(2);
	}

	@AfterEach
	void stop() throws Exception {
		for (TestClient client : clients) {
			client.session.close();
		}
		// A quiet period of zero and a one-second timeout, waited on for at most five seconds, so
		// the server's stop does not race live client channels.
		group.shutdownGracefully(0, 1, TimeUnit.SECONDS).await(5, TimeUnit.SECONDS);
		server.stop();
	}

	@Test
	void registersGetsSessionAndDictionaries() throws Exception {
		TestClient client = connect();
		// An empty DtoClientInfo is enough to register. The server answers with REGISTR_CLIENT and
		// also pushes GET_DICTIONARIES unasked, which the next await collects.
		client.session.writeMessage(system.createRegistrClient(new DtoClientInfo()));

		Message registered = client.await("system", "REGISTR_CLIENT");
		assertEquals(Message.RESPONSE_STATUS_ALLOW, registered.getResponseStatus());
		// The allowed registration carries a Long value.
		assertInstanceOf(Long.class, registered.getCommandValue());

		DtoAnthologyPack dictionaries = (DtoAnthologyPack) client.await("system", "GET_DICTIONARIES").getCommandValue();
		Set<String> names = names(dictionaries.getItems());
		assertTrue(names.contains("Фантастика"), names.toString());
		assertTrue(names.contains("Все фильмы"), names.toString());
		// The pack holds category-like items only; anthology and person items from the same data
		// must be absent.
		assertFalse(names.contains("Далёкая орбита"), "anthologies are no dictionary");
		assertFalse(names.contains("Анна Орлова"), "people are no dictionary");
	}

	@Test
	void searchReturnsTheMatchingItemsOnly() throws Exception {
		TestClient client = connect();
		client.session.writeMessage(system.createRegistrClient(new DtoClientInfo()));
		DtoAnthologyPack dictionaries = (DtoAnthologyPack) client.await("system", "GET_DICTIONARIES").getCommandValue();
		// The same name can exist under several item types, so idOf also matches on type. Here it
		// takes the Category item, while the facet check below takes the MovieGenre item with the
		// same name.
		Long sciFi = idOf(dictionaries, "Фантастика", server.catalog.data.types.itemType("Category"));

		DtoContentFilter filter = new DtoContentFilter();
		filter.setContentType(ContentTypeEnum.MOVIES);
		filter.setCustomCategoryId(sciFi);
		client.session.writeMessage(system.createSearchAnthology(filter));
		DtoSearchResult genre = (DtoSearchResult) client.await("system", "SEARCH_ANTHOLOGY").getCommandValue();
		assertEquals(sciFi, genre.getCategoryId());
		assertEquals(1, genre.getAmount());
		assertEquals(Set.of("Далёкая орбита"), anthologyNames(genre.getDtoExternalData()));
		// the counts per genre category are keyed by the genre item id, as the client's index keys them
		long movieGenre = server.catalog.data.types.itemType("MovieGenre");
		// Facets map each genre item id to the count of matching anthologies carrying it. Both
		// genres count 1 here, even though only one anthology matched.
		assertEquals(Map.of(idOf(dictionaries, "Фантастика", movieGenre), 1L, idOf(dictionaries, "Комедия", movieGenre), 1L),
				genre.getFacests());

		DtoContentFilter text = new DtoContentFilter();
		text.setContentType(ContentTypeEnum.MOVIES);
		text.setCustomCategoryId(idOf(dictionaries, "Все фильмы", server.catalog.data.types.itemType("Category")));
		// The query is in upper case while the stored name is not, so the text match must ignore
		// case.
		text.setSearchQuery("ГАВАНЬ");
		client.session.writeMessage(system.createSearchAnthology(text));
		DtoSearchResult found = (DtoSearchResult) client.await("system", "SEARCH_ANTHOLOGY").getCommandValue();
		assertEquals(Set.of("Тихая гавань"), anthologyNames(found.getDtoExternalData()));
		// getAllCount counts the matches for the text, separate from the page returned.
		assertEquals(1L, found.getAllCount(), "one movie holds the text");
	}

	@Test
	void pagingCutsTheResult() throws Exception {
		TestClient client = connect();
		DtoContentFilter filter = new DtoContentFilter();
		filter.setContentType(ContentTypeEnum.MOVIES);
		filter.setCustomCategoryId(-1L);
		// With offset 1 and limit 1, the server sorts the three movies and returns only the
		// second.
		filter.setSortedField("sort_field");
		filter.setOffset(1);
		filter.setLimit(1);
		client.session.writeMessage(system.createSearchAnthology(filter));
		DtoSearchResult page = (DtoSearchResult) client.await("system", "SEARCH_ANTHOLOGY").getCommandValue();
		// amount stays 3, the size of the whole result and not of the page.
		assertEquals(3, page.getAmount());
		assertEquals(1, page.getOffset());
		// by name: Далёкая орбита, Смешные соседи, Тихая гавань
		assertEquals(Set.of("Смешные соседи"), anthologyNames(page.getDtoExternalData()));

		// opening one anthology gives the page that holds it
		filter.setContentId(itemNamed("Тихая гавань"));
		client.session.writeMessage(system.createSearchAnthology(filter));
		DtoSearchResult opened = (DtoSearchResult) client.await("system", "SEARCH_ANTHOLOGY").getCommandValue();
		assertEquals(2, opened.getOffset());
		assertEquals(Set.of("Тихая гавань"), anthologyNames(opened.getDtoExternalData()));
	}

	@Test
	void preferredQualityKeepsTheAnthologiesWithSuchAShare() throws Exception {
		TestClient client = connect();
		DtoContentFilter filter = new DtoContentFilter();
		filter.setContentType(ContentTypeEnum.MOVIES);
		filter.setCustomCategoryId(-1L);
		// Preferred settings map a relationship type id to the set of allowed item ids. Only
		// anthologies with a share related to HDRip through that relationship are kept.
		filter.setPrefferedSettings(java.util.Map.of(server.catalog.data.types.relationship("AnthologyToVideoQuality").id,
				Set.of(itemNamed("HDRip"))));
		client.session.writeMessage(system.createSearchAnthology(filter));
		DtoSearchResult found = (DtoSearchResult) client.await("system", "SEARCH_ANTHOLOGY").getCommandValue();
		assertEquals(Set.of("Далёкая орбита", "Смешные соседи"), anthologyNames(found.getDtoExternalData()));
	}

	@Test
	void wrongPasswordIsRefused() throws Exception {
		TestClient client = connect();
		AuthCommandFactoryImpl auth = new AuthCommandFactoryImpl();
		DtoLogin wrong = new DtoLogin();
		wrong.setLogin("demo");
		wrong.setPassword("not-demo");
		client.session.writeMessage(auth.createLogin(wrong));
		// A wrong password still gets a Login answer, but its value is not a DtoLogin.
		assertFalse(client.await("auth", "Login").getCommandValue() instanceof DtoLogin);

		DtoLogin right = new DtoLogin();
		right.setLogin("demo");
		right.setPassword("demo");
		client.session.writeMessage(auth.createLogin(right));
		DtoLogin answer = (DtoLogin) client.await("auth", "Login").getCommandValue();
		assertNotNull(answer.getRole());
		assertNotNull(answer.getUserSessionId());
	}

	@Test
	void twoAnnouncesForOneInfoHashSeeEachOther() throws Exception {
		TrackerCommandFactoryImpl tracker = new TrackerCommandFactoryImpl();
		TestClient first = connect();
		TestClient second = connect();
		// The first peer to announce gets an empty list, because a peer is never listed to itself.
		first.session.writeMessage(tracker.createStartMessage(start("ab12cd34", 7001, 0)));
		PeerListDTO firstSees = (PeerListDTO) first.await("tracker", "start").getCommandValue();
		assertEquals(0, firstSees.getPeers().length);

		// The second announce, for the same info hash, lists only the first peer, which is
		// recognised by its port 7001.
		second.session.writeMessage(tracker.createStartMessage(start("ab12cd34", 7002, 100)));
		PeerListDTO secondSees = (PeerListDTO) second.await("tracker", "start").getCommandValue();
		assertEquals(1, secondSees.getPeers().length);
		assertEquals(7001, secondSees.getPeers()[0].getPort());

		// A tracker update from the first peer now lists the second peer.
		first.session.writeMessage(tracker.createUpdateMessage(updateOf(start("ab12cd34", 7001, 0))));
		PeerListDTO firstSeesNow = (PeerListDTO) first.await("tracker", "update").getCommandValue();
		assertEquals(1, firstSeesNow.getPeers().length);
		assertEquals(7002, firstSeesNow.getPeers()[0].getPort());
	}

	@Test
	void newShareIsStoredFoundAndItsTorrentServed() throws Exception {
		File file = Files.createTempFile("standin-share", ".avi").toFile();
		try {
			// Thirty thousand zero bytes are enough to build a torrent; its encoded form is what
			// the share carries.
			Files.write(file.toPath(), new byte[30000]);
			ITorrent torrent = new TorrentFactory().create(file, null, new java.net.URI("http://127.0.0.1/announce"), null, null);

			TestClient client = connect();
			DtoAnthologyRawData raw = new DtoAnthologyRawData(null);
			raw.setContentType(ContentTypeEnum.MOVIES);
			// The download id is echoed back in the answer and also ends the error text when the
			// same share is added again.
			raw.setDownloadId(77L);
			raw.setTorrentFile(torrent.getEncoded());
			List<DtoInfoFiled> fields = new ArrayList<DtoInfoFiled>();
			fields.add(field(server.catalog.data.types.property("name"), "Новая раздача"));
			fields.add(field(server.catalog.data.types.property("releaseYear"), "2020"));
			raw.setFields(fields);
			client.session.writeMessage(system.createAddNewShare(raw));
			DtoExternalData added = (DtoExternalData) client.await("system", "ADD_NEW_SHARE").getCommandValue();
			assertEquals(77L, added.getDownloaInfodId());
			assertNotNull(added.getShareId());
			assertNotNull(added.getAnthologyId());

			DtoContentFilter filter = new DtoContentFilter();
			filter.setContentType(ContentTypeEnum.MOVIES);
			filter.setCustomCategoryId(5L);
			filter.setSearchQuery("новая");
			client.session.writeMessage(system.createSearchAnthology(filter));
			DtoSearchResult found = (DtoSearchResult) client.await("system", "SEARCH_ANTHOLOGY").getCommandValue();
			assertEquals(Set.of("Новая раздача"), anthologyNames(found.getDtoExternalData()));

			byte[] served;
			// The server stores the torrent under static/, at the path Utils.hashToPath makes from
			// the hex info hash, plus a ".z" suffix. Loading the served bytes back must give the
			// same info hash.
			try (InputStream in = new URL(server.httpBase() + "static/" + Utils.hashToPath(torrent.getHexInfoHash(), '/') + ".z").openStream()) {
				served = in.readAllBytes();
			}
			assertEquals(torrent.getHexInfoHash(), TorrentFactory.load(served, false).getHexInfoHash());

			// Sending the same raw data again is refused, and the answer value is an Exception
			// rather than a DtoExternalData.
			client.session.writeMessage(system.createAddNewShare(raw));
			Object again = client.await("system", "ADD_NEW_SHARE").getCommandValue();
			assertTrue(((Exception) again).getMessage().contains("already exist"));
			assertTrue(((Exception) again).getMessage().endsWith("id=77"));
		} finally {
			file.delete();
		}
	}

	@Test
	void extendedSearchNeedsEveryTerm() throws Exception {
		TestClient client = connect();
		DtoContentFilter filter = new DtoContentFilter();
		filter.setContentType(ContentTypeEnum.MOVIES);
		filter.setCustomCategoryId(-1L);
		// as AbstractCatalogController.buildExtendedSearchQuery writes it
		filter.setLuceneSearchQuery(" +anthologytomoviegenre:\"drama\" AND +releaseyear:[2011 TO 2011]");
		client.session.writeMessage(system.createSearchAnthology(filter));
		DtoSearchResult found = (DtoSearchResult) client.await("system", "SEARCH_ANTHOLOGY").getCommandValue();
		assertEquals(Set.of("Далёкая орбита"), anthologyNames(found.getDtoExternalData()));

		filter.setLuceneSearchQuery(" +anthologytomoviegenre:\"drama\"");
		client.session.writeMessage(system.createSearchAnthology(filter));
		found = (DtoSearchResult) client.await("system", "SEARCH_ANTHOLOGY").getCommandValue();
		assertEquals(Set.of("Далёкая орбита", "Тихая гавань"), anthologyNames(found.getDtoExternalData()));
	}

	@Test
	void anthologyDataCarriesItsSharesAndImagesServedOverHttp() throws Exception {
		TestClient client = connect();
		Long orbit = itemNamed("Далёкая орбита");
		client.session.writeMessage(system.createGetAnthologyDataCommand(new DtoAnthologyDataRequest(orbit, new DtoContentFilter())));
		DtoExternalData data = (DtoExternalData) client.await("system", "GET_ANTHOLOGY_DATA").getCommandValue();
		assertEquals(orbit, data.getAnthologyId());
		assertTrue(data.getAnthologyPack().getItemsById().containsKey(shareOf("Далёкая орбита")));
		assertEquals(1, data.getShareExtData().size());
		// The test data holds one cover in three sizes and a screenshot in two sizes.
		assertEquals(3, data.getImagesById().size(), "small, large and original cover");
		assertEquals(2, data.getScreenshots().size(), "small and large screenshot");

		DtoImageModel cover = data.getImagesById().values().iterator().next();
		// Images are served at the path hashToPath gives for "hex.extension". ImageIO returns null
		// when it cannot decode the bytes, so the assertion checks that a real image came back.
		try (InputStream in = new URL(server.httpBase() + "static/" + Utils.hashToPath(cover.getHexString() + "." + cover.getExtension(), '/')).openStream()) {
			assertNotNull(javax.imageio.ImageIO.read(in));
		}
	}

	@Test
	void screenshotsAreKeptAndAnswered() throws Exception {
		TestClient client = connect();
		Long share = shareOf("Тихая гавань");
		DtoContentScreenshots request = new DtoContentScreenshots();
		request.setItemId(share);
		request.setSmallScreenshoot(new DtoImageModel(0, new byte[] { 1, 2, 3 }, "jpg"));
		request.setLargeScreenshoot(new DtoImageModel(0, new byte[] { 4, 5, 6, 7 }, "jpg"));
		client.session.writeMessage(system.createAddContentScreenshoot(request));
		DtoContentScreenshots answer = (DtoContentScreenshots) client.await("system", "ADD_CONTENT_SCREENSHOOT").getCommandValue();
		assertNotNull(answer.getSmallScreenshoot().getHexString());
		// The answer fills in new catalog ids, and the id of each screenshot matches the catalog
		// id inside its image model.
		assertEquals(answer.getLargeScreenshootId(), answer.getLargeScreenshoot().getCatalogId());

		client.session.writeMessage(system.createGetAnthologyDataCommand(
				new DtoAnthologyDataRequest(itemNamed("Тихая гавань"), new DtoContentFilter())));
		DtoExternalData data = (DtoExternalData) client.await("system", "GET_ANTHOLOGY_DATA").getCommandValue();
		// The kept screenshots now appear in the anthology data, keyed by the ids the add answer
		// gave.
		assertTrue(data.getScreenshots().containsKey(answer.getSmallScreenshootId()));
		assertTrue(data.getScreenshots().containsKey(answer.getLargeScreenshootId()));
	}

	@Test
	void streamerIsAClientThatSeedsTheShare() throws Exception {
		Long share = shareOf("Далёкая орбита");
		// The share's info hash is read from its "infohash" property in the server data, so the
		// seeder announces the very torrent that the viewer asks for.
		String infoHash = server.catalog.data.value(server.catalog.data.items.get(share), "infohash");
		TestClient viewer = connect();
		DtoContentStreamerRequest request = new DtoContentStreamerRequest();
		request.setContentId(share);
		viewer.session.writeMessage(system.createGetContentStreamer(request));
		// Without a seeder for the info hash, the streamer request is answered with an error
		// status.
		assertEquals(Message.RESPONSE_STATUS_ERROR, viewer.await("system", "GET_CONTENT_STREAMER").getResponseStatus(),
				"nobody seeds it yet");

		TestClient seeder = connect();
		DtoClientInfo seederInfo = new DtoClientInfo();
		// The seeder registers before it announces, which lets the server link its tracker peer to
		// the address it reported, 127.0.0.5.
		seederInfo.setIpAddress("127.0.0.5");
		seeder.session.writeMessage(system.createRegistrClient(seederInfo));
		seeder.await("system", "REGISTR_CLIENT");
		seeder.session.writeMessage(new TrackerCommandFactoryImpl().createStartMessage(start(infoHash, 7003, 0)));
		seeder.await("tracker", "start");
		viewer.session.writeMessage(system.createGetContentStreamer(request));
		DtoContentStreamerRequest answer = (DtoContentStreamerRequest) viewer.await("system", "GET_CONTENT_STREAMER").getCommandValue();
		// The viewer is pointed at a loopback address and port, not at the seeder itself; the
		// request sent there reaches the seeder's streamer, as the recorded path shows.
		assertEquals(InetAddress.getLoopbackAddress(), answer.getIpAddress());
		assertNotNull(answer.getSessionId());

		// the seeder's ClientHttpStreamer, at the address the seeder reported, answers its /upnp URL with the range
		String[] asked = new String[2];
		com.sun.net.httpserver.HttpServer streamer = com.sun.net.httpserver.HttpServer
				.create(new InetSocketAddress("127.0.0.5", CatalogHandlers.CLIENT_STREAM_PORT), 0);
		streamer.createContext("/upnp", exchange -> {
			asked[0] = exchange.getRequestURI().getPath();
			asked[1] = exchange.getRequestHeaders().getFirst("Range");
			// Answers the range with 206, a Content-Range header and exactly the three bytes it
			// announced.
			exchange.getResponseHeaders().set("Content-Range", "bytes 2-4/10");
			exchange.sendResponseHeaders(206, 3);
			exchange.getResponseBody().write("cde".getBytes());
			exchange.close();
		});
		streamer.start();
		try {
			// the URL the client plays, as Controller.GetContentStreamer builds it
			java.net.HttpURLConnection played = (java.net.HttpURLConnection) new java.net.URL("http://"
					+ answer.getIpAddress().getHostAddress() + ":" + answer.getPort() + "/?"
					+ tv.tz.catalog.model.stream.StreamParametrsEnum.SESSION_ID.getName() + "=" + answer.getSessionId()).openConnection();
			played.setRequestProperty("Range", "bytes=2-4");
			assertEquals(206, played.getResponseCode());
			assertEquals("bytes 2-4/10", played.getHeaderField("Content-Range"));
			assertEquals("cde", new String(played.getInputStream().readAllBytes()));
			// The relayed path carries the share id, and the viewer's Range header passes through
			// unchanged.
			assertEquals("/upnp0/0/" + share + "/1", asked[0]);
			assertEquals("bytes=2-4", asked[1]);
		} finally {
			streamer.stop(0);
		}
	}

	@Test
	void anthologiesForANewShareAreFoundByNameAndYear() throws Exception {
		TestClient client = connect();
		DtoAnthologyRawData raw = new DtoAnthologyRawData(null);
		raw.setContentType(ContentTypeEnum.MOVIES);
		// Both fields must match: the name part "орбита" with 2011 finds one anthology, and the
		// same name with 2012 finds none.
		raw.setFields(new ArrayList<DtoInfoFiled>(List.of(field(server.catalog.data.types.property("name"), "орбита"),
				field(server.catalog.data.types.property("releaseYear"), "2011"))));
		client.session.writeMessage(system.createGetListAnthologyWithSearch(raw));
		DtoExternalData found = (DtoExternalData) client.await("system", "GET_LIST_ANTHOLOGIES_WITH_SEARCH").getCommandValue();
		assertEquals(Set.of("Далёкая орбита"), anthologyNames(found));

		// Index 1 is the year field built just above.
		raw.getFields().set(1, field(server.catalog.data.types.property("releaseYear"), "2012"));
		client.session.writeMessage(system.createGetListAnthologyWithSearch(raw));
		found = (DtoExternalData) client.await("system", "GET_LIST_ANTHOLOGIES_WITH_SEARCH").getCommandValue();
		assertEquals(Set.of(), anthologyNames(found));
	}

	@Test
	void shareBasedByAnAnthologyJoinsIt() throws Exception {
		File file = Files.createTempFile("standin-share", ".avi").toFile();
		try {
			Files.write(file.toPath(), new byte[1000]);
			ITorrent torrent = new TorrentFactory().create(file, null, new java.net.URI("test_url"), null, null);
			Long harbor = itemNamed("Тихая гавань");
			TestClient client = connect();
			DtoAnthologyRawData raw = new DtoAnthologyRawData(null);
			// The share joins an existing anthology by id, so no descriptive fields are needed.
			raw.setAnthologyId(harbor);
			raw.setDownloadId(5L);
			raw.setTorrentFile(torrent.getEncoded());
			raw.setFields(new ArrayList<DtoInfoFiled>());
			client.session.writeMessage(system.createAddNewShareBasedByAnthology(raw));
			DtoExternalData added = (DtoExternalData) client.await("system", "ADD_NEW_SHARE_BASED_BY_ANTHOLOGY").getCommandValue();
			assertEquals(harbor, added.getAnthologyId());

			client.session.writeMessage(system.createGetAnthologyDataCommand(new DtoAnthologyDataRequest(harbor, new DtoContentFilter())));
			DtoExternalData data = (DtoExternalData) client.await("system", "GET_ANTHOLOGY_DATA").getCommandValue();
			// The anthology data now lists two shares: the one from the data directory and the new
			// one.
			assertEquals(2, data.getShareExtData().size());
			assertTrue(data.getShareExtData().containsKey(added.getShareId()));
		} finally {
			file.delete();
		}
	}

	// ---- helpers ----

	private Long shareOf(String anthologyName) {
		// Takes the first item related to the anthology through AnthologyToShare.
		CatalogData data = server.catalog.data;
		return data.related(data.items.get(itemNamed(anthologyName)), "AnthologyToShare").get(0).getId();
	}

	/**
	 * Scans every item of any type and returns the first whose RU_RU name matches. If the name is
	 * held by more than one item, the map's iteration order decides which one is returned; an
	 * unknown name fails the test.
	 */
	private Long itemNamed(String name) {
		for (DtoItem item : server.catalog.data.items.values()) {
			if (names(List.of(item)).contains(name)) {
				return item.getId();
			}
		}
		throw new AssertionError("no " + name);
	}

	/**
	 * The locale array has one slot per LocaleId. Only RU_RU is filled, and every other slot stays
	 * null.
	 */
	private static DtoInfoFiled field(long propertyTypeId, String value) {
		DtoInfoFiled field = new DtoInfoFiled();
		field.setId(propertyTypeId);
		String[] locale = new String[LocaleId.values().length];
		locale[LocaleId.RU_RU.ordinal()] = value;
		field.setLocale(locale);
		return field;
	}

	private static StartDTO start(String infoHash, int port, long left) throws Exception {
		StartDTO start = new StartDTO(infoHash);
		start.setIp(InetAddress.getLoopbackAddress());
		// The port is narrowed to a short; the ports used here, 7001 to 7003, fit within it.
		start.setPort((short) port);
		// Peer ids differ by port, so the tracker treats two announces for the same hash as two
		// peers.
		start.setPeerId(("peer-" + port).getBytes());
		start.setLeft(left);
		return start;
	}

	/**
	 * Copies a start announce into an update, so the same peer sends an update with the same hash,
	 * address, port, id and left.
	 */
	private static tv.tzf.common.tracker.dto.UpdateDTO updateOf(StartDTO start) {
		tv.tzf.common.tracker.dto.UpdateDTO update = new tv.tzf.common.tracker.dto.UpdateDTO();
		update.setInfoHash(start.getInfoHash());
		update.setIp(start.getIp());
		update.setPort(start.getPort());
		update.setPeerId(start.getPeerId());
		update.setLeft(start.getLeft());
		return update;
	}

	/**
	 * The pack may also hold shares and dictionary items, so only items of the Anthology type are
	 * named.
	 */
	private Set<String> anthologyNames(DtoExternalData data) {
		List<DtoItem> anthologies = new ArrayList<DtoItem>();
		long anthologyType = server.catalog.data.types.itemType("Anthology");
		for (DtoItem item : data.getAnthologyPack().getItems()) {
			if (item.getTypeId() == anthologyType) {
				anthologies.add(item);
			}
		}
		return names(anthologies);
	}

	/**
	 * Collects the RU_RU locale of every property of the name type; an item without one adds
	 * nothing.
	 */
	private Set<String> names(Iterable<DtoItem> items) {
		long nameType = server.catalog.data.types.property("name");
		Set<String> names = new HashSet<String>();
		for (DtoItem item : items) {
			for (DtoItemProperty property : item.getProperties()) {
				if (property.getTypeId() == nameType) {
					names.add(property.getLocales()[LocaleId.RU_RU.ordinal()]);
				}
			}
		}
		return names;
	}

	/**
	 * Matches on both type and name, then returns the first hit in the pack's order, or fails the
	 * test.
	 */
	private Long idOf(DtoAnthologyPack pack, String name, long typeId) {
		for (DtoItem item : pack.getItems()) {
			if (item.getTypeId() == typeId && names(List.of(item)).contains(name)) {
				return item.getId();
			}
		}
		throw new AssertionError("no " + name);
	}

	/**
	 * Binds port 0 so the system picks a free port, then frees it again for the server to bind.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	private TestClient connect() throws Exception {
		TestClient client = new TestClient();
		client.init(group, new RC4ProtocolProvider());
		// sync() waits only for the TCP connect. The session is created in channelActive on the
		// event loop, so the loop below waits on the client's monitor until it appears.
		client.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)).sync();
		synchronized (client) {
			while (client.session == null) {
				client.wait(5000);
			}
		}
		clients.add(client);
		return client;
	}

	/** The client's framing on its connector base; what arrives is kept for await. */
	private static class TestClient extends AbstractConnector {
		/**
		 * Guarded by the TestClient monitor: the event loop adds messages to it, and await removes
		 * them.
		 */
		private final List<Message> received = new ArrayList<Message>();
		/**
		 * Written on the event loop and read by test threads and by stop.
		 */
		volatile CatalogSession session;

		@Override
		protected ChannelHandler getMessageHandler() {
			return new SimpleChannelInboundHandler<Message>() {
				@Override
				public void channelActive(ChannelHandlerContext ctx) throws Exception {
					CatalogSession opened = new CatalogSession();
					opened.initSession(ctx.channel());
					synchronized (TestClient.this) {
						session = opened;
						TestClient.this.notifyAll();
					}
					// Passes the event on so that later handlers in the pipeline still see the
					// channel become active.
					super.channelActive(ctx);
				}

				@Override
				protected void channelRead0(ChannelHandlerContext ctx, Message message) {
					// Every message is kept, whether it was pushed or was an answer, and notifyAll
					// wakes an await that is waiting.
					synchronized (TestClient.this) {
						received.add(message);
						TestClient.this.notifyAll();
					}
				}
			};
		}

		/**
		 * Takes the oldest matching message and leaves the others for later calls, so a pushed
		 * message that arrives before an answer is not lost. wait() releases the monitor, letting
		 * channelRead0 add messages. The list is checked again on each wake-up and at least every
		 * 200 ms until the 10-second deadline.
		 */
		synchronized Message await(String objectName, String commandName) throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				for (Iterator<Message> it = received.iterator(); it.hasNext();) {
					Message message = it.next();
					if (objectName.equals(message.getObjectName()) && commandName.equals(message.getCommandName())) {
						it.remove();
						return message;
					}
				}
				wait(200);
			}
			throw new AssertionError("no " + objectName + ":" + commandName + " within 10 s");
		}
	}
}
