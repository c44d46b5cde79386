/*
 * Stores a film in the local catalog, restarts the catalog around it and builds the media server's
 * child context on top. It then starts the server on loopback, finds it with a separate jUPnP
 * control point and browses its ContentDirectory down through the root, the collection and the
 * movies folder. Three pieces of state outlive the test body: the control point, the media server
 * context and the catalog. tearDown removes them in reverse order of start. findMediaServer must
 * run before browse, because browse uses the control point it creates.
 */
package tv.tz.client.anthology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.message.header.UDADeviceTypeHeader;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.impl.jetty.JettyTransportConfiguration;
import org.jupnp.transport.impl.jetty.StreamClientConfigurationImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamServer;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.TorrentDataStorage;
import tv.tz.client.ClientInfo;
import tv.tz.client.ClientTorrentFactoryWrapper;
import tv.tz.client.PlatformProvider;
import tv.tz.client.ShotdownManager;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.modelstorage.ClientMemoryStorage;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.persistance.TorrentDataDBDao;
import tv.tz.client.upnp.FuturonContentDirectory;
import tv.tz.client.upnp.UpnpContentManager;
import tv.tz.client.upnp.UpnpMediaService;
import tv.tz.client.upnp.UpnpServletContainer;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.TorrentFactory;
import tv.tz.util.AplicationContextHolder;

/**
 * Job 22: the media server on loopback, found by a jUPnP control point, which browses the
 * collection down to the downloaded film the test put in the local catalog. Lives here for
 * AnthologyTestContext, which starts the local catalog as the client does.
 */
class UpnpCollectionTest {

	/**
	 * Each of these is set only once the test reaches it, hence the null checks in tearDown.
	 */
	private AnnotationConfigApplicationContext catalog;
	private AnnotationConfigApplicationContext upnp;
	private UpnpService controlPoint;

	@AfterEach
	void tearDown() throws Exception {
		// Cleared first so the interface restriction does not leak into later tests, even if a
		// shutdown below throws.
		System.clearProperty("org.jupnp.network.useInterfaces");
		if (controlPoint != null) {
			controlPoint.shutdown();
		}
		if (upnp != null) {
			// The shutdown manager stops what the media server started before the context itself
			// is closed.
			upnp.getBean(ShotdownManager.class).processShotdown();
			upnp.close();
		}
		if (catalog != null) {
			AnthologyTestContext.stop(catalog);
		}
	}

	@Test
	void controlPointBrowsesTheCollectionDownToTheFilm(@TempDir Path dir) throws Exception {
		// A torrent is built from 1000 zero bytes. The file name is not what the title assertion
		// checks.
		File film = dir.resolve("matrix.avi").toFile();
		Files.write(film.toPath(), new byte[1000]);
		// The torrent is encoded and loaded again, so the test works with the loaded form. Its
		// info hash and bytes are stored for the server below.
		ITorrent torrent = TorrentFactory.load(new TorrentFactory().create(film, null, new URI("test_url"), null, null).getEncoded(), false);

		// The first start only serves to store the film. The catalog is then restarted with the
		// new share's id in the list that start takes, which it could not be given before the
		// share existed.
		catalog = AnthologyTestContext.start("upnp", List.of());
		tv.tzf.anthology.data.Item share = AnthologyTestContext.storeFilm(catalog, "The Matrix", torrent);
		AnthologyTestContext.stop(catalog);
		catalog = AnthologyTestContext.start("upnp", List.of(share.getId()));

		// jUPnP takes its usable interfaces from this property, here only loopback. tearDown
		// clears it.
		System.setProperty("org.jupnp.network.useInterfaces", "lo");
		// The media server's beans on top of the started catalog; as in AnthologyTestContext, what
		// they inject but this path never calls gets a lazy proxy.
		upnp = new AnnotationConfigApplicationContext(AnthologyTestContext.lazyProxyBeanFactory());
		upnp.setParent(catalog);
		// The settings row that turns the media server on (kept in the database in the client).
		upnp.getBeanFactory().registerSingleton("clientPropertiesStorage", new ClientPropertiesStorage() {
			@Override
			public String getProperty(ClientPropertyEnum clientProperty) {
				return ClientPropertyEnum.UPNP_SERVICE == clientProperty ? "1" : null;
			}
		});
		upnp.register(AplicationContextHolder.class, ClientInfo.class, ShotdownManager.class, UpnpMediaService.class,
				UpnpContentManager.class, ClientMemoryStorage.class, TorrentDataDBDao.class, ClientTorrentFactoryWrapper.class);
		upnp.refresh();
		// The torrent bytes are saved under the torrent's hex info hash, before the server starts.
		upnp.getBean(TorrentDataStorage.class).saveTorrentData(torrent.getHexInfoHash(), torrent.getEncoded());
		ClientInfo clientInfo = upnp.getBean(ClientInfo.class);
		clientInfo.setIpAddress("127.0.0.1");
		clientInfo.setVersion(7L);
		Properties serverProperties = new Properties();
		serverProperties.setProperty("base.url", "http://127.0.0.1/");
		// Sets base.url on the platform's resource manager before the media server starts.
		PlatformProvider.getCurrentPlatform().getResourceManager().update(serverProperties);

		UpnpMediaService mediaService = upnp.getBean(UpnpMediaService.class);
		mediaService.start();
		// updateMediaServerState runs after start, and the started flag is checked only after
		// both.
		mediaService.updateMediaServerState();
		assertTrue(mediaService.isMediaServiceStarted());

		// the media servers of other clients on this machine answer too, under the same UDN: ours is the
		// one whose description comes from our stream server
		RemoteDevice device = findMediaServer(mediaService.getUpnpService().getRouter()
				.getActiveStreamServers(InetAddress.getLoopbackAddress()).get(0).getPort());
		// Our server is picked by the port of its first loopback stream server. The model name
		// then carries the address that was set on ClientInfo above.
		assertEquals("Futuron Media Server 127.0.0.1", device.getDetails().getModelDetails().getModelName());
		assertEquals("127.0.0.1", device.getIdentity().getDescriptorURL().getHost());
		// Browsing needs the found device's ContentDirectory service; null means the device lacks
		// it.
		Service<?, ?> directory = device.findService(new UDAServiceType("ContentDirectory"));
		assertNotNull(directory);

		List<String> root = new ArrayList<>();
		for (Container container : browse(directory, FuturonContentDirectory.ROOT_ID).getContainers()) {
			root.add(container.getId());
		}
		// The root holds exactly two containers, catalog then collection, in that order.
		assertEquals(List.of(FuturonContentDirectory.CATALOG_ID, FuturonContentDirectory.COLLECTION_ID), root);

		String moviesFolder = null;
		// If several containers carried the movies title, the last one would be kept.
		for (Container container : browse(directory, FuturonContentDirectory.COLLECTION_ID).getContainers()) {
			if (container.getTitle().equals(ContentTypeEnum.MOVIES.getName())) {
				moviesFolder = container.getId();
			}
		}
		// A folder id is the parent's id, a slash, then the content type id.
		assertEquals(FuturonContentDirectory.COLLECTION_ID + "/" + ContentTypeEnum.MOVIES.getTypeId(), moviesFolder);

		List<Item> items = browse(directory, moviesFolder).getItems();
		assertEquals(1, items.size());
		Item item = items.get(0);
		// The item id extends its folder's id with the share's id, and its resource URL appends
		// that same id to the server's upnp path.
		assertEquals(moviesFolder + "/" + share.getId(), item.getId());
		assertEquals("http://127.0.0.1:8081/upnp" + item.getId(), item.getFirstResource().getValue());
		// The title is the name given to storeFilm, not the file name.
		assertEquals("The Matrix", item.getTitle());
	}

