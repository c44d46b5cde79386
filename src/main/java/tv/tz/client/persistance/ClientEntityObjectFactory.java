/*
 * Maps each persisted row type of the client (downloads, per-file download states, messages,
 * images and parental control settings) to its model, and all but parental control back again.
 * Each method copies field by field into a fresh object and touches no database. A pair of
 * conversions must change together, because a field copied in one direction only is lost on a
 * round trip.
 */
package tv.tz.client.persistance;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.ImageModel;
import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.client.model.DownloadFileState;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.ParentalControlModel;
import tv.tz.client.persistance.image.ImageModelEntity;
import tv.tz.client.persistance.messages.ClientMessagesEntity;
import tv.tz.client.persistance.parentalcontrol.ParentControlSettingsEntity;
import tv.tz.client.persistance.parentalcontrol.model.ContentTypeRatings;

/**
 * Converts between the client's models and the entities stored in the database. Null Boolean
 * columns read as false.
 */
@Named
@Singleton
public class ClientEntityObjectFactory {

	/**
	 * The share id is stored as content_info_id. The legacy selected_files list ("a,b") becomes
	 * the old selected files [a, b]; null stays null and "" gives an empty list. File states and
	 * the torrent state are not part of the row.
	 */
	public DownloadInfo createBean(DownloadInfoEntity entity) {
		DownloadInfo bean = new DownloadInfo();
		bean.setId(entity.getId());
		bean.setShareId(entity.getContentInfoId());
		bean.setParentFolder(entity.getParentFolder());
		bean.setDownloadState(entity.getDownloadState());
		bean.setAddedOn(entity.getAdded());
		bean.setLastActive(entity.getLastActivity());
		bean.setExternal(entity.isExternal());
		bean.setFavorites(Boolean.TRUE.equals(entity.isFavorites()));
		bean.setDownloaded(Boolean.TRUE.equals(entity.getDownloaded()));
		bean.setQueuePosition(entity.getQueuePosition());
		bean.setOwner(Boolean.TRUE.equals(entity.getOwner()));
		bean.setDownloadedTime(entity.getDownloadedTime());
		String selectedFiles = entity.getSelectedFiles();
		if (selectedFiles != null) {
			List<File> files = new ArrayList<File>();
			// Blank names are skipped, so "a,,b" and "a,b," both give [a, b]. "".split gives one
			// empty element, which is why an empty value yields an empty list.
			for (String fileName : selectedFiles.split(",")) {
				if (!fileName.isEmpty()) {
					files.add(new File(fileName));
				}
			}
			// Reached only when the column is set; with a null column the bean keeps whatever old
			// selected files it starts with.
			bean.setOldSelectedFiles(files);
		}
		return bean;
	}

	/**
	 * The queue position stored is the one the download reports, so a downloaded or removed
	 * download is stored at Integer.MAX_VALUE. selected_files is left null: file choices are kept
	 * as file states.
	 */
	public DownloadInfoEntity createEntity(DownloadInfo bean) {
		DownloadInfoEntity entity = new DownloadInfoEntity();
		entity.setId(bean.getId());
		entity.setContentInfoId(bean.getShareId());
		entity.setParentFolder(bean.getParentFolder());
		entity.setDownloadState(bean.getDownloadState());
		entity.setAdded(bean.getAddedOn());
		entity.setLastActivity(bean.getLastActive());
		entity.setExternal(bean.isExternal());
		entity.setFavorites(bean.isFavorites());
		entity.setDownloaded(bean.isDownloaded());
		entity.setQueuePosition(bean.getQueuePosition());
		entity.setOwner(bean.isOwner());
		entity.setDownloadedTime(bean.getDownloadedTime());
		return entity;
	}

	public DownloadFileState createBean(DownloadFileStateEntity entity) {
		DownloadFileState bean = new DownloadFileState();
		bean.setId(entity.getId());
		bean.setDownloadInfoId(entity.getDownloadId());
		// Rows need a file name, because the File constructor throws NullPointerException on null.
		bean.setFile(new File(entity.getFileName()));
		bean.setState(entity.getState());
		return bean;
	}

	/**
	 * The file is stored by its path.
	 */
	public DownloadFileStateEntity createEntity(DownloadFileState bean) {
		DownloadFileStateEntity entity = new DownloadFileStateEntity();
		entity.setId(bean.getId());
		entity.setDownloadId(bean.getDownloadInfoId());
		// Requires a file. getPath keeps the path as given, relative or absolute, so createBean
		// rebuilds a File equal to this one.
		entity.setFileName(bean.getFile().getPath());
		entity.setState(bean.getState());
		return entity;
	}

	/**
	 * The message type is stored by ordinal. The user column is left empty, and the click and
	 * close behaviour are not stored.
	 */
	public ClientMessagesEntity createEntity(MessageModel message) {
		ClientMessagesEntity entity = new ClientMessagesEntity();
		entity.setId(message.getId());
		entity.setTime(message.getTime());
		entity.setTitle(message.getTitle());
		entity.setMessage(message.getMessage());
		// Copied only when set, so a message without a type leaves the entity's own default.
		if (message.getMessageType() != null) {
			entity.setMessageType(message.getMessageType());
		}
		entity.setExternalId(message.getExternalId());
		entity.setRead(message.isRead());
		return entity;
	}

	public MessageModel createModel(ClientMessagesEntity entity) {
		MessageModel message = new MessageModel();
		message.setId(entity.getId());
		// Set only when the row has a time; otherwise the model keeps its default.
		if (entity.getTime() != null) {
			message.setTime(entity.getTime());
		}
		message.setTitle(entity.getTitle());
		message.setMessage(entity.getMessage());
		// The type is looked up only when the stored type id column is non-null.
		if (entity.getMessageTypeId() != null) {
			message.setMessageType(entity.getMessageType());
		}
		message.setExternalId(entity.getExternalId());
		message.setRead(Boolean.TRUE.equals(entity.getRead()));
		return message;
	}

	/**
	 * The row id is the image's local id and external_id its catalog id; the bytes stay on disk.
	 */
	public ImageModel createModel(ImageModelEntity entity) {
		ImageModel image = new ImageModel();
		// createEntity writes these two ids back to the same columns, so reading a row and writing
		// it again keeps its identity.
		image.setLocalId(entity.getId());
		image.setCatalogId(entity.getExternalId());
		image.setExtension(entity.getExtension());
		image.setHexString(entity.getHexstring());
		return image;
	}

	public ImageModelEntity createEntity(ImageModel image) {
		ImageModelEntity entity = new ImageModelEntity();
		entity.setId(image.getLocalId());
		entity.setExternalId(image.getCatalogId());
		entity.setExtension(image.getExtension());
		entity.setHexstring(image.getHexString());
		return entity;
	}

	/**
	 * The stored settings over the rating defaults; show-unrated maps to show-unknown-rates.
	 */
	public ParentalControlModel createModel(ParentControlSettingsEntity entity,
			Map<ContentTypeEnum, ContentTypeRatings> defaultSettings) {
		// The entity supplies no per-type ratings, so those come only from the defaults map.
		ParentalControlModel model = new ParentalControlModel(defaultSettings);
		model.setEnabled(Boolean.TRUE.equals(entity.getEnabled()));
		model.setPinCode(entity.getPinCode());
		model.setSelectedAge(entity.getSelectedAge());
		model.setShowUnknownRates(Boolean.TRUE.equals(entity.getShowUnratedContent()));
		model.setEmail(entity.getEmail());
		return model;
	}
}
