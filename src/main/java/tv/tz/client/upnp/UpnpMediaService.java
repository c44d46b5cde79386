/*
 * Runs an embedded UPnP stack and publishes a media-server device on it. start() builds a jUPnP
 * configuration whose networking is tied to the client's streamer address, with its own worker
 * pool, stream client and servlet-based stream server, then starts the service and hooks stop() to
 * application shutdown. updateMediaServerState() reads a stored on/off property, then adds or
 * removes the device in the running service's registry and fires a state-changed event. start()
 * has to succeed first, because the device is added to upnpService's registry.
 */
package tv.tz.client.upnp;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.registry.Registry;
import org.jupnp.registry.RegistryListener;
import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.impl.jetty.JettyTransportConfiguration;
import org.jupnp.transport.impl.jetty.StreamClientConfigurationImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamServer;

import tv.tz.client.ClientInfo;
import tv.tz.client.PlatformProvider;
import tv.tz.client.ShotdownManager;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.catalog.UpnpMediaServerStateChangedEvent;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;

@Named
@Singleton
public class UpnpMediaService {
		
	private static final Logger log = LoggerFactory.getLogger(UpnpMediaService.class);

	
	/**
	 * Set by start() and cleared by stop(); while it is non-null, start() does nothing, and it is
	 * null again after shutdown.
	 */
	private UpnpService upnpService;	
	
	@Inject
	private ClientInfo clientInfo;
	
	@Inject
	private ShotdownManager shotdownManager;
	
	@Inject
	private ClientPropertiesStorage propertiesStorage;
	
	/**
	 * The device currently registered, or null; it is assigned only after the registry accepted
	 * it, so it also serves as the started flag read by isMediaServiceStarted().
	 */
	private LocalDevice mediaServer;
	
	@Inject
	private EventDispatcher eventDispatcher;

	/**
	 * Synchronized so that two concurrent calls cannot both see a null upnpService and build two
	 * stacks.
	 */
	public synchronized void start() {
		if (upnpService != null) {
			log.debug("UPnP service already started");
			return;
		}
		log.debug("Starting UPnP service");
		try {
			// The streamer binds this address and the content URLs name it, so the stack serves there
			// too, even when it is a loopback address, which jUPnP skips on its own.
			final String streamerAddress = clientInfo.getIpAddress();
			final DefaultUpnpServiceConfiguration upnpServiceConfiguration = new DefaultUpnpServiceConfiguration() {
				@Override
				public ServiceType[] getExclusiveServiceTypes() {
					return null;
				}

				// jUPnP 2.7.1 never sets the stream client configuration its default passes on
				// (jupnp issue 144), so the client is made here with the same executor.
				@Override
				public StreamClient createStreamClient() {
					return JettyTransportConfiguration.INSTANCE.createStreamClient(getSyncProtocolExecutorService(),
							new StreamClientConfigurationImpl(getSyncProtocolExecutorService()));
				}

				// One container per configuration object, so every stream server this
				// configuration creates shares it.
				private final UpnpServletContainer servletContainer = new UpnpServletContainer();

				@Override
				public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
					// The listen port comes from the network address factory built below, so the
					// server uses the port the configuration was created with.
					return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(servletContainer,
							networkAddressFactory.getStreamListenPort()));
				}
				
				@Override
	            protected ExecutorService createDefaultExecutorService() {
					// With a 20000-slot queue, ThreadPoolExecutor adds threads beyond the 10 core
					// ones only once the queue is full; with 20 threads busy and the queue full,
					// the default policy rejects the task with an exception. Idle extra threads
					// end after 30 seconds.
					ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 20,
                    		30L, TimeUnit.SECONDS,
                    		new ArrayBlockingQueue<Runnable>(20000),
                    		new ThreadFactory() {                    			
                    			protected final ThreadGroup group;
                    			
                    			{
                    				// Threads join the security manager's group when one is
                    				// installed, otherwise the group of the thread that builds the
                    				// pool.
                    				SecurityManager s = System.getSecurityManager();
                    				group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
                    			}
                    			
                    			@Override
                    			public Thread newThread(Runnable r) {
                    				
                    				long num = counter.incrementAndGet();                    				
									// Names run "UPnP 1", "UPnP 2", and so on; a stack size of 0
									// leaves the size to the VM.
									Thread t = new Thread(group, r,"UPnP " + num, 0);
	                    			// Threads are forced to non-daemon and normal priority
	                    			// whatever the creating thread had.
	                    			if (t.isDaemon())
	                    				t.setDaemon(false);
	                    			if (t.getPriority() != Thread.NORM_PRIORITY)
	                    				t.setPriority(Thread.NORM_PRIORITY);
	                    			return t;
                    			}
                    			
                    			private AtomicLong counter = new AtomicLong();
                    		}) {
						
						@Override
						public void execute(Runnable runnable) {
							// Logs once more than 20 tasks wait, to show a backlog before the task
							// is queued as usual.
							int size = this.getQueue().size();
							if (size > 20) {
								log.debug("Current UPnP Queue size= {} runnable = {}", size, runnable);
							}
							super.execute(runnable);
						}
						
					};
					return executor;	                
	            }

