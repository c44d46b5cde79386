/*
 * Splits each value on "/" into organization names and trims them. Names that differ only in case
 * keep their first spelling, and each is looked up by organization name.
 */
package tv.tz.catalog.antology.builders;

import java.util.HashMap;
import java.util.List;

import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tzf.anthology.data.Item;

@Named
@Scope("prototype")
public class OrganizationRelationshipBuilder extends
		AbstractPersonRelationshipBuilder {

	@Override
	protected void parseValues(List<String> valuesInOrder,
			HashMap<String, String> contentValues, String personsString) {
		// "A / b / B" yields A and b; B repeats b in lower case and is skipped.
		String[] personsArray = personsString.split("\\/");
		for (String studio : personsArray) {
			String trim = studio.trim();
			if (!contentValues.containsKey(trim.toLowerCase())) {
				contentValues.put(trim.toLowerCase(), trim);
				valuesInOrder.add(trim);
			}
		}
	}

	@Override
	protected Item getItemByName(String personName) {
		return anthologyModel.getOrganizationByName(personName);
	}

}