	private RemoteDevice findMediaServer(int port) throws Exception {
		// The registry listener completes this once our device appears, and get waits for it with
		// a timeout.
		CompletableFuture<RemoteDevice> found = new CompletableFuture<>();
		controlPoint = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration() {
			@Override
			public StreamClient createStreamClient() {
				// A Jetty stream client on the configuration's synchronous protocol executor, used
				// to fetch descriptions and send actions.
				return JettyTransportConfiguration.INSTANCE.createStreamClient(getSyncProtocolExecutorService(),
						new StreamClientConfigurationImpl(getSyncProtocolExecutorService()));
			}

			// One servlet container for the control point's stream server. Port 0 lets the system
			// pick a free port.
			private final UpnpServletContainer servletContainer = new UpnpServletContainer();

			@Override
			public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
				return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(servletContainer, 0));
			}

			@Override
			protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
				return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
					@Override
					protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
						// Only loopback interfaces and IPv4 loopback addresses are usable, so the
						// control point takes no part on other networks.
						return iface.isLoopback();
					}

					@Override
					protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
						return address instanceof Inet4Address && address.isLoopbackAddress();
					}
				};
			}
		});
		controlPoint.startup();
		// The listener is added before the first search is sent, so no reply to that search is
		// missed.
		controlPoint.getRegistry().addListener(new DefaultRegistryListener() {
			@Override
			public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
				// Our device is the one whose descriptor URL uses the port passed in.
				if (device.getIdentity().getDescriptorURL().getPort() == port) {
					found.complete(device);
				} else if (device.getType().equals(new UDADeviceType("MediaServer"))) {
					// A media server on another port but under the same UDN would keep ours out of
					// the registry, which holds one device per UDN. It is removed and the search
					// is sent again, repeating until ours answers.
					registry.removeDevice(device);
					controlPoint.getControlPoint().search(new UDADeviceTypeHeader(new UDADeviceType("MediaServer")));
				}
			}
		});
		controlPoint.getControlPoint().search(new UDADeviceTypeHeader(new UDADeviceType("MediaServer")));
		// Throws TimeoutException if our server is not found within 10 seconds.
		return found.get(10, TimeUnit.SECONDS);
	}

	private DIDLContent browse(Service<?, ?> directory, String objectId) throws Exception {
		CompletableFuture<DIDLContent> result = new CompletableFuture<>();
		// DIRECT_CHILDREN lists only the object's immediate containers and items.
		controlPoint.getControlPoint().execute(new Browse(directory, objectId, BrowseFlag.DIRECT_CHILDREN) {
			@Override
			public void received(ActionInvocation actionInvocation, DIDLContent didl) {
				result.complete(didl);
			}

			// Status changes are ignored; only the result or the failure completes the future.
			@Override
			public void updateStatus(Status status) {
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				// The failure becomes an AssertionError inside the future, so get rethrows it
				// wrapped in an ExecutionException.
				result.completeExceptionally(new AssertionError(defaultMsg));
			}
		});
		return result.get(10, TimeUnit.SECONDS);
	}
}
