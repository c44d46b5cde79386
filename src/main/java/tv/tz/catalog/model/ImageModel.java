/*
 * Holds one image's bytes and extension together with catalog and local ids, a hex string that
 * names its file, and an optional URL.
 */
package tv.tz.catalog.model;

import tv.tz.catalog.server.storage.StorageException;

public class ImageModel
{	private byte[] imgByte;
	private String extension;
	
	private Long catalogId;
	/**
	 * Локальный id картинки.
	 */
	private Long localId;
	private String hexString;
    /**
     * Url картинки при наличии таковой
     */
    private String imageUrl; 
	
	public ImageModel() {}
	/**
	 * Copies each field, but the byte array is shared with the source rather than cloned, so
	 * changes to its contents show in both objects.
	 */
	public ImageModel(ImageModel imageModel)
	{	setCatalogId(imageModel.getCatalogId());
		setExtension(imageModel.getExtension());
		setHexString(imageModel.getHexString());
		setImgByte(imageModel.getImgByte());
		setLocalId(imageModel.getLocalId());
        setImageUrl(imageModel.getImageUrl());
	}
	
	public ImageModel(byte[] imgByte,String extension)
	{	this.imgByte = imgByte;
		this.extension = extension;
	}
	
	/**
	 * Builds the name from the hex string and the extension, so "ab12" and "png" give "ab12.png".
	 * Without a hex string it throws a StorageException that includes toString().
	 */
	public String getFileName() throws StorageException
	{	if(getHexString()==null) 
			throw new StorageException("Image without hash: "+toString());
		return getHexString()+"."+getExtension();
	}
	
	public byte[] getImgByte() {
		return imgByte;
	}
	public void setImgByte(byte[] imgByte) {
		this.imgByte = imgByte;
	}
	public String getExtension() {
		return extension;
	}
	public void setExtension(String extension) {
		this.extension = extension;
	}
	public Long getCatalogId() {
		return catalogId;
	}
	public void setCatalogId(Long catalogId) {
		this.catalogId = catalogId;
	}
	public Long getLocalId() {
		return localId;
	}
	public void setLocalId(Long localId) {
		this.localId = localId;
	}
	public String getHexString() {
		return hexString;
	}
	public void setHexString(String hexString) {
		this.hexString = hexString;
	}
	/**
	 * Reports the byte count rather than the bytes, or "null" when no bytes are set.
	 */
	@Override
	public String toString()
	{	return "ImageModel [extension=" + extension + ", catalogId="	+ catalogId + ", localId=" + localId 
				+ ", hexString=" + hexString + ", dataLength=" + (imgByte==null?"null":imgByte.length)	+"]";
	}
    public String getImageUrl() {
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
