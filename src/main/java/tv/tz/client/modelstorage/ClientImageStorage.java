/*
 * Keeps image metadata in the inherited imageById cache and in the database, and stores image
 * bytes as files under the covers folder. init fills the cache from every stored row. addImage
 * writes the file, then creates the row, then caches a copy with its bytes cleared, so
 * loadImagesData reads bytes back from disk when they are needed. Every file path comes from
 * getImageFile, which turns the model's hex string into a folder and a file name.
 */
package tv.tz.client.modelstorage;

import java.io.File;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.catalog.model.ImageModel;
import tv.tz.catalog.server.modelstorage.AbstractImageStorage;
import tv.tz.client.PlatformProvider;
import tv.tz.client.jdbc.BaseJdbcDao;
import tv.tz.client.persistance.ClientEntityObjectFactory;
import tv.tz.client.persistance.image.ImageModelDao;
import tv.tz.client.persistance.image.ImageModelEntity;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;
import tv.tz.util.Utils;

@Named
@Singleton
public class ClientImageStorage extends AbstractImageStorage{
	private static final Logger log = LoggerFactory.getLogger(ClientImageStorage.class);
	ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();
	@Override
	public void init() {
		// Rows that share a catalog id overwrite each other, so the last one returned by findAll
		// stays cached.
		List<ImageModelEntity> list = getImageDao().findAll();
		for (ImageModelEntity entity : list) {
			ImageModel image = entityObjectFactory.createModel(entity);
			imageById.put(image.getCatalogId(), image);
		}
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public void addImage(ImageModel imageModel) {
		addImageData(imageModel);
		ImageModel localCopy = new ImageModel(imageModel);
		// The cached copy carries no bytes, while the entity below is built from the original
		// model passed in.
		localCopy.setImgByte(null);

		ImageModelEntity imageModelEntity = entityObjectFactory.createEntity(imageModel);
		getImageDao().create(imageModelEntity);
		imageById.put(localCopy.getCatalogId(), localCopy);
	}

	@Override
	public void addImages(ImageModel[] imageModels) {
		for (ImageModel imageModel : imageModels) {
			addImage(imageModel);
		}
	}

	@Override
	protected void addImagesData(Collection<ImageModel> imageModels) {
		for (ImageModel imageModel : imageModels) {
			// Null models and models without bytes are skipped instead of being written as empty
			// files.
			if(imageModel!=null && imageModel.getImgByte() != null){
				addImageData(imageModel);
			}
		}
	}

	@Override
	protected void addImageData(ImageModel imageModel) {
		File file = getImageFile(imageModel);
		Utils.writeFile(imageModel.getImgByte(), file);
	}

	@Override
	protected byte[] getImageData(ImageModel imageModel) {
		File file = getImageFile(imageModel);
		byte[] data = Utils.readFile(file);
		return data;
	}

	@Override
	protected void loadImagesData(Collection<ImageModel> imageModels) {
		for (ImageModel imageModel : imageModels) {
			// There is no null check here, so every model in the collection must be non-null.
			imageModel.setImgByte(getImageData(imageModel));
		}
	}

	@Override
	protected void deleteImageData(ImageModel imageModel) {
		File file = getImageFile(imageModel);
		// Only an existing regular file is deleted; a missing path or a directory is left alone
		// and logs no warning.
		if (file.exists() && file.isFile()) {
			if (!file.delete())
				log.warn("Can't delete image data. File " + file.getAbsolutePath() + " not found");
		}
	}

	private File getImageFile(ImageModel imageModel) {
		File fileResource = resourceManager.getFileResource(ResourceEnum.COVERS_FOLDER);
		// The hex string chooses the subfolder and, from its fifth character on, the file name, so
		// it must be at least four characters long; for example, abcdef12 gives the file name
		// ef12.
		File folder = Utils.hashToFolder(fileResource, imageModel.getHexString());
		// The folder is created on every lookup, including reads and deletes.
		folder.mkdirs();
		File file = new File(folder,imageModel.getHexString().substring(4));
		return file;
	}

	public BaseJdbcDao getImageDao() {
		return imageModelDao;
	}


	@Inject
	protected ClientEntityObjectFactory entityObjectFactory;
	@Inject
	private ImageModelDao imageModelDao;
}
