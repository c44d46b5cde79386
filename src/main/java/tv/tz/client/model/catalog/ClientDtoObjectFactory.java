/*
 * Converts an ad provider DTO into a new ClientAdsProvider by copying each field. It then puts the
 * current time in milliseconds in place of a fixed token in the script and URI, so each bean built
 * gets a fresh value; nothing is cached between calls.
 */
package tv.tz.client.model.catalog;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.content.dto.ads.DtoAdsProvider;
import tv.tz.client.model.ClientAdsProvider;

@Named
@Singleton
public class ClientDtoObjectFactory {

	public ClientAdsProvider createBean(DtoAdsProvider dto) {
		ClientAdsProvider model = new ClientAdsProvider();
		model.setId(dto.getId());
		model.setBrowserType(dto.getBrowserType());
		model.setHeight(dto.getBannerHeight());
		model.setWidth(dto.getBannerWidth());
		model.setPriority(dto.getPriority());
		model.setScript(dto.getScript());
		model.setBannerType(dto.getBannerType());
		model.setLocation(dto.getLocation());
		model.setUri(dto.getUri());

		// replace the placeholder with the current time in milliseconds
		if (model.getScript() != null) {
			// replaceAll treats the token as a regex, which matches it literally because it holds
			// only letters and digits; every occurrence is replaced.
			model.setScript(model.getScript().replaceAll("777777777711jojaege0uidues2oqmj8j0jh", System.currentTimeMillis() + ""));
		}

		// The clock is read again here, so the URI's value can differ by a millisecond from the
		// script's.
		if (model.getUri() != null) {
			model.setUri(model.getUri().replaceAll("777777777711jojaege0uidues2oqmj8j0jh", System.currentTimeMillis() + ""));
		}

		return model;
	}

}
