/*
 * Declares rating storage for content: adding and synchronizing a user's rating, reading the
 * average and vote count, deleting by content id, and creating and fetching RatingContainer
 * objects per id.
 */
package tv.tz.catalog.server.modelstorage;

import tv.tz.catalog.content.model.catalog.RatingContainer;

public interface IRatingStorage
{

	public void init();

	public float getAverageRating(Long id);

	public void addRating(long id, long userId, float rating);

	public int getVoteCount(Long contentDetailsId);

	public void synchronizeRating(long contentId, long userId, float rating);

	public void deleteByContentId(Long contentId);
	
	public void initRatingContainer(Long contentDetailsId);
	
	public RatingContainer getRatingContainer(Long contentDetailsId);
	
	
	

}
