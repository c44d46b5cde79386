package tv.tz.catalog.content.dto;

import java.io.Serializable;

public class DtoImageModel implements Serializable {

	private static final long	serialVersionUID	= -8611708373530539507L;

	private Long				id;

	private byte[]				imgByte;

	private String				extension;

	/**
	 * Set separately from imgByte. Nothing here derives one from the other.
	 */
	private String				hexString;

	private Long				catalogId;

	private Long				localId;

	/**
	 * Leaves every field null.
	 */
	public DtoImageModel() {
	}

	/**
	 * The id is a primitive long, so an instance built here never has a null id. The byte array is
	 * kept as passed, not copied.
	 */
	public DtoImageModel(long id, byte[] imgByte, String extension) {
		this.id = id;
		this.imgByte = imgByte;
		this.extension = extension;
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the imgByte
	 */
	public byte[] getImgByte() {
		return imgByte;
	}

	/**
	 * @param imgByte
	 *            the imgByte to set
	 */
	public void setImgByte(byte[] imgByte) {
		this.imgByte = imgByte;
	}

	/**
	 * @return the extension
	 */
	public String getExtension() {
		return extension;
	}

	/**
	 * @param extension
	 *            the extension to set
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}

	public Long getCatalogId() {
		return catalogId;
	}

	public Long getLocalId() {
		return localId;
	}

	public void setCatalogId(Long catalogId) {
		this.catalogId = catalogId;
	}

	public void setLocalId(Long localId) {
		this.localId = localId;
	}

	/**
	 * @return the hexString
	 */
	public String getHexString() {
		return hexString;
	}

	/**
	 * @param hexString
	 *            the hexString to set
	 */
	public void setHexString(String hexString) {
		this.hexString = hexString;
	}

}
