/*
 * Prototype-scoped CategoryList subtype with no added behaviour, giving the IPTV panel its own
 * injectable category list.
 */
package tv.tz.client.view.catalog;

import javax.inject.Named;

import org.springframework.context.annotation.Scope;

@Named
@Scope("prototype")
public class IptvCategoryList extends CategoryList {

	private static final long serialVersionUID = -2643746024425598934L;

}
