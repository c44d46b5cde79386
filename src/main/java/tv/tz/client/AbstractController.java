/*
 * Runs the client's side of the conversation with the catalog server and the background work
 * around it. The constructor registers seven command handlers that process incoming messages, and
 * registerUIListeners wires four UI events to outgoing ad requests, click statistics and the
 * payment page. Startup helpers collect machine details into ClientInfo, then either register the
 * client or report its version, and a scheduled task repeats the updater and reloads server
 * properties. Outgoing messages are written to the catalog session of the AppModel from getModel.
 * AdsModel's request counter pairs each banner request with its response, and getModel's monitor
 * serialises updater work with the stored database version.
 */
package tv.tz.client;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.boot.ClientUpdater;
import tv.tz.catalog.LocaleId;
import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.ads.AdsBannerType;
import tv.tz.catalog.ads.AdsProviderComponentEnum;
import tv.tz.catalog.client.ClientMessageFactory;
import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.content.dto.ClientStatDto;
import tv.tz.catalog.content.dto.DtoAdsStat;
import tv.tz.catalog.content.dto.DtoAdsStatPack;
import tv.tz.catalog.content.dto.DtoClientInfo;
import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.content.dto.ads.DtoAdsPackRequest;
import tv.tz.catalog.content.dto.ads.DtoAdsPackResponse;
import tv.tz.catalog.content.dto.ads.DtoAdsProvider;
import tv.tz.catalog.content.dto.ads.DtoAdsRequest;
import tv.tz.catalog.content.model.catalog.DtoObjectFactory;
import tv.tz.catalog.model.version.DtoUpdateClientVersion;
import tv.tz.catalog.model.version.DtoUpdateDetails;
import tv.tz.catalog.model.version.MakeClientVersion;
import tv.tz.catalog.server.ServerException;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.MessageProcessingContext;
import tv.tz.catalog.server.message.controller.AbstractMsgObjectController;
import tv.tz.catalog.server.message.controller.CommandController;
import tv.tz.client.advertising.controller.AdsController;
import tv.tz.client.anthology.ClientAnthologyFactory;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.AdsCancelEvent;
import tv.tz.client.event.AdsClickEvent;
import tv.tz.client.event.AdsCloseButtonChangedEvent;
import tv.tz.client.event.AdsRequestEvent;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.LogsData;
import tv.tz.client.event.ShowAdvertisingPopupEvent;
import tv.tz.client.event.UpdatePrerollEvent;
import tv.tz.client.model.AdsModel;
import tv.tz.client.model.AppModel;
import tv.tz.client.model.ClientAdsProvider;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.ParentalControlModel;
import tv.tz.client.model.catalog.ClientDtoObjectFactory;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.persistance.ClientInfoFactory;
import tv.tz.client.properties.PropertiesHelper;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;
import tv.tz.client.utils.DiskUtils;
import tv.tz.client.view.IAdsContainer;
import tv.tz.client.view.advertising.AdvertisingBrowser;
import tv.tz.tools.PasswordTools;
import tv.tz.tools.SystemInfoUtils;
import tv.tz.tools.ZipFactory;
import tv.tz.util.Utils;
import tv.tzf.anthology.AnthologySyncManager;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.dto.DtoItem;
import tv.tzf.anthology.dto.DtoItemWithRelations;
import tv.tzf.anthology.dto.client.DtoAnthologyPack;

@SuppressWarnings("serial")
public abstract class AbstractController extends AbstractMsgObjectController {
	
	/**
	 * Charset name used both for the HTTP element charset and for every text part of the support
	 * upload.
	 */
	protected static final String UTF_8 = "UTF-8";
	protected static final Logger log = LoggerFactory.getLogger(AbstractController.class);
	
	/**
	 * Milliseconds between the end of one updater run and the start of the next, so one minute
	 * with a fixed delay.
	 */
	private static final long UPDATER_DELAY = 60000L;
	
	@Inject protected AbstractClientHandler clientHandler;
	@Inject protected ClientMessageFactory clientMessageFactory;
	@Inject protected ClientTimer timer;
	@Inject protected ClientInfo clientInfo;
	@Inject protected ClientPropertiesStorage propertiesStorage;
	@Inject protected ClientInfoFactory clientInfoFactory;
	@Inject protected KeepAliveController keepAliveController;
	/**
	 * Taken from the current platform when the object is built rather than injected, so it is
	 * available before injection completes; it supplies version text, URLs and install type.
	 */
	protected ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager(); 
	
	/**
	 * Handle returned by the scheduler in registrUpdaterTask; it stays null until that method
	 * runs.
	 */
	protected ScheduledFuture<?> updateTask;
	
    @Inject protected DiskUtils diskUtils;
    
	@Inject protected ClientAnthologyFactory anthologyFactory;
	@Inject protected ClientAnthologyModel anthologyModel;
	
	@Inject protected AnthologySyncManager anthologySyncManager;
    @Inject protected AbstractEventDispatcher eventDispatcher;
	
	@Inject protected AdsModel adsModel;
	/**
	 * Private because only the ad-domain response handler uses it, to prepare the preroll after
	 * the provider changes.
	 */
	@Inject private AdsController adsController;
	
	@Inject protected DtoObjectFactory dtoObjectFactory;
	@Inject protected ClientDtoObjectFactory clientDtoObjectFactory;
	
	/**
	 * The name is passed to the message controller; each added command is matched by the string
	 * its getName returns.
	 */
	public AbstractController(final String name) {
		super(name);
		addCommand(new GetDictionariesCommand());
		addCommand(new PingCommand());
        addCommand(new CheckForUpdate());
        addCommand(new UpdateVersion());
        addCommand(new MailSubcsriptionCommand());
        addCommand(new UpdateAdvDomainCommand());
        addCommand(new RequestAdvDomainCommand());
	}
	
