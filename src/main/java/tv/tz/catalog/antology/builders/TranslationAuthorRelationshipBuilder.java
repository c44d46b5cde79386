/*
 * Parses comma-separated translation author entries the same way as person entries and looks each
 * name up by translation author name.
 */
package tv.tz.catalog.antology.builders;

import java.util.HashMap;
import java.util.List;

import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tzf.anthology.data.Item;

@Named
@Scope("prototype")
public class TranslationAuthorRelationshipBuilder extends
		AbstractPersonRelationshipBuilder {

	@Override
	protected void parseValues(List<String> valuesInOrder,
			HashMap<String, String> contentValues, String productionString) {
		String[] authorsArray = productionString.split("\\,");
		for (String author : authorsArray) {
			// From "X / studio, Y" only X and Y are kept; repeats that differ only in case keep
			// the first spelling.
			String[] split = author.split("\\/");
			String trim = split[0].trim();
			if (!contentValues.containsKey(trim.toLowerCase())) {
				contentValues.put(trim.toLowerCase(), trim);
				valuesInOrder.add(trim);
			}
		}
	}

	@Override
	protected Item getItemByName(String name) {
		return anthologyModel.getTranslationAuthorByName(name);
	}

}
