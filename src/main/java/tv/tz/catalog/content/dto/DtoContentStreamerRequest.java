package tv.tz.catalog.content.dto;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Nothing here checks a field, so any of them may be null.
 */
public class DtoContentStreamerRequest implements Serializable {

	private static final long	serialVersionUID	= 4610058442565430053L;

	private String				infohash;

	private Long				contentId;

	private Long				fileId;

	private InetAddress			ipAddress;

	/**
	 * No range check is made here, so any Integer, including null, is kept.
	 */
	private Integer				port;

	private String				sessionId;

	/**
	 * @return the infohash
	 */
	public String getInfohash() {
		return infohash;
	}

	/**
	 * @param infohash
	 *            the infohash to set
	 */
	public void setInfohash(String infohash) {
		this.infohash = infohash;
	}

	/**
	 * @return the contentId
	 */
	public Long getContentId() {
		return contentId;
	}

	/**
	 * @param contentId
	 *            the contentId to set
	 */
	public void setContentId(Long contentId) {
		this.contentId = contentId;
	}

	/**
	 * @return the port
	 */
	public Integer getPort() {
		return port;
	}

	/**
	 * @param port
	 *            the port to set
	 */
	public void setPort(Integer port) {
		this.port = port;
	}

	/**
	 * @return the fileId
	 */
	public Long getFileId() {
		return fileId;
	}

	/**
	 * @param fileId
	 *            the fileId to set
	 */
	public void setFileId(Long fileId) {
		this.fileId = fileId;
	}

	/**
	 * @return the sessionId
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @param sessionId
	 *            the sessionId to set
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * @return the ipAddress
	 */
	public InetAddress getIpAddress() {
		return ipAddress;
	}

	/**
	 * @param ipAddress
	 *            the ipAddress to set
	 */
	public void setIpAddress(InetAddress ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Prints every field, sessionId included, wherever this string is written. Null fields appear
	 * as "null".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DtoContentStreamerRequest [infohash=");
		builder.append(infohash);
		builder.append(", contentId=");
		builder.append(contentId);
		builder.append(", fileId=");
		builder.append(fileId);
		builder.append(", ipAddress=");
		builder.append(ipAddress);
		builder.append(", port=");
		builder.append(port);
		builder.append(", sessionId=");
		builder.append(sessionId);
		builder.append("]");
		return builder.toString();
	}
}
