/*
 * Binds DtoAdsPack to DtoAdsStat entries and adds no members beyond its serialVersionUID.
 */
package tv.tz.catalog.content.dto;

import tv.tz.catalog.content.dto.ads.DtoAdsPack;

public class DtoAdsStatPack extends DtoAdsPack<DtoAdsStat> {

	private static final long	serialVersionUID	= 2560750066690259672L;

	
}
