package tv.tz.client.properties;

/**
 * Key names for server-side properties. They are matched as exact strings.
 */
public interface ServerPropertiesConstants {
    /** loads only top title from catalog */
    String TOP_ONLY_FROM_CATALOG = "top.only.from.catalog";
    
    /** allowed access to cat.sh */
    String ACCESS_CAT_SH = "access.cat.sh";
    
    /** show/hide disable ads button */
    String SHOW_DISABLE_ADS_BUTTON ="show.disable.ads.button";
}
