/*
 * Checks that AdsModel still returns the bottom banner when a right banner of equal priority was
 * added first. The two priorities are equal Integer values held in distinct objects. The model's
 * banners map is replaced with an insertion-ordered one before any provider is added, so the
 * outcome does not depend on identity-hash order.
 */
package tv.tz.client.model;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;

import standin.catalog.StandinClient;
import tv.tz.catalog.ads.AdsLocationEnum;

/** Job 21: which banner places getBanner fills. */
class AdsModelTest {

	@Test
	void theBottomBannerShowsBesideARightBannerOfEqualPriority() throws Exception {
		AdsModel adsModel = new AdsModel();
		// The program's map orders the places by their identity hash; this one keeps the right
		// banner first, so it is the maximum of the equal priorities.
		StandinClient.inject(adsModel, "banners", new LinkedHashMap<AdsLocationEnum, ClientAdsProvider>());
		ClientAdsProvider bottom = provider(AdsLocationEnum.BOTTOM);
		// The right provider is added before the bottom one, so it is the first of the two equal
		// priorities the model meets.
		adsModel.addBannerProvider(Arrays.asList(provider(AdsLocationEnum.RIGHT), bottom));

		assertSame(bottom, adsModel.getBanner(AdsLocationEnum.BOTTOM));
	}

	private static ClientAdsProvider provider(AdsLocationEnum location) {
		ClientAdsProvider provider = new ClientAdsProvider();
		provider.setLocation(location);
		// equal values in distinct objects, as priorities arrive from the wire (1000 is outside
		// Integer's cache, so each valueOf is a new object)
		provider.setPriority(Integer.valueOf(1000));
		return provider;
	}
}
