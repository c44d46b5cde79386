/*
 * Keeps a running average and vote count per content id in memory, and stores each vote as a row
 * through ContentRatingDao. addRating first folds the vote into the in-memory average through
 * synchronizeRating, then persists it. init loads nothing, so the averages cover only votes seen
 * since this instance was created.
 */
package tv.tz.client.modelstorage;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.server.modelstorage.AbstractRatingStorage;
import tv.tz.catalog.server.modelstorage.IRatingStorage;
import tv.tz.client.persistance.rating.ContentRatingDao;
import tv.tz.client.persistance.rating.ContentRatingEntity;

@Named
@Singleton
public class RatingStorage extends AbstractRatingStorage implements IRatingStorage {

	/**
	 * Running mean per content id; ids with no entry read as 0 in getAverageRating.
	 */
	private Map<Long, Float> averageRating = new HashMap<Long, Float>();

	/**
	 * Number of votes folded into each average, used as the weight n in the update step.
	 */
	private Map<Long, Integer> ratingCount = new HashMap<Long, Integer>();

	@Override
	public void init() {

	}

	@Override
	public float getAverageRating(Long contentId) {
		Float avg = averageRating.get(contentId);
		return avg != null ? avg : 0;
	}

	@Override
	public int getVoteCount(Long contentId) {
		return 0;
	}

	@Override
	public void addRating(long contentId, long userId, float rating) {
        synchronizeRating(contentId, userId, rating);
		ContentRatingEntity contentRating = new ContentRatingEntity();
		contentRating.setUserId(userId);
		contentRating.setContentDetailsId(contentId);
		contentRating.setRate(rating);
		contentRatingDao.create(contentRating);
	}

	@Override
	public void synchronizeRating(long contentId, long userId, float rating) {
		Float avg = averageRating.get(contentId);
		if(avg!=null){
			// Each rating counts equally in the result. For example, 4 then 2 gives 3, and a
			// further 5 gives 11/3. userId does not change the average.
			Integer count = ratingCount.get(contentId);
			// An average with no stored count is treated as one vote.
			int n = count != null ? count : 1;
			averageRating.put(contentId, avg + (rating - avg) / (n + 1)) ;
			ratingCount.put(contentId, n + 1);
		}else{
			// The first vote becomes the average itself, with a count of 1.
			averageRating.put(contentId, rating) ;
			ratingCount.put(contentId, 1);
		}
	}

	@Override
	public void deleteByContentId(Long id) {

	}

	@Inject
	private ContentRatingDao contentRatingDao;
}