				@Override
				protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
					NetworkAddressFactoryImpl ret = new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
						
						// hardware addresses cached by host address
						Map<String,byte[]> hwAdrMap = new HashMap<String, byte[]>();

						@Override
						protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
							// An interface that holds the streamer address is accepted even when
							// the default rules would reject it; otherwise the default decides.
							for (InetAddress address : getInetAddresses(iface)) {
								if (address.getHostAddress().equals(streamerAddress)) {
									return true;
								}
							}
							return super.isUsableNetworkInterface(iface);
						}

						@Override
						protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
							return address.getHostAddress().equals(streamerAddress) || super.isUsableAddress(iface, address);
						}

						@Override
						public byte[] getHardwareAddress(InetAddress inetAddress) {
							// A null result is stored but reads back as null, so an address
							// without a hardware address is looked up again on each call.
							String key = inetAddress.getHostAddress();
							byte[] ret = hwAdrMap.get(key);
							if (ret == null)
							{
								ret = super.getHardwareAddress(inetAddress);
								hwAdrMap.put(key, ret);
							}
							return ret;
						}
					};
					return ret;
				}						
			};

			upnpService = new UpnpServiceImpl(upnpServiceConfiguration);
			upnpService.startup();
			
			// Logs registry events only; added after startup(), so it sees only events raised from
			// then on.
			upnpService.getRegistry().addListener(new RegistryListener() {				
				
				@Override
				public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
					log.debug("Remote device updated: {}", device.toString());					
				}
				
				@Override
				public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {					
					log.debug("Remote device removed: {}", device.toString());					
				}
				
				@Override
				public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {					
					log.debug("Remote device discovery started: {}", device.toString());					
				}
				
				@Override
				public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {					
					log.debug("Remote device discovery failed: {}", device.toString());					
				}
				
				@Override
				public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
					log.debug("Remote device added: {}", device.toString());
				}
				
				@Override
				public void localDeviceRemoved(Registry registry, LocalDevice device) {					
					log.debug("Local device removed: {}", device.toString());					
				}
				
				@Override
				public void localDeviceAdded(Registry registry, LocalDevice device) {					
					log.debug("Local device added: {}", device.toString());					
				}
				
				@Override
				public void beforeShutdown(Registry registry) {					
					log.debug("Before shutdown: {}", registry.toString());					
				}
				
				@Override
				public void afterShutdown() {					
					log.debug("Called after shutdown");					
				}
			});
			
			// Each successful start() registers this hook, which shuts the stack down when the
			// application closes.
			shotdownManager.addListener(new Runnable() {
				
				@Override
				public void run() {
					UpnpMediaService.this.stop();
				}
			});
			
		} catch (Exception e) {
			// On failure the error is only logged; callers are not told.
			log.warn("Exception init UPnP media server", e);
		}
	}
	
	/**
	 * A missing property is first stored as "1", so the server is on by default; any value other
	 * than "1" turns it off. The event fires in every case, even when the state did not change.
	 */
	public synchronized void updateMediaServerState() {
		if (propertiesStorage.getProperty(ClientPropertyEnum.UPNP_SERVICE) == null) {			
			propertiesStorage.setProperty(ClientPropertyEnum.UPNP_SERVICE, "1");
		}
		
		if (propertiesStorage.getProperty(ClientPropertyEnum.UPNP_SERVICE).equals("1")) {
			startMediaServer();
		} else {
			stopMediaServer();
		}
		
		eventDispatcher.fireEvent(new UpnpMediaServerStateChangedEvent(this));
	}

	/**
	 * Does nothing if a device is already registered. Any failure, including a base URL that is
	 * not a valid URI or a stack that was never started, is logged and leaves mediaServer null.
	 */
	private void startMediaServer() {
		try {
			if (mediaServer != null) {
				return;
			}
			
			ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();
			
			log.info("Starting UPnP Media server");
			
            LocalService connMgr = readService(ConnectionManagerService.class);
            LocalService contentDirectory = readService(FuturonContentDirectory.class);
            
            ManufacturerDetails manufacturerDetails =  new ManufacturerDetails("Futuron");
            ModelDetails modelDetails = new ModelDetails("Futuron Media Server "
            												+ clientInfo.getIpAddress(),
            											 "",
            											 clientInfo.getVersion().toString());
            
            // uniqueSystemIdentifier derives the device UDN from the given salt and data of the
            // host system.
            LocalDevice device = new LocalDevice(new DeviceIdentity(UDN.uniqueSystemIdentifier("FuturonMediaServer")),
				  new UDADeviceType("MediaServer"),
				  new DeviceDetails("Futuron Media Server", manufacturerDetails, modelDetails, new URI(resourceManager.getStringResource(ResourceEnum.BASE_URL))),
				  new LocalService[] {connMgr, contentDirectory});
            
            upnpService.getRegistry().addDevice(device);
            mediaServer = device;
            
            log.debug("UPnP service started");
		} catch (Exception e) {
			log.warn("Exception init UPnP media server", e);
		}
	}
	
	/**
	 * Removes the device from the registry and clears the field, so a later start can register a
	 * new one.
	 */
	private void stopMediaServer() {
		if (mediaServer == null) {
			return;
		}
		log.info("Stoping UPnP Media server");
		upnpService.getRegistry().removeDevice(mediaServer);
		mediaServer = null;
	}
	
	/**
	 * Also reached from the shutdown hook; clearing the field lets a later start() build a new
	 * stack.
	 */
	private void stop() {
		
		if (upnpService != null) {
			upnpService.shutdown();	
			upnpService = null;
			log.debug("UPnP service stoped");
		} else {
			log.debug("UPnP service not started");
		}
		
	}
	
	/**
	 * The binder turns the annotated class into a service description; DefaultServiceManager then
	 * creates instances of that class for action calls. The raw Class cast satisfies the manager's
	 * generic parameter.
	 */
	private static LocalService readService(Class<?> serviceClass) throws Exception {
        LocalService service = new AnnotationLocalServiceBinder().read(serviceClass);
        service.setManager(new DefaultServiceManager(service, (Class)serviceClass));
        return service;
    }

	public UpnpService getUpnpService() {
		return upnpService;
	}
	
	/**
	 * Same text as the model name used for the device, with the client version appended.
	 */
	public String getUpnpServiceName() {
		return "Futuron Media Server "	+ clientInfo.getIpAddress() + " " + clientInfo.getVersion().toString(); 
	}
	
	public boolean isMediaServiceStarted() {
		if (mediaServer != null) {
			return true;
		}
		return false;
	}
}
