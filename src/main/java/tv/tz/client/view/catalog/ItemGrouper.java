/*
 * Groups the preferred shares of a content model: the constructor stores the model for process to
 * use, selects the shares with getPreferredShares and runs process at once.
 */
package tv.tz.client.view.catalog;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tzf.anthology.data.Item;

/**Группировка списка фильмов.
 * 
 *
 */


public class ItemGrouper extends AbstractItemGrouper {

	
	public ItemGrouper(MiniAnthologyModel miniAnthologyModel,
			Map<Long, Set<Long>> preferred) {
		
		this.anthologyModel = miniAnthologyModel;
		final Collection<Item> shares = miniAnthologyModel.getPreferredShares(preferred);
		process(shares);


	}

	
}
