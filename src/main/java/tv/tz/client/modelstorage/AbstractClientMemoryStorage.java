/*
 * Keeps the client's local catalog of anthologies, shares and subscriptions in step with models
 * received as MiniAnthologyModel, and stores their covers, screenshots and torrent data. Item,
 * property and relationship changes are gathered in an AnthologyCommandPack, which
 * anthologySyncManager then applies in one call. Images go straight to the image storage, and
 * torrent bytes go to the torrent DAO. The local anthologyModel is read to decide whether each
 * incoming item is copied in as new or queued as an update. Subclasses supply the indexer, and
 * init prepares it before the property and image stores and indexes all content last.
 */
package tv.tz.client.modelstorage;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.catalog.content.model.catalog.ContentScreenshots;
import tv.tz.catalog.model.ImageModel;
import tv.tz.catalog.model.TorrentDataStorage;
import tv.tz.catalog.server.modelstorage.EmptyImageException;
import tv.tz.catalog.server.modelstorage.IImageStorage;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.TorrentFactory;
import tv.tzf.anthology.common.AbstarctMetaContentStorage;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.common.lucene.query.AbstractQueryChain;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.helper.ImagesPropertyHelper;
import tv.tzf.anthology.search.AbsctractSearchService;

public abstract class AbstractClientMemoryStorage extends AbstarctMetaContentStorage {

	protected static final Logger log = LoggerFactory.getLogger(AbstractClientMemoryStorage.class);

	/**
	 * Local model; each merge looks items up here by id to choose between copying and updating.
	 */
	@Inject
	protected ClientAnthologyModel anthologyModel;

	@Inject
	private IImageStorage imageStorage;

	@Inject
	private TorrentDataStorage torrentDataDao;

	/**
	 * Used only by search.
	 */
	@Inject
	private AbsctractSearchService memoryModelStorage;

	@Inject
	private ClientPropertiesStorage propertiesStorage;

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public void init() throws IOException {
		// Indexer setup comes first and full indexing comes last, after the property and image
		// stores are initialized.
		initIndexer();
		propertiesStorage.init();
		imageStorage.init();
		indexAllContent();
	}

	protected abstract void indexAllContent();

	protected abstract void initIndexer() throws IOException;

	public abstract void removAnthologyFromIndex(Long anthologyId);

