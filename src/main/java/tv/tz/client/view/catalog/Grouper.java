/*
 * Base for groupers that sort entries into a multi-value map under text keys made of parts joined
 * by " - ". Subclasses fill groupsMap in process. getKey reads one part back, trimmed, or returns
 * null past the last part. getItemId lists the ids of items related to a share, sorted ascending,
 * or an empty list when the model returns none.
 */
package tv.tz.client.view.catalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.MultiValueHashMap;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.model.AnthologyModel;
import tv.tzf.anthology.type.RelationshipType;

public abstract class Grouper<T> {
	protected static final Logger log = LoggerFactory.getLogger(Grouper.class);
	
	protected static final String DELIMETER = " - ";

	protected MultiValueHashMap<String, T> groupsMap = new MultiValueHashMap<String, T>();
	protected AnthologyModel anthologyModel;
	
	protected abstract void process(Collection<T> shares);
	
	public MultiValueHashMap<String, T> getGroupsMap() {
		return groupsMap;
	}

	public static String getKey(String key, int indx) {
		String[] split = key.split(DELIMETER);
		if (split.length <= indx) {
			return null;
		}
		return split[indx].trim();
	}

	protected List<Long> getItemId(Item share,
			RelationshipType relationshipType) {
		Collection<Item> items = anthologyModel.getRelationships().getItems(relationshipType, share);
		if(items == null) {
			return new ArrayList<Long>();
		}
		ArrayList<Long> res = new ArrayList<Long>();
		for(Item item : items) {
			res.add(item.getId());
		}
		// Because the ids are sorted, the first id in the result is always the smallest.
		Collections.sort(res);
		return res;
	}

	protected String createKey(String ... keys) {
		StringBuilder res = new StringBuilder();
		for (String key: keys) {
			if (res.length() != 0) {
				res.append(DELIMETER);
			}
			res.append(key);
		}
		return res.toString();
	}

}
