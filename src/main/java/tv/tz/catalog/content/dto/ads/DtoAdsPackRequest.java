/*
 * Pack of ad requests; its banner type is set once, from the constructor argument.
 */
package tv.tz.catalog.content.dto.ads;

import tv.tz.catalog.ads.AdsBannerType;

public class DtoAdsPackRequest extends DtoAdsPack<DtoAdsRequest> {

    private static final long serialVersionUID = 6794867039999888289L;

    public DtoAdsPackRequest(AdsBannerType adsType) {
        setType(adsType);
    }

}