	@Transactional(propagation = Propagation.REQUIRED)
	public void addNewScreenshoots(Long shareId, ContentScreenshots screenshoots) {
		// The share must already exist locally; if it does not, neither image is stored.
		Item share = anthologyModel.getItems().getById(shareId);
		if (share != null) {
			ImageModel largeImage = screenshoots.getLargeScreenshoot();
			ImageModel smallImage = screenshoots.getSmallScreenshoot();
			try {
				// Both adds share one try block, so an EmptyImageException on the large image
				// means the small one is never added.
				imageStorage.addImage(largeImage);
				imageStorage.addImage(smallImage);
			} catch (EmptyImageException e) {
				log.warn("Error:", e);
			}
		} else {
			log.warn("Screenshots not added. Share with id {} not found", shareId);
		}
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void addNewContentDetails(MiniAnthologyModel model) throws IOException {
		log.debug("Add new content {}", model);
		AnthologyCommandPack commandPack = new AnthologyCommandPack(1L);
		// false selects the single-share branch, so only the model's current share is merged
		// alongside the anthology.
		addMiniAnthologyModel(model, commandPack, false);
		// Commands are applied before any torrent data is saved.
		anthologySyncManager.processCommandPack(commandPack);

		Map<Long, byte[]> torrent = model.getTorrents();
		// Each torrent is keyed by share id and saved under the infohash the model reports for
		// that share.
		for (Long shareId : torrent.keySet()) {
			torrentDataDao.saveTorrentData(model.getInfohash(shareId), torrent.get(shareId));
		}

	}

	protected void addMiniAnthologyModel(MiniAnthologyModel model, AnthologyCommandPack commandPack, boolean isSubscription) {
		Long anthologyId = model.getAnthologyId();
		Item anthologyItem = anthologyModel.getItems ().getById(anthologyId);
		// Anthology unknown locally: the incoming item is copied with a relationship set holding
		// only ANTOLOGY_TO_SHARE, and its covers are all stored.
		if (anthologyItem == null) {
			anthologyItem = model.getItems ().getById(anthologyId);
			
			anthologyModel.copyToCommand(anthologyItem, model, commandPack, 
					new HashSet<Long>( Arrays.asList( RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getId() ) ) );

			ItemProperty coverProperty = anthologyItem.getProperty(ItemPropertyTypeEnum.COVERS.getId());
			if (coverProperty != null) {
				storeCover(model, anthologyId, coverProperty);
			} else {
				log.warn("ItemPropertyTypeEnum.COVERS in null for anthology: {}", anthologyId);
			}
		} else {
			// Anthology already known: its local item, not the incoming one, is queued as an
			// update, and its cover property decides which covers are checked.
			ItemProperty coverProperty = anthologyItem.getProperty(ItemPropertyTypeEnum.COVERS.getId());
			if (coverProperty != null) {
				updateCovers(model, anthologyId, coverProperty);
			}
			commandPack.updateItem(anthologyItem);
		}

		// Subscription mode merges every share and subscription in the model; for known items all
		// local properties are removed and the incoming ones added.
		if (isSubscription) {
			Collection<Item> shares = model.getItems().getByType(ItemTypeEnum.SHARE.getId());
			for ( Item share : shares ) {
				Item localShare = anthologyModel.getItems().getById(share.getId());
				if ( localShare != null ) {
					commandPack.removeItemProperties(localShare.getProperties());
					commandPack.addItemProperties(share.getProperties());
					commandPack.updateItem(share);
				} else {
					// New shares are stamped with the current time before being copied in.
					setApprovalTimeToNewShare ( share );
					anthologyModel.copyToCommand(share, model, commandPack, null);
				}
			}
			Collection<Item> subscriptions = model.getItems().getByType(ItemTypeEnum.SUBSCRIPTION.getId());
			for ( Item subscription : subscriptions ) {
				Item localSubscription = anthologyModel.getItems().getById(subscription.getId());
				
				if ( localSubscription != null ) {
					commandPack.removeItemProperties(localSubscription.getProperties());
					commandPack.addItemProperties(subscription.getProperties());
					commandPack.updateItem(subscription);
					
					// Relationships of a known subscription are replaced wholesale by the incoming
					// set.
					Collection<Relationship> serverRelationships = model.getRelationships().getByItem(subscription.getId());
					Collection<Relationship> localRelationships = anthologyModel.getRelationships().getByItem(subscription.getId());
					commandPack.removeRelationships(localRelationships);
					commandPack.addRelationships(serverRelationships);
				} else {
					anthologyModel.copyToCommand(subscription, model, commandPack, null);
				}
			}
		} else {
			// Single-share mode; with no current share id only the anthology is merged.
			Long currentShareId = model.getCurrentShareId();
			if (currentShareId != null) {
				Item shareItem = model.getItems().getById(currentShareId);
				Item clientShare = anthologyModel.getItems().getById(shareItem.getId());
				if (clientShare == null) {
					// The approval time is set on a copy, so the incoming model's own item stays
					// unchanged.
					Item copyItem = shareItem.copy();
					setApprovalTimeToNewShare(copyItem);
					anthologyModel.copyToCommand(copyItem, model, commandPack, null);
				} else {
					// Unlike the subscription branch, the existing share's properties are not
					// removed first.
					commandPack.updateItem(shareItem);
				}
			}
		}
	}

	/**
	 * Only covers missing from the image storage are added, and covers absent from the model's
	 * images are skipped.
	 */
	protected  void updateCovers ( MiniAnthologyModel model, Long anthologyId, ItemProperty coverProperty ) {
		List<Long> coversId = ImagesPropertyHelper.getCovers(coverProperty.getValue());
		for (Long coverId : coversId ) {
			ImageModel imageModel = imageStorage.getImageModelById(coverId, false);
			if (imageModel == null) {
				log.warn("Add covers {} for update anthology: {}", coversId.toString(), anthologyId);
				try {
					ImageModel image = model.getImages().get(coverId);
					if ( image != null )
						imageStorage.addImage(image);
				} catch (EmptyImageException e) {
					log.warn("Image {} not found in mini model: {} error: {}", coverId, anthologyId, e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * Adds every listed cover without checking the storage first; any exception, such as a cover
	 * missing from the model, is logged and the loop moves on.
	 */
	protected void storeCover(MiniAnthologyModel model, Long anthologyId, ItemProperty coverProperty) {
		String covers = coverProperty.getValue();
		List<Long> coversId = ImagesPropertyHelper.getCovers(covers);
		log.warn("Add covers {} for anthology: {}", coversId.toString(), anthologyId);
		for (Long coverId : coversId) {
			ImageModel imageModel = model.getImages().get(coverId);
			try {
				imageStorage.addImage(imageModel);
			} catch (Exception e) {
				log.warn("Image {} not found in mini model: {} error: {}", coverId, anthologyId, e.getMessage(), e);
			}
		}
	}

	/**
	 * Creates the APPROVAL_TIME property if absent and always overwrites its value with the
	 * current epoch milliseconds as a decimal string.
	 */
	protected void setApprovalTimeToNewShare(Item shareItem) {
		
		ItemProperty propertyApprovalTime = shareItem.getProperty(ItemPropertyTypeEnum.APPROVAL_TIME.getId());
		if ( propertyApprovalTime == null ) {
			propertyApprovalTime = new ItemProperty(shareItem, ItemPropertyTypeEnum.APPROVAL_TIME.getId() );
			shareItem.addProperty(propertyApprovalTime);
		}
		propertyApprovalTime.setValue(String.valueOf(System.currentTimeMillis()));
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void addAllContentDetails(MiniAnthologyModel model) {
		AnthologyCommandPack commandPack = new AnthologyCommandPack(1L);

		Collection<Item> anthologyItems = model.getItems().getByType(
				ItemTypeEnum.ANTHOLOGY.getId());

		for (Item anthologyItem : anthologyItems) {
			Long anthologyId = anthologyItem.getId();
			Item oldAnthologyItem = anthologyModel.getItems().getById(
					anthologyId);

			if (oldAnthologyItem == null ) {
				anthologyModel.copyToCommand(anthologyItem, model, commandPack,
						new HashSet<Long>( Arrays.asList( RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getId() ) ) );
			}
		}

		Collection<Item> shareItems = model.getItems().getByType(ItemTypeEnum.SHARE.getId());

		for (Item shareItem : shareItems) {
			Long shareId = shareItem.getId();

			Item oldShareItem = anthologyModel.getItems().getById(shareId);

			if (oldShareItem == null) {
				anthologyModel.copyToCommand(shareItem, model, commandPack, null );
			}

		}

		// Images are added only when no image with the same catalog id is stored yet.
		if (model.getImages() != null) {
			Collection<ImageModel> images = model.getImages().values();
			for (ImageModel imageModel : images) {
				ImageModel ownImage = imageStorage.getImageModelById(
						imageModel.getCatalogId(), false);
				if (ownImage == null)
					try {
						imageStorage.addImage(imageModel);
					} catch (EmptyImageException e) {
						log.warn("Error:", e);
					}
			}
		}
		anthologySyncManager.processCommandPack(commandPack);
	}

	/**
	 * Large and small screenshot ids are paired by position, so large [10, 11] with small [20, 21]
	 * gives two entries, (10, 20) and (11, 21). The share must exist locally, and the small list
	 * must be at least as long as the large one.
	 */
	public List<ContentScreenshots> getScreenshoots(Long shareId) {
		Item shareItem = anthologyModel.getItems().getById(shareId);
		ItemProperty screenshotsProperty = shareItem
				.getProperty(ItemPropertyTypeEnum.SCREENSHOTS.getId());
		if (screenshotsProperty == null) {
			// A share without a SCREENSHOTS property yields an empty list.
			return new ArrayList<ContentScreenshots>();
		}
		String screenshots = screenshotsProperty.getValue();
		List<Long> largeIdList = ImagesPropertyHelper
				.getLargeScreenshots(screenshots);
		List<Long> smallIdList = ImagesPropertyHelper
				.getSmallScreenshots(screenshots);
		List<ContentScreenshots> screenshoots = new ArrayList<ContentScreenshots>();
		if (largeIdList != null && smallIdList != null) {
			for (int i = 0; i < largeIdList.size(); i++) {
				long largeId = largeIdList.get(i);
				long smallId = smallIdList.get(i);
				ImageModel largeImg = imageStorage.getImageModelById(largeId,
						true);
				ImageModel smallImg = imageStorage.getImageModelById(smallId,
						true);
				ContentScreenshots screen = new ContentScreenshots();
				screen.setItemId(shareId);
				screen.setLargeScreenshoot(largeImg);
				screen.setSmallScreenshoot(smallImg);
				screenshoots.add(screen);
			}
		} else {
			return screenshoots;
		}
		return screenshoots;
	}

	public List<Long> search(AbstractQueryChain clientQueryChain,
			Map<Long, Long> facets) {
		// search from the first result, then restore the caller's offset
		int offset = clientQueryChain.getFilter().getOffset();
		clientQueryChain.getFilter().setOffset(0);
		
		List<Long> search = memoryModelStorage.search(clientQueryChain, facets);
		
		clientQueryChain.getFilter().setOffset(offset);
		return search;
	}

	/**
	 * Returns the size read from the parsed torrent, or null if loading throws
	 * NoSuchAlgorithmException or IOException.
	 */
	public Long getTorrentSize(byte[] torrentFile) {
		ITorrent torrent;
		try {
			torrent = TorrentFactory.load(torrentFile, false);
			return torrent.getSize();
		} catch (NoSuchAlgorithmException e) {
			log.error("Exception geting torrens size", e);
		} catch (IOException e) {
			log.error("Exception geting torrens size", e);
		}
		return null;
	}

	public byte[] getTorrentByShareId(Long shareId) {
		// The share's infohash is the key under which addNewContentDetails saved the torrent
		// bytes.
		String infoHash = anthologyModel.getShareInfoHash(shareId);
		return torrentDataDao.getTorrentByInfoHash(infoHash);
	}
}
