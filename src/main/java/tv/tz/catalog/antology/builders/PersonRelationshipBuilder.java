/*
 * Reads person names from comma-separated values and looks each one up by person name in the
 * model.
 */
package tv.tz.catalog.antology.builders;

import java.util.HashMap;
import java.util.List;

import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tzf.anthology.data.Item;

@Named
@Scope("prototype")
public class PersonRelationshipBuilder extends AbstractPersonRelationshipBuilder {

	@Override
	protected void parseValues(List<String> valuesInOrder,
			HashMap<String, String> contentValues, String personsString) {
		String[] personsArray = personsString.split("\\,");
		for (String string : personsArray) {
			// Only the text before the first "/" in each entry is kept, so "Name One / role, Name
			// Two" gives Name One and Name Two. A later name that differs only in case is dropped.
			String[] split = string.split("\\/");
			String trim = split[0].trim();
			if(!contentValues.containsKey(trim.toLowerCase())){
				contentValues.put(trim.toLowerCase(), trim);
				valuesInOrder.add(trim);
			}
		}			
		
	}

	@Override
	protected Item getItemByName(String personName) {
		return anthologyModel.getPersonByName(personName);		
	}

	
	
}
