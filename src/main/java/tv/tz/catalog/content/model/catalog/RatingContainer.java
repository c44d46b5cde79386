/*
 * Binds a rating storage to one content id; each getter asks the storage afresh with that id, and
 * nothing is cached here.
 */
package tv.tz.catalog.content.model.catalog;

import tv.tz.catalog.server.modelstorage.IRatingStorage;

public class RatingContainer {

	private IRatingStorage	ratingStorage;
	private Long	contentId;

	public RatingContainer(IRatingStorage ratingStorage,Long contenId) {
		this.ratingStorage = ratingStorage;
		this.contentId = contenId;
	}

	public float getRating() {
		return ratingStorage.getAverageRating(contentId);
	}

	public int getVoteCount() {
		return ratingStorage.getVoteCount(contentId);
	}

}
