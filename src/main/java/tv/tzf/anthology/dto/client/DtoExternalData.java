/*
 * Carries what the client gets about one anthology: a DtoAnthologyPack of items, rating and
 * comment values, share data keyed by Long, images and screenshots keyed by catalog id, and
 * optional download data. createEmptyInsctance yields an instance whose pack already exists, which
 * addExternalData needs on both sides. addExternalData then folds further instances into it,
 * merging only items, images and screenshots.
 */
package tv.tzf.anthology.dto.client;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import tv.tz.catalog.content.dto.DtoImageModel;
import tv.tzf.anthology.dto.DtoItem;

public class DtoExternalData implements Serializable {
	private static final long serialVersionUID = 5304586282019124254L;
	/**
	 * Null until set. isEmtpty treats a null pack as empty, but addExternalData dereferences it on
	 * both sides.
	 */
	private DtoAnthologyPack anthologyPack;
    private Long anthologyId;
    private Long shareId;
    /**
     * There is no setter or adder for this map, so it is filled only through the map that
     * getShareExtData returns. addExternalData does not merge it.
     */
    private Map<Long, DtoShareExtData> shareExtData = new HashMap<Long, DtoShareExtData>();
    private Float rating;
    private Float ownRating;
    private int countComments;
    private Long downloads;
    private Map<Long, DtoImageModel> imagesById = new HashMap<Long, DtoImageModel>();
    private Map<Long, DtoImageModel> screenshotsById = new HashMap<Long, DtoImageModel>();
    private Long downloadInfoId;
    private byte[] torrentFile;
    private boolean subscription = false;

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public Float getOwnRating() {
        return ownRating;
    }

    public void setOwnRating(Float ownRating) {
        this.ownRating = ownRating;
    }

    public int getCountComments() {
        return countComments;
    }

    public void setCountComments(int countComments) {
        this.countComments = countComments;
    }

    public Long getDownloads() {
        return downloads;
    }

    public void setDownloads(Long downloads) {
        this.downloads = downloads;
    }

    /**
     * Keyed by getCatalogId, so a second image with the same catalog id replaces the first.
     */
    public void addImage(DtoImageModel imageModel) {
        imagesById.put(imageModel.getCatalogId(), imageModel);
    }

    public Map<Long, DtoImageModel> getImagesById() {
        return imagesById;
    }

    public DtoAnthologyPack getAnthologyPack() {
        return anthologyPack;
    }

    public void setAnthologyPack(DtoAnthologyPack anthologyPack) {
        this.anthologyPack = anthologyPack;
    }

    public Long getAnthologyId() {
        return anthologyId;
    }

    public void setAnthologyId(Long catalogId) {
        this.anthologyId = catalogId;
    }

    public Long getDownloaInfodId() {
        return downloadInfoId;
    }

    public void setDownloadInfoId(Long downloadId) {
        this.downloadInfoId = downloadId;
    }

    public byte[] getTorrentFile() {
        return torrentFile;
    }

    public void setTorrentFile(byte[] torrentFile) {
        this.torrentFile = torrentFile;
    }

	public Map<Long, DtoShareExtData> getShareExtData() {
		return shareExtData;
	}

	public Long getShareId() {
		return shareId;
	}

	public void setShareId(Long shareId) {
		this.shareId = shareId;
	}

    /**
     * True when there is no pack or the pack holds no items; images, screenshots and ratings are
     * not looked at.
     */
    public boolean isEmtpty () {
        if (anthologyPack == null) {
            return true;
        }
        return anthologyPack.getItems().isEmpty();
    }

    public static DtoExternalData createEmptyInsctance() {
        final DtoExternalData dto = new DtoExternalData();
        dto.setAnthologyPack(new DtoAnthologyPack());
        return dto;
    }

    /**
     * Copies the other instance's items, images and screenshots in with putAll, so on a shared key
     * the incoming entry wins. For items this differs from addItem, which keeps an existing entry
     * unless the new one is a DtoItemWithRelations. Both instances need a non-null pack, otherwise
     * a NullPointerException is thrown. The other instance's ratings, counts, ids, share data and
     * subscription flag are left out.
     */
    public void addExternalData(DtoExternalData dtoExternalData) {
        final Map<Long, DtoItem> items = dtoExternalData.getAnthologyPack().getItemsById();
        getAnthologyPack().getItemsById().putAll(items);
        final Map<Long, DtoImageModel> images = dtoExternalData.getImagesById();
        getImagesById().putAll(images);
        final Map<Long, DtoImageModel> screenshots = dtoExternalData.getScreenshots();
        getScreenshots().putAll(screenshots);

    }

    public boolean isSubscription() {
        return subscription;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public void addScreenshot(DtoImageModel imageModel) {
        screenshotsById.put(imageModel.getCatalogId(), imageModel);
    }

    public Map<Long, DtoImageModel> getScreenshots() {
        return screenshotsById;
    }
}