	/**
	 * Must run after injection, since it dereferences eventDispatcher and the other injected
	 * fields.
	 */
	public void registerUIListeners() {
        eventDispatcher.addListener(UpdatePrerollEvent.class, new AppEventListener() {
          @Override
          public void handleAppEvent(AppEvent appEvent) {
              onUpdatePrerollVideo();
          }
        });
        
        eventDispatcher.addListener(AdsRequestEvent.class, new AppEventListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                // No request is built while the catalog is offline, because each request is
                // written to the catalog session.
                if (!getModel().isCatalogOnline()) {
                    return;
                }
                
                // Locking adsModel makes the clear, the counter increments and the last-request
                // stamp one unit, so two overlapping events cannot mix their requests into the
                // same counter.
                synchronized (adsModel) {
                    AdsRequestEvent evnt = (AdsRequestEvent) appEvent;
                    // Timed requests are dropped unless the model reports that its data is stale;
                    // untimed requests always go through.
                    if (evnt.isWithTimeout()) {
                        if (!adsModel.neadUpdate()) {
                            return;
                        }
                    }
                    
                    // The popup is only requested while the main window has focus, and it is sent
                    // through the update-ad-domain message rather than counted in
                    // adsModel.requests().
                    if (getMainView().isFocused()) {
                        DtoAdsRequest popupDto = createDtoAdsInfo();
                        popupDto.setBannerType(AdsBannerType.POPUP);
                        DtoAdsPackRequest popupRequest = new DtoAdsPackRequest(AdsBannerType.POPUP);
                        popupRequest.add(popupDto);
                        
                        log.debug("REQUEST ADSProverder {} for popup", popupRequest);
                        getModel().getCatalogSession().writeMessage(clientMessageFactory.getSystemCommandFactory().createUpdateAdvDomain(popupRequest));
                    }
                    
                    MultiValueHashMap<Boolean, AdvertisingBrowser> adsBrowser = getFirstView().getAdsBrowser();
                    // Previously stored providers are cleared before new requests go out, so a
                    // response never merges with stale data.
                    adsModel.clear();
                    
                    ArrayList<DtoAdsPackRequest> res = new ArrayList<DtoAdsPackRequest>();
                    Set<Boolean> keySet = adsBrowser.keySet();
                    // One pack is built per orientation key, and every browser under that key
                    // contributes one request to it.
                    for (Iterator<Boolean> iterator = keySet.iterator(); iterator.hasNext();) {
                        Boolean vertical = iterator.next();
                        DtoAdsPackRequest request = new DtoAdsPackRequest(AdsBannerType.BANNER);
                        Collection<AdvertisingBrowser> values = adsBrowser.values(vertical);
                        for (Iterator<AdvertisingBrowser> iterator2 = values.iterator(); iterator2.hasNext();) {
                            AdvertisingBrowser advertisingBrowser = iterator2.next();
                            DtoAdsRequest dto = createDtoAdsInfo();
                            dto.setBannerType(AdsBannerType.BANNER);
                            int width = advertisingBrowser.getWidth();
                            int height = advertisingBrowser.getHeight();
                            // A browser not yet laid out reports 0x0, so its preferred size is
                            // used, and failing that the view is split evenly; e.g. preferred
                            // width 0, view width 900 and 3 browsers in the group give width 300.
                            if(width == 0 && height == 0) {
                                width = (int)advertisingBrowser.getPreferredSize().getWidth();
                                if(width == 0) {
                                    width = getFirstView().getWidth() / values.size();
                                }
                                height = (int)advertisingBrowser.getPreferredSize().getHeight();
                                if(height == 0) {
                                    height = getFirstView().getHeight() / values.size();
                                }
                            }
                            
                            dto.setWidth(width);
                            dto.setHeight(height);
                            dto.setLocation(advertisingBrowser.getAdsLocation());
                            request.add(dto);
                        }
                        
                        res.add(request);
                        // One increment per pack sent; RequestAdvDomainCommand decrements once per
                        // response and fires modelChanged at zero, so two orientation keys mean
                        // two responses before the model refreshes.
                        adsModel.requests().incrementAndGet();
                    }
                    
                    log.debug("REQUEST ADSProverder {}", adsModel.requests());
                    for (Iterator<DtoAdsPackRequest> iterator2 = res.iterator(); iterator2
                            .hasNext();) {
                        DtoAdsPackRequest request = iterator2.next();
                        log.debug("REQUEST ADSProverder {}", request);
                        Message message = clientMessageFactory.getSystemCommandFactory().createRequestAdvDomain(request);
                        getModel().getCatalogSession().writeMessage(message);
                    }
                    
                    // Stamped after sending, which is what the timed-request check above compares
                    // against.
                    adsModel.updateLastRequest();
                }
                
            }

            // Collects browser, plugin and OS versions shared by every banner and popup request;
            // getOSVersion must return at least two elements.
            public DtoAdsRequest createDtoAdsInfo() {
                final DtoAdsRequest dto = new DtoAdsRequest();
                dto.setVersionIE(SystemInfoUtils.getMajorVersion(SystemInfoUtils.getIEVersion()));
                dto.setVersionFlash(SystemInfoUtils.getMajorVersion(SystemInfoUtils.getFlashVersion()));
                dto.setVersionSafary(SystemInfoUtils.getMajorVersion(SystemInfoUtils.getSafaryVersion()));
                dto.setOsName(SystemInfoUtils.getOSName());
                int[] osVersion = SystemInfoUtils.getOSVersion();
                dto.setOsVersion(osVersion[0], osVersion[1]);
                ParentalControlModel parentalControlModel = getModel().getParentalControlModel();
                // The age rating is only sent when parental control exists and is enabled.
                if(parentalControlModel != null && parentalControlModel.isEnabled()) {
                    dto.setAdsRets(parentalControlModel.getSelectedAge());
                }
                // The subclass attaches the anthology id, the same hook the preroll request uses.
                setAdsAnthologyId(dto);
                return dto;
            }
        });
        
        eventDispatcher.addListener(AdsClickEvent.class, new AppEventListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                AdsClickEvent evnt = (AdsClickEvent) appEvent;
                // Each click becomes one statistic with value 1, attributed to the client
                // component.
                DtoAdsStatPack pack = new DtoAdsStatPack();          
                DtoAdsStat dto = new DtoAdsStat();
                dto.setComponent(AdsProviderComponentEnum.CLIENT);
                dto.setParam(evnt.getStatParam());
                dto.setProviderId(evnt.getProviderId());
                dto.setLocation(evnt.getLocationEnum());
                dto.setValue(1L);
                pack.add(dto);
                
                log.debug("STATISTICS: {}", pack);
                Message message = clientMessageFactory.getSystemCommandFactory().createSendAdsStatCommand(pack);
                getModel().getCatalogSession().writeMessage(message);
            }            
        });
        
        
        eventDispatcher.addListener(AdsCancelEvent.class, new AppEventListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                AppModel model = getModel();
                Long userId = model.getUserId();
                // The user id is appended only when known; e.g. payment URL resource "<url>" and
                // user 42 give "<url>?user_id=42".
                String paymentUrl = resourceManager.getStringResource(ResourceEnum.ADS_PAYMENT_URL);
                if(userId != null) {
                    paymentUrl += String.format("?user_id=%s", userId);
                }
                
                // Failure to open the browser is only logged at debug level, so the click has no
                // visible effect then.
                try {
                    PlatformProvider.getCurrentPlatform().openUrl(paymentUrl);
                } catch (Exception e) {
                    log.debug("Exception on open ads payment url", e);
                }
            }
        });
	}
	
	/**
	 * Must run before anything reads clientInfo, including registerClient and versionClientInit,
	 * and it also hands the filled object to the keep-alive controller.
	 */
	protected void initClientInfo() throws ClientException {
		try {
			InetAddress localHost = null;
			// Placeholders are set first so that a failed network lookup still leaves every field
			// filled.
			clientInfo.setMacAddress("unknown mac");
			clientInfo.setIpAddress("unknown ip");
			// Network lookups are wrapped separately and their errors only logged, so a machine
			// without a resolvable host still produces client info.
			try {
				localHost = InetAddress.getLocalHost();
				if (localHost != null && !StringUtils.isBlank(localHost.getHostAddress())) {
					clientInfo.setIpAddress(localHost.getHostAddress());
				}
				NetworkInterface networkInterface = NetworkInterface.getByInetAddress(localHost);
				if (networkInterface != null) {
					byte[] hardwareAddress = networkInterface.getHardwareAddress();
					// The MAC is only recorded when the interface exposes a non-empty hardware
					// address, joined with ":".
					if (hardwareAddress != null && hardwareAddress.length > 0) {
						clientInfo.setMacAddress(Utils.join(hardwareAddress, ":"));
					}
				}
			} catch (Throwable t) {
				log.warn("Error:",t);
			}
			
			String osName = PlatformProvider.getCurrentPlatform().getOSName();
			if (osName != null && !osName.trim().isEmpty()) {
				clientInfo.setOsName(osName);
			} else {
				clientInfo.setOsName("unknown os");
			}

			String pcName = PlatformProvider.getCurrentPlatform().getPCName();  
			
			// Name fallbacks: the platform's PC name, then the canonical host name of the local
			// address, then a placeholder.
			if (pcName != null && !pcName.trim().isEmpty()) {  
				clientInfo.setPcName(pcName);
			} else if (localHost != null && !StringUtils.isBlank(localHost.getCanonicalHostName())){
				clientInfo.setPcName(localHost.getCanonicalHostName());
			} else {
				clientInfo.setPcName("unknown pc name");
			}
			
			String stringVersion = resourceManager.getStringResource(ResourceEnum.VERSION_TEXT);
			// The numeric form is what versionClientInit compares with the stored version; the
			// text form is kept alongside it.
			Long version = MakeClientVersion.stringToLong(stringVersion);
			clientInfo.setVersion(version);
			clientInfo.setTxtVersion(stringVersion);
			
			String strInstallType = propertiesStorage.getProperty(ClientPropertyEnum.INSTALL_TYPE);
			Integer installType = null;
			// A missing or non-numeric install type makes Integer.valueOf throw
			// NumberFormatException, so the field ends up null; sourceClientInstallInit has to run
			// first for a first-run value to exist.
			try {
				installType = Integer.valueOf(strInstallType);
			} catch (NumberFormatException e) {
			    log.info("Exception init install type client", e);
			}
			clientInfo.setInstallType(installType);
			
			keepAliveController.setClientInfo(clientInfo);
		} catch (Throwable t) {
			throw new ClientException("Unable to collect client info", t);
		}
	}
	
	/**
	 * Sends the full client info with no id; used when no client id is stored and when the server
	 * reports an unknown id.
	 */
	protected void registerClient(){ 
		DtoClientInfo dtoClientInfo = clientInfoFactory.createDto(clientInfo);
		Message message = clientMessageFactory.getSystemCommandFactory().createRegistrClient(dtoClientInfo);
		getModel().getCatalogSession().writeMessage(message);
	}
	
	/**
	 * Its reply is handled by UpdateVersion, which stores the version and then opens the session.
	 */
	protected void sendUpdatedClientVersion(Long clientId, Long clientVersion){
		DtoUpdateClientVersion dto = new DtoUpdateClientVersion();
		dto.setClientId(clientId);
		dto.setClientVersion(clientVersion);
		Message message = clientMessageFactory.getSystemCommandFactory().createUpdateClientVersion(dto);
		getModel().getCatalogSession().writeMessage(message);
	}
	
	protected abstract AppModel getModel();
	
	/**
	 * Null or empty paths are ignored, so the stored downloads folder is only replaced by a real
	 * value.
	 */
	protected void changeDefaultCatalogFolder(String path) {
		if (path != null && !path.isEmpty()) {
			propertiesStorage.setProperty(ClientPropertyEnum.DOWNLOADS_FOLDER, path);
		}
	}
	
	/**
	 * Uploads support data as a multipart POST on a new thread per call, so the caller never
	 * blocks on the network; logsData must not be null.
	 */
	protected void sendToServlet(final File zipFile, final LogsData logsData, final boolean showRsponse) {
		
		Thread th = new Thread() {

			@Override
			public void run() {
				try {
					DefaultHttpClient client  = new DefaultHttpClient();
					client.getParams().setParameter(CoreProtocolPNames.HTTP_ELEMENT_CHARSET, UTF_8);
					String requestUrl = resourceManager.getStringResource(ResourceEnum.CLIENT_UPLOAD_URL);
					HttpPost post = new HttpPost(requestUrl);
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					// Each optional part is added only when its value is present, while the OS
					// name part is always sent.
					if (zipFile != null) {
					    entity.addPart("file", new FileBody(zipFile, "application/zip"));
					}
					if (propertiesStorage.getProperty(ClientPropertyEnum.CLIENT_ID) != null) {
					    entity.addPart("clientId", new StringBody(propertiesStorage.getProperty(ClientPropertyEnum.CLIENT_ID)));
					}
					entity.addPart("osname", new StringBody(PlatformProvider.getCurrentPlatform().getOSName()));
					if (logsData.getTheme() != null) {
						entity.addPart(new FormBodyPart("theme", new StringBody(logsData.getTheme(), "text/plain", Charset.forName(UTF_8))));
					}
					
					if (logsData.getCity() != null) {
						entity.addPart("city", new StringBody(logsData.getCity(), "text/plain", Charset.forName(UTF_8)));
					}
					
					if (logsData.getName() != null) {
						entity.addPart("name", new StringBody(logsData.getName(), "text/plain", Charset.forName(UTF_8)));
					}
					if (logsData.getPhone() != null) {
						entity.addPart("phone", new StringBody(logsData.getPhone(), "text/plain", Charset.forName(UTF_8)));
					}
					if (logsData.getEmail() != null) {
						entity.addPart("email", new StringBody(logsData.getEmail(), "text/plain", Charset.forName(UTF_8)));
					}
					if (logsData.getMessage() != null) {
						entity.addPart("message", new StringBody(logsData.getMessage(), "text/plain", Charset.forName(UTF_8)));
					}
					if (logsData.getAnthologyId() != null) {
					    entity.addPart("anthologyId", new StringBody(logsData.getAnthologyId().toString(), "text/plain", Charset.forName(UTF_8)));
                    }
					if (logsData.getShareIds() != null) {
					    entity.addPart("shareIds", new StringBody(logsData.getShareIds().toString(), "text/plain", Charset.forName(UTF_8)));
					}
					String clientVersion = resourceManager.getStringResource(ResourceEnum.VERSION_TEXT);
					if (clientVersion != null) {
					    entity.addPart("clientVersion", new StringBody(clientVersion, "text/plain", Charset.forName(UTF_8)));
					}
					post.setEntity(entity);
					HttpResponse response = client.execute(post);
					EntityUtils.toString(response.getEntity(), UTF_8);
					client.getConnectionManager().shutdown();
					// With showRsponse false nothing is shown, which is how the automatic log
					// upload stays silent.
					if(showRsponse){
						// Success is judged by the status line's reason phrase being exactly "OK",
						// not by the status code.
						if (response!=null && "OK".equals(response.getStatusLine().getReasonPhrase())) {
							showInformationDialog("Уведомление", "Сообщение " + logsData.getTheme() + " доставлено в техническую поддержку");
						} else {
							showInformationDialog("Уведомление", "Сообщение " + logsData.getTheme() + " не доставлено. Попробуйте отправить позже.");
						}
					}
				 } catch (Exception e) {
				    log.error("error on send logs and db", e); 
				    if(showRsponse){
						showInformationDialog("Уведомление", "Сообщение " + logsData.getTheme() + " не доставлено. Попробуйте отправить позже.");
				    }
				}
			  }
			};
			
		th.start();
	}
	
	/**
	 * Picks the startup message: no stored id registers the client, a missing or different stored
	 * version sends a version update, and a matching version opens a session directly; e.g. stored
	 * 5 and code 6 sends an update with 6.
	 */
	protected void versionClientInit(){
		String clientId = propertiesStorage.getProperty(ClientPropertyEnum.CLIENT_ID);
		if (clientId!= null){
			// Long.valueOf throws on a stored id that is not a number, and that exception
			// propagates to the caller.
			long id = Long.valueOf(clientId);
			String strVersionClient = propertiesStorage.getProperty(ClientPropertyEnum.CLIENT_VERSION);
			long codeVersion = clientInfo.getVersion();
			if (strVersionClient!=null){
				long baseClientVersion = Long.valueOf(strVersionClient);
				if (codeVersion!=baseClientVersion){				    
					sendUpdatedClientVersion(id, codeVersion);
				} else {
					DtoClientInfo createDto = clientInfoFactory.createDto(clientInfo);
					createDto.setId(id);
					sendCreateClientSession(createDto);
				}
			} else { 
				sendUpdatedClientVersion(id, codeVersion);
			}
		} else {
			registerClient();
		}	
	}
	
	/**
	 * The DTO must already carry the client id, as both callers set it before calling.
	 */
	protected void sendCreateClientSession(DtoClientInfo clientId ){
		Message message = clientMessageFactory.getSystemCommandFactory().createClientSession(clientId);
		getModel().getCatalogSession().writeMessage(message);
	}
	
	public void sendClientPeriodicStat(ClientStatDto dto){
		Message message = clientMessageFactory.getSystemCommandFactory().createSendClientStatistics(dto);
		getModel().getCatalogSession().writeMessage(message);
	}
	
	/**
	 * Schedules with no initial delay and keeps the handle in updateTask; each run does the
	 * updater step and then the server-properties step.
	 */
	protected void registrUpdaterTask() {
 
		updateTask = timer.getScheduledExecutorService().scheduleWithFixedDelay(new Runnable() {
			
			@Override
			public void run() {
				// Each step has its own catch for Throwable, so a failed update does not skip the
				// properties reload, and no exception escapes run, which would stop all later
				// scheduled runs.
				try {
					log.debug("EXECUTE UPDATER TIMER TASK");
					// Holding the model's monitor keeps the updater from running concurrently with
					// initClientDBTextVersion and anything else locking the model.
					synchronized (getModel()) {
						updaterTaskMethod();
					}
				} catch (Throwable e) {
					log.debug("Exception updating client", e);
				}
				
				try {
				    log.debug("EXECUTE UPDATER SERVER PROPERTIES TASK");
				    Properties properties = ClientUpdater.getInstance().getNewsProperties();
				    resourceManager.update(properties);
				    // The disable-ads button flag defaults to false when the property is absent,
				    // and the event is fired every run whether or not it changed.
				    boolean buttonProperties = PropertiesHelper.getBooleanValue(properties, "show.disable.ads.button", false);
				    adsModel.setShowDisableAdsButton(buttonProperties);
				    eventDispatcher.fireEvent(new AdsCloseButtonChangedEvent(this));
	            } catch (Throwable e) {
	                log.debug("Exception download server properties", e);
	            }
				
			}
		}, 0L , UPDATER_DELAY, TimeUnit.MILLISECONDS);
	}
	 
	protected abstract void updaterTaskMethod() throws Exception;

	protected abstract void showRestartDialog();

	protected abstract void removeOldLib();
	
	/**
	 * clientVersion must not be null; the stored text version is rewritten only when missing or
	 * different.
	 */
	protected void initClientDBTextVersion(String clientVersion) {
		synchronized (getModel()) {
			String dbClientVersion = propertiesStorage.getProperty(ClientPropertyEnum.DB_TEXT_VERSION);
			log.debug("Resoure client version: {}. DB client version: {}",clientVersion, dbClientVersion);
			if (dbClientVersion== null || !clientVersion.equals(dbClientVersion)) {
				propertiesStorage.setProperty(ClientPropertyEnum.DB_TEXT_VERSION, clientVersion);
			}
		}
	}
	
	/**
	 * A missing setting is saved as "1", so autostart defaults to on; any value other than "1"
	 * turns it off on the platform.
	 */
	protected synchronized void initAutostarting() {
		String property = propertiesStorage.getProperty(ClientPropertyEnum.AUTOSTART);
		if(property == null) {
			property = "1";
			propertiesStorage.setProperty(ClientPropertyEnum.AUTOSTART, property);
		}
		
		try {
			PlatformProvider.getCurrentPlatform().setAutostart(property.equals("1"));
		} catch (IOException e) {
			log.debug("Exception changing autostart option", e);
		}
	}
	
	/**
	 * Zips all known log files into a temp file and uploads them with no dialog, on its own
	 * thread; with no log files nothing is sent.
	 */
	protected void sendSilentLogs() {
        Thread t = new Thread(new Runnable() {
            
            @Override
            public void run() {
                log.debug("Sending logs");
                Set<String> logFiles = diskUtils.getLogFiles();
                if(logFiles.isEmpty()) {
                    log.warn("logs files not founded!!!");
                    return;
                }
                
                File zipFile;
                try {
                    // The timestamp keeps the prefix distinct across calls, and deleteOnExit
                    // removes the archive when the JVM ends.
                    zipFile = File.createTempFile("logs" + System.currentTimeMillis(), ".zip");
                    zipFile.deleteOnExit();
                    ZipFactory.createZip(zipFile,  new ArrayList<String>(logFiles), new ArrayList<String>());
                } catch (IOException e) {
                    log.error("error on create zip", e);
                    return;
                }
                
                LogsData logsData = new LogsData(null, "", "Автоматический запрос", getModel().getLoginName(), "", getModel().getEmail(), "", false);
                // sendToServlet starts a further thread, so the debug line after it only means the
                // upload was started.
                sendToServlet(zipFile, logsData, false);
                log.debug("Logs files sen\u0435");
            }
        });
        
        t.start();
	}
	
	/**
	 * Counts every file under the folder recursively and compares it with the non-empty entries in
	 * episodes; e.g. 3 files and ["a", "", "b", "c"] give 3 and 3 and pass, while 4 files would
	 * throw.
	 */
	protected void checkNewFolderBeforeCreating(List<String> episodes, File newParentFolder) throws ClientException {
		int filesSize = FileUtils.listFiles(newParentFolder, null, true).size();
		int episodesSize = CollectionUtils.countMatches(episodes, new Predicate() {
			
			@Override
			public boolean evaluate(Object episode) {
				if(((String)episode).isEmpty()) {
					return false;
				}
				return true;
			}
		});
		
		if(filesSize != episodesSize) {
			throw new ClientException("Count files in parent folder: "+newParentFolder.getAbsolutePath() +" not equals to episodes list size : " + episodes.size());
		}
	}
	
	/**
	 * Copies the install type from resources only on the first run, when nothing is stored, so a
	 * stored value is never overwritten.
	 */
	protected void sourceClientInstallInit() {
		if (propertiesStorage.getProperty(ClientPropertyEnum.INSTALL_TYPE) == null) {
			String installType = resourceManager.getStringResource(ResourceEnum.CLIENT_INSTALL_TYPE);
			if (installType!=null){
				propertiesStorage.setProperty(ClientPropertyEnum.INSTALL_TYPE, installType);
			} else {
				log.debug("Exception init source client install. Property is null");
			}
		}
	}
	
	/**
	 * Returns null unless both login and stored password exist; the stored password is decoded
	 * with PasswordTools before use.
	 */
	protected DtoLogin getAuthDate() {
		String login = propertiesStorage.getProperty(ClientPropertyEnum.USER_NAME);
		String password = propertiesStorage.getProperty(ClientPropertyEnum.USER_PWD);
		if (login != null && password != null) {
			DtoLogin dto = new DtoLogin();
			dto.setLogin(login);
			String decodingPwd = PasswordTools.decodingPwd(password);
			dto.setPassword(decodingPwd);
			return dto;
		}
		return null;
	}

	protected abstract void run();

	protected abstract void startApplication();

	/**
	 * Called by subclasses when the catalog connection is made; this class only uses the session
	 * through getModel.
	 */
	protected abstract void onCatalogConnect(CatalogSession session);

	protected abstract void onSessionRegister();

	protected abstract void onCatalogDisconnect();

	/**
	 * Used from the upload thread in sendToServlet, so implementations run off the UI thread.
	 */
	protected abstract void showInformationDialog(String title, String messaage);	
	
	public abstract Window getMainView();
	
	
	/**
	 * Brings the local anthology in line with a pack from the server: it builds an
	 * AnthologyCommandPack of additions, updates and removals, then applies it through
	 * anthologySyncManager and calls onRequestDictionaries.
	 */
	public class GetDictionariesCommand implements CommandController {

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			Object commandValue = message.getCommandValue();
			
			// dictionary items known locally; those not present in the server pack get removed
			MultiValueHashMap<Long, Long> dictionaryItems = new MultiValueHashMap<Long, Long>();
			// Every local item of a dictionary type is first collected as a removal candidate
			// keyed by type id; items that appear in the server pack are struck off below.
			for (ItemTypeEnum itemType : ItemTypeEnum.values()) {
                if (itemType.isDictionary()) {
                    Collection<Item> items = anthologyModel.getItems().getByType(itemType.getId());
                    for (Item dicItem : items) {
                        dictionaryItems.put(itemType.getId(), dicItem.getId());
                    }
                }
            }
			
			if (commandValue instanceof DtoAnthologyPack) {
				AnthologyCommandPack commandPack = new AnthologyCommandPack(1L);
				DtoAnthologyPack anthologyPack = (DtoAnthologyPack) commandValue;
				
				for (DtoItem dtoItem : anthologyPack.getItems()) {
					Item requestedItem = anthologyFactory.createModel(dtoItem);
					// Items the factory cannot build are skipped, so they stay removal candidates
					// if they exist locally.
					if(requestedItem == null) {
					    continue;
					}
                    Item currentItem = anthologyModel.getItems().getById(requestedItem.getId());
					if(currentItem != null) {
					    dictionaryItems.remove(dtoItem.getTypeId(), dtoItem.getId());
					    boolean needUpdateItem = false;
                        // Weight and status count as changed only when both sides have a value and
                        // they differ; a null on either side is not a change.
                        if(requestedItem.getWeight() != null && currentItem.getWeight() != null) {
                            if(!requestedItem.getWeight().equals(currentItem.getWeight())) {
                                needUpdateItem = true;
                            }
                        }
                        
                        if(requestedItem.getStatusId() != null && currentItem.getStatusId() != null) {
                            if(!requestedItem.getStatusId().equals(currentItem.getStatusId())) {
                                needUpdateItem = true;
                            }
                        }
                        
                        Map<Long, ItemProperty> currentMap = new HashMap<Long, ItemProperty>();
                        for (ItemProperty ip : currentItem.getProperties()) {
                            currentMap.put(ip.getId(), ip);
                        }
                        
                        Map<Long, ItemProperty> newMap = new HashMap<Long, ItemProperty>();
                        for (ItemProperty ip : requestedItem.getProperties()) {
                            newMap.put(ip.getId(), ip);
                        }
                        
                        // Each new property is matched to a current one with isSameProperty and
                        // compared per locale; the first differing locale copies the new value and
                        // queues one update.
                        for (ItemProperty ipNew : requestedItem.getProperties()) {
                            boolean found = false;
                            for (ItemProperty ipCurr : currentItem.getProperties()) {
                                if(ipCurr.isSameProperty(ipNew)) {
                                    found = true;
                                    for (LocaleId localeId : LocaleId.values()) {
                                        String newValue = ipNew.getValue(localeId);
                                        String currValue = ipCurr.getValue(localeId);
                                        // A value present on one side only also counts as a
                                        // change, e.g. new "A" against current null; both null
                                        // moves on to the next locale.
                                        if(newValue != null && currValue != null) {
                                            if(!newValue.equals(currValue)) {
                                                ipCurr.setValue(ipNew.getValue());
                                                commandPack.updateItemProperty(ipCurr);
                                                needUpdateItem = true;
                                                break;
                                            }
                                        } else if(newValue != null || currValue != null) {
                                            ipCurr.setValue(ipNew.getValue());
                                            commandPack.updateItemProperty(ipCurr);
                                            needUpdateItem = true;
                                            break;
                                        }
                                    }
                                    // Matched properties leave currentMap, so what stays there
                                    // after the loop exists only locally and is queued for
                                    // removal.
                                    currentMap.remove(ipCurr.getId());
                                    break;
                                }
                            }
                            
                            // An unmatched server property is added as new, which also marks the
                            // item for update.
                            if(!found) {
                                commandPack.addItemProperty(ipNew);
                                needUpdateItem = true;
                            }
                        }
                        
                        for (ItemProperty ip: currentMap.values()) {
                            commandPack.removeItemProperty(ip);
                            needUpdateItem = true;
                        }
                        
                        if(needUpdateItem) {
                            // The item itself is queued for update only when weight, status or any
                            // property changed.
                            commandPack.updateItem(requestedItem);
                        }
					} else {
					    commandPack.addItem(requestedItem);
					}
					
				}
				
				// Dictionary items still listed were absent from the server pack; their
				// relationships are queued for removal before the item.
				for (Long dicItemId : dictionaryItems.values()) {
				    Item item = anthologyModel.getItems().getById(dicItemId);
				    if(item != null) {
				        log.info("Remove missing dictionary Item type {} id {}", item.getTypeId(), item.getId());
				        Collection<Relationship> rels = anthologyModel.getRelationships().getByItem(dicItemId);
				        for (Relationship relationship : rels) {
                            commandPack.removeRelationship(relationship);
                        }
				        commandPack.removeItem(item);
				    }
                }
				
				// A second model of the pack is built so server relationships can be looked up by
				// item.
				MiniAnthologyModel requestedModel = anthologyFactory.createModel(anthologyPack);
				for (DtoItem dtoItem : anthologyPack.getItems()) {
					// Only items that carry relationships take part; for the rest, local
					// relationships are left alone.
					if(!(dtoItem instanceof DtoItemWithRelations)) {
					    continue;
					}
					
					Collection<Relationship> serverRelationships = requestedModel.getRelationships().getByItem(dtoItem.getId());
					Item clientItem = anthologyModel.getItems().getById(dtoItem.getId());
					
					// For an item new to the client every server relationship is added, and there
					// is nothing local to compare.
					if(clientItem == null) {
					    for (Relationship relationship : serverRelationships) {
	                        commandPack.addRelationship(relationship);
	                    }
					    continue;
					}
					
					MultiValueHashMap<Long, Relationship> serverRelationshipsMaps = new MultiValueHashMap<Long, Relationship>();
					for (Relationship serverRelationship : serverRelationships) {
					      Relationship clientRelationship = anthologyModel.getRelationships().getById(serverRelationship.getId());
					      serverRelationshipsMaps.put(serverRelationship.getTypeId(), serverRelationship);
					      // Relationships unknown locally by id are added; known ones are updated
					      // only when needUpdate reports a difference.
					      if(clientRelationship == null) {
					          commandPack.addRelationship(serverRelationship);
					          continue;
					      }
					      
					      if(clientRelationship.needUpdate(serverRelationship)) {
					          commandPack.updateRelationship(serverRelationship);
					      }
				    }
					
					Set<Long> relationshipTypes = serverRelationshipsMaps.keySet();
					// Local relationships are removed only for types that appear in the server
					// set; types the server sent none of are left untouched.
					for (Long relationshipTypeId : relationshipTypes) {
					    Collection<Relationship> clientRelationships = anthologyModel.getRelationships().getByTypeAndItem(clientItem, relationshipTypeId);
					    for (Relationship relationship : clientRelationships) {
                            // Matching is by relationship id within the same type.
                            if(serverRelationshipsMaps.containsValue(relationshipTypeId, relationship, Relationship.equalsById)) {
                                continue;
                            }
                            
                            commandPack.removeRelationship(relationship);
                        }
                    }
				}
				
								
				// All changes are applied in one call after the whole pack is built, so
				// onRequestDictionaries sees the final state.
				anthologySyncManager.processCommandPack(commandPack);
				
				onRequestDictionaries();
			} else {
				log.warn("Unexpected command value: " + message.getCommandValue());
			}
			return RESPONSE_WONT_SEND;
		}

		@Override
		public String getName() {
			return "GET_DICTIONARIES";
		}
		
	}
	
	protected abstract void onRequestDictionaries();
	
	/**
	 * Only logs the ping; no reply is sent back.
	 */
	public class PingCommand implements CommandController {

		@Override
		public Object processCommand(MessageProcessingContext userSessionContext)
				throws ServerException {
			log.debug("ping is ok");
			return RESPONSE_WONT_SEND;
			
		}

		@Override
		public String getName() {
			return "Ping";
		}
		
	}
	
