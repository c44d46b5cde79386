/*
 * Singleton application state that hands out the injected catalog, downloads, chat, comment
 * storage, uploads and torrent-wait models through getters. It also holds plain session values
 * such as the catalog sync flag, speed-test flag, update error counter, voting list and mail
 * subscription. The constructor sets defaults before injection, and init runs after injection to
 * mark the IPTV catalog's filter with the IPTV content type. setCurrentMenuItem and getOldMenuItem
 * together keep a one-step menu history. fireChanged publishes a ModelChangeEvent through the
 * shared EventDispatcher, and setLogin(null) clears the mail subscription.
 */
package tv.tz.client.model;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.boot.UpdaterResponseType;
import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.registration.Login;
import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.catalog.server.modelstorage.ICommentStorage;
import tv.tz.client.anthology.AbstractInfoFieldsFactory;
import tv.tz.client.content.filter.preferred.PreferredInfoField;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.ModelChangeEvent;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.model.catalog.LettersModel;
import tv.tz.client.view.MainMenuItem;

@Named
@Singleton
public class Model extends AppModel {

    /**
     * Starts true in the constructor; only setNeedCatalogSync changes it afterwards.
     */
    private boolean needCatalogSync;

    private MessageModel message;
    private ParentalControlModel parentalControlModel;
    private boolean testSpeedProcess;

    /**
     * Текущий пункт главного меню
     */
    private MainMenuItem currentMenuItem;

    /**
     * Предыдущий пункт главного меню
     */
    private MainMenuItem oldMenuItem;

    @Inject
    private AbstractInfoFieldsFactory abstractInfoFieldsFactory;

    @Inject
    private CatalogModel onlineCatalog;
    @Inject
    private CatalogModel offlineCatalog;
    @Inject
    private CatalogModel subscriptionCatalog;
    /**
     * Same type as the three catalogs above; what sets it apart is that init gives its content
     * filter the IPTV content type.
     */
    @Inject
    private CatalogModel iptvModel;
    @Inject
    private LettersModel lettersModel;

    /**
     * Created empty in the constructor, so getQualityMap returns a usable map unless setQualityMap
     * is given null.
     */
    private MultiValueHashMap<ContentTypeEnum, PreferredInfoField> qualityMap;
    @Inject
    private DownloadsModel downloadsModel;
    @Inject
    private ChatModel chatModel;
    @Inject
    private ICommentStorage commentsStorage;
    @Inject
    private EventDispatcher eventDispatcher;
    @Inject
    private UploadsModel uploadsModel;
    @Inject
    private WaitTorrentModel waitTorrentModel;

    /**
     * Defaults to an empty string rather than null.
     */
    private String fileDirectory = "";

    /**
     * Counter raised by incRepeatUpdateErrors and reset or overwritten through
     * setRepeatUpdateErrors.
     */
    private int repeatUpdateErrors;

    private String updateFileName;

    private List<VotingModel> votingsList;

    /**
     * Boxed so that null is a third state besides true and false; setLogin(null) puts it back to
     * null.
     */
    private Boolean mailSubscription;

	private UpdaterResponseType updaterResponseType;

    public boolean isNeedCatalogSync() {
		return needCatalogSync;
	}

	public void setNeedCatalogSync(boolean needCatalogSync) {
		this.needCatalogSync = needCatalogSync;
	}

    /**
     * Текущий пункт главного меню
     */
    public MainMenuItem getCurrentMenuItem() {
        return currentMenuItem;
    }

    /**
     * The previous item is overwritten only when the current item differs from both the stored
     * previous item and the new one, and is neither HELP nor SETTINGS. Example: current
     * OFFLINE_CATALOG, previous null, select HELP: previous becomes OFFLINE_CATALOG. Then select
     * SETTINGS: current is HELP, so previous stays OFFLINE_CATALOG. Reselecting the current item
     * also leaves the previous one unchanged.
     */
    public void setCurrentMenuItem(MainMenuItem currentItem) {
        if (oldMenuItem != currentMenuItem && currentItem != currentMenuItem
                && MainMenuItem.HELP != currentMenuItem
                && MainMenuItem.SETTINGS != currentMenuItem) {
            oldMenuItem = currentMenuItem;
        }
        currentMenuItem = currentItem;
    }

    /**
     * Предыдущий пункт главного меню
     */
    public MainMenuItem getOldMenuItem() {
        // With no recorded history, OFFLINE_CATALOG is returned and stored, so later calls to
        // setCurrentMenuItem compare against a non-null value.
        if (oldMenuItem == null) {
            oldMenuItem = MainMenuItem.OFFLINE_CATALOG;
        }
        return oldMenuItem;
    }

