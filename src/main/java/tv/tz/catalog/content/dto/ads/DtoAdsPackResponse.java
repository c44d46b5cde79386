/*
 * Pack of ad provider results; the banner type is set at construction, and entries are added
 * afterwards through add.
 */
package tv.tz.catalog.content.dto.ads;

import tv.tz.catalog.ads.AdsBannerType;

public class DtoAdsPackResponse extends DtoAdsPack<DtoAdsProvider> {

    private static final long serialVersionUID = 7735299261244239221L;

    public DtoAdsPackResponse(AdsBannerType adsBannerType) {
        setType(adsBannerType);

    }

}