/**
 * Only logs that a newer version exists when the server says so; no update is started here.
 */
public class CheckForUpdate implements CommandController{
		
		@Override
		public Object processCommand(
				MessageProcessingContext userSessionContext)
				throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof DtoUpdateDetails) {
				DtoUpdateDetails dto = (DtoUpdateDetails) message.getCommandValue();
				if (dto.isNeedToUpdate()) {
					log.debug("Installed old client version. Current version is {}!!!", dto.getStringVersion());
				}
			}
			return RESPONSE_WONT_SEND;
		}
		
		@Override
		public String getName() {
			return "UPDATE_CLIENT";
		}
	}
	
    /**
     * Handles the reply to sendUpdatedClientVersion: success stores the version and opens a
     * session with the returned id, and one specific error text makes the client register again.
     */
    public class UpdateVersion implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = userSessionContext.getIncomingMessage();
            // The response status must not be null here, and the error branch compares the command
            // value against the exact server text.
            if (message.getResponseStatus().equals("error")) {
                if (message.getCommandValue().equals("Cann't update client session: client id not exist in DB")) {
                    registerClient();
                } else {
                    log.debug("Exception updating client version: {}", message.getCommandValue());
                }
            } else if (message.getCommandValue() instanceof DtoUpdateClientVersion) {
                DtoUpdateClientVersion dto = (DtoUpdateClientVersion) message.getCommandValue();
                propertiesStorage.setProperty(ClientPropertyEnum.CLIENT_VERSION, String.valueOf(dto.getClientVersion()));
                DtoClientInfo dtoClientInfo = clientInfoFactory.createDto(clientInfo);
                dtoClientInfo.setId(dto.getClientId());
                sendCreateClientSession(dtoClientInfo);
            }
            return RESPONSE_WONT_SEND;
        }

        @Override
        public String getName() {
            return "UPDATE_CLIENT_VERSION";
        }
    }
	
	/**
	 * Applies the mail subscription flag from a Boolean value and notifies model listeners; other
	 * values are ignored.
	 */
	public class MailSubcsriptionCommand implements CommandController {
		
		@Override
		public Object processCommand(
				MessageProcessingContext userSessionContext)
				throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			Object commandValue = message.getCommandValue();
			if (commandValue instanceof Boolean) {
				getModel().setMailSubscription((Boolean)commandValue);
				getModel().fireChanged();
			}
			return null;
		}
		
		@Override
		public String getName() {
			return "UPDATE_MAIL_SUBSCRIPTION";
		}
		
	}
	
	/**
	 * Handles preroll and popup responses; only the first provider in the list is used.
	 */
	public class UpdateAdvDomainCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = userSessionContext.getIncomingMessage();
            Object commandValue = message.getCommandValue();
            log.debug("RESPONSED UpdateAdvDomainCommand {}", commandValue);
            if(commandValue instanceof DtoAdsPackResponse) {
                DtoAdsPackResponse pack = (DtoAdsPackResponse) commandValue;
                List<DtoAdsProvider> list = pack.get();
                // An empty preroll response clears the stored provider and still runs
                // preparePreroll so it sees the cleared state; an empty popup response does
                // nothing.
                if(list.isEmpty()) {
                    if(AdsBannerType.PREROLL == pack.getType()) {
                        adsModel.setPrerollProvider(null);
                        adsController.preparePreroll();
                    }
                    return null;
                }
                
                DtoAdsProvider dto = list.iterator().next();
                ClientAdsProvider bannerProvider = clientDtoObjectFactory.createBean(dto);
                switch (bannerProvider.getBannerType()) {
                    case PREROLL:
                        adsModel.setPrerollProvider(bannerProvider);
                        adsController.preparePreroll();
                        break;
                    case POPUP:
                        // Popups are not stored in the model but passed straight to the UI as an
                        // event.
                        eventDispatcher.fireEvent(new ShowAdvertisingPopupEvent(this, bannerProvider));
                        break;
                        
                    default:
                        break;
                }
            }
            
            return null;
        }
        
        @Override
        public String getName() {
            return "UPDATE_ADV_DOMAIN";
        }
    }
	
	/**
	 * Stores the banner providers from one response and decrements the request counter; when it
	 * reaches 0 the model is told to refresh.
	 */
	public class RequestAdvDomainCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = userSessionContext.getIncomingMessage();
            Object commandValue = message.getCommandValue();
            log.debug("RESPONSED RequestAdvDomainCommand {}", commandValue);
            if(commandValue instanceof DtoAdsPackResponse) {
                DtoAdsPackResponse response = (DtoAdsPackResponse) commandValue;
                List<ClientAdsProvider> providers = new ArrayList<ClientAdsProvider>();
                for (DtoAdsProvider dto : response.get()) {
                    ClientAdsProvider bannerProvider = clientDtoObjectFactory.createBean(dto);
                    providers.add(bannerProvider);
                }
                
                adsModel.addBannerProvider(providers);
            }
            
            log.debug("RESPONSED ADSProverder {}", adsModel.requests());
            // The decrement happens even when the value is not a provider pack, so an unexpected
            // reply still lets the counter return to 0.
            adsModel.requests().decrementAndGet();
            if(adsModel.requests().intValue() == 0) {
                adsModel.modelChanged();
            }
            
            return null;
        }
        
        @Override
        public String getName() {
            return "REQUEST_ADV_DOMAIN";
        }
        
    }
	
	/**
	 * Builds a single preroll request with the parental age from the model and writes it over the
	 * catalog session; nothing is sent while offline.
	 */
	private void onUpdatePrerollVideo() {
	    if(!getModel().isCatalogOnline()) return;
	    final DtoAdsRequest dto = new DtoAdsRequest();
        dto.setVersionIE(SystemInfoUtils.getMajorVersion(SystemInfoUtils.getIEVersion()));
        dto.setVersionFlash(SystemInfoUtils.getMajorVersion(SystemInfoUtils.getFlashVersion()));
        dto.setVersionSafary(SystemInfoUtils.getMajorVersion(SystemInfoUtils.getSafaryVersion()));
        dto.setOsName(SystemInfoUtils.getOSName());
        dto.setPreroll(true);
        dto.setAdsRets(getModel().getParentalSelectedAge());
        dto.setBannerType(AdsBannerType.PREROLL);
        setAdsAnthologyId(dto);
        DtoAdsPackRequest packRequest = new DtoAdsPackRequest(AdsBannerType.PREROLL);
        packRequest.add(dto);
        
        log.debug("requested preroll: {}", packRequest);
        Message message = clientMessageFactory.getSystemCommandFactory().createUpdateAdvDomain(packRequest);
        getModel().getCatalogSession().writeMessage(message);
	}
	
	/**
	 * Supplies the ad browsers grouped by orientation and the view size used for the fallback
	 * banner size.
	 */
	protected abstract IAdsContainer getFirstView(); 
	
	/**
	 * Implemented by subclasses; both the banner or popup request builder and the preroll request
	 * call it before sending.
	 */
	protected abstract void setAdsAnthologyId(final DtoAdsRequest dto);
}
