/*
 * Holds rating, comment, seeder, leecher, download and last-comment values for one share. Seeders
 * and leechers read as zero when unset, while the other wrapper fields stay null.
 */
package tv.tzf.anthology.dto.client;

import java.io.Serializable;

/**
 * Dto for pieces of external data of a share.
 */
public class DtoShareExtData implements Serializable {


	private static final long serialVersionUID = 7439724295359902149L;

	private Float rating;

    private Float ownRating;

    /**
     * Primitive, so it defaults to 0 rather than null, unlike rating and downloads.
     */
    private int countComments;

    private Long seeders;

    private Long leechers;


    /**
     * Number of the item downloads.
     */
    private Long downloads;

    /**
     * Last comment.
     */
    private String lastComment;


    public int getCountComments() {
        return countComments;
    }

    public void setCountComments(int countComments) {
        this.countComments = countComments;
    }


    /**
     * The int 0 and the Long are promoted to long, so a null field reads as 0. The field itself
     * stays null.
     */
    public Long getSeeders() {
        return seeders == null ? 0 : seeders;
    }

    public void setSeeders(Long seeds) {
        this.seeders = seeds;
    }

    public Long getLeechers() {
        return leechers == null ? 0 : leechers;
    }

    public void setLeechers(Long leechers) {
        this.leechers = leechers;
    }

    /**
     * No zero fallback here, unlike getSeeders, so callers must handle null.
     */
    public Long getDownloads() {
        return downloads;
    }

    public void setDownloads(Long downloads) {
        this.downloads = downloads;
    }

    public String getLastComment() {
        return lastComment;
    }

    public void setLastComment(String lastComment) {
        this.lastComment = lastComment;
    }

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
}
