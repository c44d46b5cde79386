/*
 * Serializable carrier of one anthology upload: content type, covers, info fields, screenshots,
 * torrent data, seed and leech counts, flags and ids. The owning user id is fixed by the
 * constructor and has no setter. The getters for the field list and the screenshot list create
 * those lists lazily, so neither getter returns null. Every other reference field stays null until
 * it is set. clone builds a new instance through the constructor and the setters.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;

public class DtoAnthologyRawData implements Serializable {

	private static final long serialVersionUID = 2999631334988382728L;

	private Long anthologyId;
	
	//ContentType, определён для загрузки.
	private ContentTypeEnum contentType;
	private DtoImageModel smallCover;
	private DtoImageModel largeCover;
	private DtoImageModel origCover;

	//инфо поля для загрузки.
	private List<DtoInfoFiled> fields;
	private List<DtoContentScreenshots> screenshoots;
	//идентификатор загружаемого файла.
	private Long downloadId;
	private ContentStatusEnum status;
	private Long copyCoversFromAnthologyId;
	private String infoHash;
	private byte[] torrentFile;
	private Long sourceCategoryId;
	/**
	 * Set only through the constructor and has no setter, so it cannot change after construction.
	 */
	private Long userId;
	//Автор загрузки
	private String importerAuthor;
	
	//поля сейба.
	private int seed;
	/**
	 * Like seed and downloaded, this is a primitive int, so it reads 0 until set and is never
	 * null.
	 */
	private int leech;
	private int downloaded;
	
	//Главная картинка.
	private String mainPicture;
	
	//ID антологии, которую надо заменить.
	private Long replaceId;
	
	//Ссылки на скрины
	private List<String> screenUrl;
	
	//Заблокирован ли
	private boolean blocked;
	
	/**
	 * Like blocked, this is a primitive flag that reads false until set.
	 */
	private boolean isExternal;
	
	public DtoAnthologyRawData(Long userId) {
		this.userId=userId;
	}
	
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
	public DtoImageModel getSmallCover() {
		return smallCover;
	}
	public void setSmallCover(DtoImageModel smallCover) {
		this.smallCover=smallCover;
	}
	public DtoImageModel getLargeCover() {
		return largeCover;
	}
	public void setLargeCover(DtoImageModel largeCover) {
		this.largeCover=largeCover;
	}
	
	
	public DtoImageModel getOrigCover() {
		return origCover;
	}
	public void setOrigCover(DtoImageModel origCover) {
		this.origCover=origCover;
	}
	
	/**
	 * 
	 * @return filed list or empty list.
	 */
	public List<DtoInfoFiled> getFields() {
		// This also covers a prior setFields(null): the next call replaces the null with a fresh
		// empty ArrayList and keeps it.
		if(fields==null){
			fields = new ArrayList<DtoInfoFiled>();
		}
		return fields;
	}
	
	/**
	 * Stores the caller's list itself, so later changes to it show through getFields. Null is
	 * allowed and becomes an empty list on the next get.
	 */
	public void setFields(List<DtoInfoFiled> fields) {
		this.fields = fields;
	}
	
	public List<DtoContentScreenshots> getScreenshoots() {
		// Follows the same lazy rule as getFields: a missing list is replaced by a new empty
		// ArrayList on first read.
		if(screenshoots==null){
			screenshoots=new ArrayList<DtoContentScreenshots>();
		}
		return screenshoots;
	}
	
	public void setScreenshoots(List<DtoContentScreenshots> screenshoots) {
		this.screenshoots = screenshoots;
	}

	public Long getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(Long downloadId) {
		this.downloadId = downloadId;
	}

	public String getTorrentInfoHash() {
		return infoHash;
	}
	public byte[] getTorrentFile() {
		return torrentFile;
	}
	public void setTorrentInfoHash(String infoHash) {
		this.infoHash=infoHash;
	}
	public void setTorrentFile(byte[] torrentFile) {
		this.torrentFile=torrentFile;
	}
	public ContentStatusEnum getStatus() {
		return status;
	}

	public void setStatus(ContentStatusEnum status) {
		this.status=status;
	}

	public Long getCopyCoversFromAnthologyId() {
		return copyCoversFromAnthologyId;
	}

	public void setCopyCoversFromAnthologyId(Long copyCoversFromAnthologyId) {
		this.copyCoversFromAnthologyId=copyCoversFromAnthologyId;
	}

	public Long getSourceCategoryId() {
		return sourceCategoryId;
	}

	public void setSourceCategoryId(Long sourceCategoryId) {
		this.sourceCategoryId=sourceCategoryId;
	}
	
	public Long getUserId() {
		return userId;
	}
	
	public String getImporterAuthor() {
		return importerAuthor;
	}

	public void setImporterAuthor(String importerAuthor) {
		this.importerAuthor=importerAuthor;
	}

	/**
	 * Copies the user id, anthology id, content type, the three covers, download id, status,
	 * copy-covers id, info hash and torrent bytes. The covers and the byte array are the same
	 * objects, not duplicates. It never calls super.clone, so no CloneNotSupportedException can
	 * arise even though the class does not implement Cloneable.
	 */
	@Override
	public Object clone() {
		DtoAnthologyRawData copy=new DtoAnthologyRawData(getUserId());
		copy.setAnthologyId(getAnthologyId());
		copy.setContentType(getContentType());
		copy.setSmallCover(getSmallCover());
		copy.setLargeCover(getLargeCover());
		copy.setOrigCover(getOrigCover());
		copy.setDownloadId(getDownloadId());
		copy.setStatus(getStatus());
		copy.setCopyCoversFromAnthologyId(getCopyCoversFromAnthologyId());
		copy.setTorrentInfoHash(getTorrentInfoHash());
		copy.setTorrentFile(getTorrentFile());
		return copy;
	}

	public int getSeed() {
		return seed;
	}

	public void setSeed(int seed) {
		this.seed=seed;
	}

	public int getLeech() {
		return leech;
	}

	public void setLeech(int leech) {
		this.leech=leech;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(int downloaded) {
		this.downloaded=downloaded;
	}

	public String getMainPicture() {
		return mainPicture;
	}
	public boolean isExternal() {
		return isExternal;
	}

	public void setExternal(boolean isExternal) {
		this.isExternal=isExternal;
	}
	public void setMainPicture(String mainPicture) {
		this.mainPicture=mainPicture;
	}

	public Long getReplaceId() {
		return replaceId;
	}

	/**
	 * Unlike getFields and getScreenshoots, this returns null until setScreenUrl is called.
	 */
	public List<String> getScreenUrl() {
		return screenUrl;
	}

	public void setReplaceId(Long replaceId) {
		this.replaceId=replaceId;
	}

	public void setBlocked(boolean blocked) {
		this.blocked=blocked;
	}
	
	public boolean isBlocked() {
		return blocked;
	}

	public void setScreenUrl(List<String> screenUrl) {
		this.screenUrl=screenUrl;
	}

	/**
	 * Calling getFields here creates an empty list if none was set, so printing the object can
	 * change fields from null to empty.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DtoAnthologyRawData [contentType=");
		builder.append(contentType);
		builder.append(", getFields()=");
		builder.append(getFields());
		builder.append("]");
		return builder.toString();
	}

	

	
	
	
}
