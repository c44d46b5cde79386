/*
 * Reads and writes the slash-separated filter string: parseSubscriptionFilter turns it into a
 * multi-value map, and addFilterValue appends one more row in the same shape.
 */
package tv.tz.catalog.content.model.subscriptions;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.util.Utils;

@Component
public class SubscriptionHelper {
	
	protected static final Logger log = LoggerFactory.getLogger(SubscriptionHelper.class);
	
	// Parses "typeId=id1,id2/typeId=id3" into a map of type id to item ids
	public static MultiValueHashMap<Long, Long> parseSubscriptionFilter(String propertyValue) {
		MultiValueHashMap<Long, Long> res = new MultiValueHashMap<Long, Long>();
		try {
			String[] splitedRelationshipTypeId = propertyValue.split("/");
			for (String relationshipTypeIdRow : splitedRelationshipTypeId) {
				String[] splitedCell = relationshipTypeIdRow.split("=");
				// Rows without '=' are skipped and anything after a second '=' is ignored, so
				// "3=1,2/x/5=7=9" yields 3 with 1 and 2, then 5 with 7.
				if (splitedCell.length >= 2) {
					Long rstcId = Long.valueOf(splitedCell[0]);
					String[] splitedItemsId = splitedCell[1].split(",");
					for (String strItemId : splitedItemsId) {
						Long itemId = Long.valueOf(strItemId);
						
						res.put(rstcId, itemId);
					}
				}
			}
			return res;
		}catch(Exception e) {
			log.debug("Exception parsin subscription filters", e);
			log.debug("Exception parsin subscription filters: {}", propertyValue);
		}
		return res;
	}
	public static String addFilterValue(String currentValue, Long rscId, List<Long> itemsId) {
		if(currentValue == null) {
			currentValue = "";
		}
		// The slash goes in only when a row already exists, so a null or empty start gives just
		// the new row.
		if(!currentValue.isEmpty()) {
			currentValue += "/";
		}
		currentValue += rscId + "=" + Utils.join(itemsId, ",");
		return currentValue;
	}
}
