/*
 * Declares image storage operations: adding one or many images, deleting by id, and fetching a map
 * of models for an id list or one model with or without its bytes.
 */
package tv.tz.catalog.server.modelstorage;

import java.util.List;
import java.util.Map;

import tv.tz.catalog.model.ImageModel;

public interface IImageStorage
{

	public void init(); 
	
	public void addImage(ImageModel imageModel) throws EmptyImageException;
	
	public ImageModel delImage(Long id);

	public Map<Long, ImageModel> getImageModels(List<Long> imageIdList);

	public ImageModel getImageModelById(long imageId, boolean loadImageData);

	public void addImages(ImageModel[] images);
}
