/*
 * Serves image metadata from an in-memory map and leaves the image bytes to subclasses through the
 * abstract data methods. Reads go through getClonedImageModel, which builds a new ImageModel from
 * the stored one. The byte field set on a result is therefore set on that new object, not on the
 * map entry.
 */
package tv.tz.catalog.server.modelstorage;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.model.ImageModel;

public abstract class AbstractImageStorage implements IImageStorage
{
	
	protected Map<Long, ImageModel> imageById = new HashMap<Long, ImageModel>();

	private static final Logger log = LoggerFactory.getLogger(AbstractImageStorage.class);
	
	@Override
	public ImageModel getImageModelById(long imageId, boolean loadData)
	{
		ImageModel imageModel = getClonedImageModel(imageId);		
		if (imageModel == null) return null;
		
		// With loadData false the bytes are set to null explicitly, so the caller gets metadata
		// only.
		if (loadData)
		{
			imageModel.setImgByte(getImageData(imageModel));
		}
		else
		{
			imageModel.setImgByte(null);
		}

		return imageModel;
	}

	@Override
	public Map<Long, ImageModel> getImageModels(List<Long> imageIdList)
	{
		Map<Long, ImageModel> res = new HashMap<Long, ImageModel>();
		if (imageIdList == null || imageIdList.isEmpty())
		{
			log.debug("Empty getImageModels request");
			return res;
		}

		for (Long imageId : imageIdList)
		{
			ImageModel image = getClonedImageModel(imageId);
			// Unknown ids are logged and left out, so the result can be smaller than the request;
			// bytes for all found images are then loaded in one loadImagesData call.
			if (image != null)
			{
				res.put(imageId, image);
			}			
		}
		loadImagesData(res.values());
		return res;
	}

	private ImageModel getClonedImageModel(Long imageId)
	{
		ImageModel imageModel = imageById.get(imageId);
		
		if(imageModel == null)
		{
			log.warn("Exception loading image. Image not found. ID = "+imageId);
			return null;
		}
		
		ImageModel clonedImage = new ImageModel(imageModel);
		return clonedImage;
	}
	
	@Override
	public ImageModel delImage(Long id)
	{
		// Removes only the metadata entry; deleteImageData is not called here.
		ImageModel imageModel = imageById.remove(id);
		if (imageModel == null)
		{
			log.warn("Can't delete image. Image not found id="+id);
			return null;
		}
		return imageModel;
	}
	
	protected abstract void deleteImageData(ImageModel imageModel);
	
	protected void addImageData(ImageModel imageModel) throws EmptyImageException
	{
		// Only checks its input: it returns when both the model and its bytes are present, and
		// otherwise throws EmptyImageException.
		if (imageModel != null && imageModel.getImgByte() != null)
		{
			return;
		}
		
		log.warn("Exception on adding new image: {}", imageModel == null ? null :  imageModel.toString());
		
		throw new EmptyImageException("Null image: "+imageModel);
	}

	protected abstract void addImagesData(Collection<ImageModel> imageModel);
		
	protected abstract byte[] getImageData(ImageModel imageModelCloned);
	
	protected abstract void loadImagesData(Collection<ImageModel> imagesModel);
	
}