    /**
     * Runs before field injection, so it only touches fields that are not injected.
     */
    public Model() {
        catalogOnline = false;
        needCatalogSync = true;
        qualityMap = new MultiValueHashMap<>();
    }

    /**
     * Must run after injection: iptvModel is still null inside the constructor.
     */
    @PostConstruct
    public void init(){
        iptvModel.getContentFilter().setContentType(ContentTypeEnum.IPTV);
    }

    /**
     * модель каталога
     *
     * @return
     */
    public CatalogModel getOnlineCatalog() {
        return onlineCatalog;
    }

    public CatalogModel getOfflineCatalog() {
        return offlineCatalog;
    }

    public DownloadsModel getDownloadsModel() {
        return downloadsModel;
    }

    public ChatModel getChatModel() {
        return chatModel;
    }

    public ICommentStorage getCommentsStorage() {
        return commentsStorage;
    }

    @Override
    public void fireChanged() {
        // Every listener on the shared dispatcher receives this model as the event source.
        eventDispatcher.fireEvent(new ModelChangeEvent(this));
    }

    public void setMessage(MessageModel message) {
        this.message = message;
    }

    public MessageModel getMessage() {
        return message;
    }

    public String getFileDirectory() {
        return fileDirectory;
    }

    public void setFileDirectory(String fileDirectory) {
        this.fileDirectory = fileDirectory;
    }

    public boolean isTestSpeedProcess() {
        return testSpeedProcess;
    }

    public void setTestSpeedProcess(boolean testSpeedProcess) {
        this.testSpeedProcess = testSpeedProcess;
    }


    @Override
    public ParentalControlModel getParentalControlModel() {
        return parentalControlModel;
    }


    public void setParentalControlModel(ParentalControlModel parentalControlModel) {
        this.parentalControlModel = parentalControlModel;
    }

    public int getRepeatUpdateErrors() {
        return repeatUpdateErrors;
    }

    public void incRepeatUpdateErrors() {
        repeatUpdateErrors++;
    }

    public void setRepeatUpdateErrors(int repeatUpdateErrors) {
        this.repeatUpdateErrors = repeatUpdateErrors;
    }

    public String getUpdateFileName() {
        return updateFileName;
    }

    public void setUpdateFileName(String updateFileName) {
        this.updateFileName = updateFileName;
    }

    public MultiValueHashMap<ContentTypeEnum, PreferredInfoField> getQualityMap() {
        return qualityMap;
    }

    public void setQualityMap(MultiValueHashMap<ContentTypeEnum, PreferredInfoField> qualityMap) {
        this.qualityMap = qualityMap;
    }

    public List<VotingModel> getVotingsList() {
        return votingsList;
    }

    public void setVotingsList(List<VotingModel> votingsList) {
        this.votingsList = votingsList;
    }

    public CatalogModel getIptvModel() {
        return iptvModel;
    }

    public LettersModel getLettersModel() {
        return lettersModel;
    }

    public AbstractInfoFieldsFactory getAbstractInfoFieldsFactory() {
        return abstractInfoFieldsFactory;
    }

    public void setAbstractInfoFieldsFactory(AbstractInfoFieldsFactory abstractInfoFieldsFactory) {
        this.abstractInfoFieldsFactory = abstractInfoFieldsFactory;
    }

    public UploadsModel getUploadsModel() {
        return uploadsModel;
    }

    public void setUploadsModel(UploadsModel uploadsModel) {
        this.uploadsModel = uploadsModel;
    }

    public CatalogModel getSubscriptionCatalog() {
        return subscriptionCatalog;
    }

    public WaitTorrentModel getWaitTorrentModel() {
        return waitTorrentModel;
    }

    @Override
    public void setMailSubscription(Boolean value){
        this.mailSubscription = value;
    }

    @Override
    public Boolean getMailSubscription() {
        return mailSubscription;
    }

    @Override
    public void setLogin(Login login) {
        // The parent's login handling runs first, then the logout cleanup follows through the
        // overridden setter.
        super.setLogin(login);
        if (login == null){
            // сбрасываем подписку на почту, если пользователь вышел
            setMailSubscription(null);
        }
    }

    public void setUpdaterResponseType(UpdaterResponseType updaterResponseType) {
		this.updaterResponseType = updaterResponseType;
	}
    public UpdaterResponseType getUpdaterResponseType() {
		return updaterResponseType;
	}
}
