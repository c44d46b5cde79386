/*
 * Keeps one RatingContainer per content-details id, each created with this storage.
 */
package tv.tz.catalog.server.modelstorage;

import java.util.HashMap;
import java.util.Map;

import tv.tz.catalog.content.model.catalog.RatingContainer;

public abstract class AbstractRatingStorage implements IRatingStorage 
{
	Map<Long, RatingContainer> ratingMap = new HashMap<Long, RatingContainer>();
	
	@Override
	public void initRatingContainer(Long contentDetailsId)
	{
		// A null id is ignored, and a repeat call for the same id replaces the container;
		// getRatingContainer returns null before any call.
		if (contentDetailsId != null) 
		{
			RatingContainer ratingContainer = new RatingContainer(this, contentDetailsId);							
			ratingMap.put(contentDetailsId, ratingContainer);
		}
	}
	
	@Override
	public RatingContainer getRatingContainer(Long contentDetailsId)
	{
		return ratingMap.get(contentDetailsId);
	}
	
	
}
