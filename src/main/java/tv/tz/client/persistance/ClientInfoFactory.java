/*
 * Copies the client description's addresses, OS, machine name, versions and install type into a
 * new DTO for the server.
 */
package tv.tz.client.persistance;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.content.dto.DtoClientInfo;
import tv.tz.client.ClientInfo;

/**
 * Builds the DTO the server gets from this client's description.
 */
@Named
@Singleton
public class ClientInfoFactory {

	/**
	 * Copies every field; the DTO's id is left null for the caller to set.
	 */
	public DtoClientInfo createDto(ClientInfo clientInfo) {
		// A new DTO per call, so setting the id on one never affects another.
		DtoClientInfo dto = new DtoClientInfo();
		dto.setIpAddress(clientInfo.getIpAddress());
		dto.setMacAddress(clientInfo.getMacAddress());
		dto.setOsName(clientInfo.getOsName());
		dto.setPcName(clientInfo.getPcName());
		dto.setVersion(clientInfo.getVersion());
		dto.setTxtVersion(clientInfo.getTxtVersion());
		dto.setInstallType(clientInfo.getInstallType());
		return dto;
	}
}
