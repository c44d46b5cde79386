/*
 * Mutable holder for the parts of one content item: anthology and content type, three cover
 * images, a list of info fields, a file, torrent bytes and info hash, screenshots and several
 * related ids. Every field starts null except the field list, which is created with the object and
 * kept for its whole lifetime. setFields and addField change that list in place instead of
 * replacing it.
 */
package tv.tz.catalog.content;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.catalog.ContentScreenshots;
import tv.tz.catalog.model.ImageModel;

public class RawData {
	private Long anthologyId;
	private ContentTypeEnum contentType;
	private ImageModel smallCover;
	private ImageModel largeCover;
	private ImageModel origCover;
	/**
	 * Never reassigned, so a list taken from getFields stays the one this object uses and sees
	 * every later addField or setFields.
	 */
	private List<AbstractInfoField> fields=new LinkedList<>();
	private File file;
	private byte[] torrent;
	/**
	 * No list is created here, unlike fields, so getScreenshoots returns null until
	 * setScreenshoots is called.
	 */
	private List<ContentScreenshots> screenshoots;
	private String hexInfoHash;
	private Long downloadInfoId;
	private Long copyCoversFromAnthologyId;
	private Long sourceCategoryId;
	private Long replaceId;
	
	public Long getAnthologyId() {
		return anthologyId;
	}
	public void setAnthologyId(Long anthologyId) {
		this.anthologyId=anthologyId;
	}
	
	public ContentTypeEnum getContentType() {
		return contentType;
	}
	public void setContentType(ContentTypeEnum contentType) {
		this.contentType=contentType;
	}
	public ImageModel getSmallCover() {
		return smallCover;
	}
	public void setSmallCover(ImageModel smallCover) {
		this.smallCover=smallCover;
	}
	public ImageModel getLargeCover() {
		return largeCover;
	}
	public void setLargeCover(ImageModel largeCover) {
		this.largeCover=largeCover;
	}
	
	
	public ImageModel getOrigCover() {
		return origCover;
	}
	public void setOrigCover(ImageModel origCover) {
		this.origCover=origCover;
	}
	public List<AbstractInfoField> getFields() {
		return fields;
	}
	/**
	 * Empties the current list and then copies the given elements in, so the caller's list itself
	 * is not kept. A null argument throws NullPointerException from addAll. Passing the list
	 * returned by getFields leaves it empty, because that list is cleared before the copy.
	 */
	public void setFields(List<AbstractInfoField> fields) {
		this.fields.clear();
		this.fields.addAll(fields);
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file=file;
	}

	public List<ContentScreenshots> getScreenshoots() {
		
		return screenshoots;
	}
	
	public void setScreenshoots(List<ContentScreenshots> screenshoots) {
		this.screenshoots=screenshoots;
	}
	public void addField(AbstractInfoField filed) {
		fields.add(filed);
	}
	public byte[] getTorrent() {
		return torrent;
	}
	/**
	 * Stores the given array itself, so later writes to it by the caller show through getTorrent.
	 */
	public void setTorrent(byte[] torrent) {
		this.torrent=torrent;
	}
	public void setTorrentInfohash(String hexInfoHash) {
		this.hexInfoHash=hexInfoHash;
	}
	public String getTorrentInfohash() {
		return hexInfoHash;
	}
	public Long getDownloadInfoId() {
		return downloadInfoId;
	}
	public void setDownloadInfoId(Long downloadInfoId) {
		this.downloadInfoId=downloadInfoId;
	}
	public Long getCopyCoversFromAnthologyId() {
		return copyCoversFromAnthologyId;
	}
	public void setCopyCoversFromAnthologyId(Long copyCoverFromAnthologyId) {
		this.copyCoversFromAnthologyId=copyCoverFromAnthologyId;
	}
	public Long getSourceCategoryId() {
		return sourceCategoryId;
	}
	public void setSourceCategoryId(Long sourceCategoryId) {
		this.sourceCategoryId=sourceCategoryId;
	}
	public void setReplaceId(Long replaceId) {
		this.replaceId=replaceId;
	}
	public Long getReplaceId() {
		return replaceId;
	}
	
	
	
	
}
