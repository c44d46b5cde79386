/*
 * Serializable carrier pairing a client id with that client's numeric version, exposed through
 * plain getters and setters and printed by toString.
 */
package tv.tz.catalog.model.version;

import java.io.Serializable;

public class DtoUpdateClientVersion implements Serializable {

	private static final long serialVersionUID = 5821675567888540149L;

	private Long clientId;

	private Long clientVersion;

	public Long getClientId() {
		return clientId;
	}

	public void setClientId(Long clientId) {
		this.clientId = clientId;
	}

	public Long getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(Long clientVersion) {
		this.clientVersion = clientVersion;
	}

	@Override
	public String toString() {
		// StringBuilder.append prints a null Long as the text null, so an unset field shows as
		// clientId=null instead of throwing.
		return new StringBuilder().append("DtoUpdateClientVersion [clientId=")
				.append(clientId).append(", clientVersion=")
				.append(clientVersion).append("]").toString();
	}

}
