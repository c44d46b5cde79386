/*
 * Validator for item commands whose item type is flagged as a dictionary type in ItemTypeEnum. On
 * each validate call it lazily fills a list of property type ids to skip, then returns true
 * without adding messages.
 */
package tv.tzf.anthology.validation;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import tv.tzf.anthology.AnthologyObjectEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.event.AntologyCommand;
import tv.tzf.anthology.model.Identifiable;
import tv.tzf.anthology.model.TypeModel;

@Named
public class ItemDictinaryValidator extends AbstractValidator{
	
	@Inject
	private TypeModel typeModel;
	
	/**
	 * init fills this on the first validate call, guarded by inited, with the description,
	 * portrait and age property type ids.
	 */
	private List<Long> skipItemPropertyTypes;
	
	private boolean inited;
	
	private void init(){
		if(!inited){
			skipItemPropertyTypes = new ArrayList<>();
			skipItemPropertyTypes.add(ItemPropertyTypeEnum.DESCRIPTION.getId());
			skipItemPropertyTypes.add(ItemPropertyTypeEnum.PORTRAIT.getId());
			skipItemPropertyTypes.add(ItemPropertyTypeEnum.AGE.getId());
			inited = true;
		}
	}
	
	@Override
	public boolean isApplicable(AntologyCommand<Identifiable> command) {
		if(AnthologyObjectEnum.ITEM.equals(command.getObjectEnum())){
			Item item = (Item) command.getData();
			for(ItemTypeEnum ite : ItemTypeEnum.values()){
				// The first enum entry with a matching id decides the result; a type id with no
				// match falls through to false.
				if(ite.getId().equals(item.getTypeId())){
					return ite.isDictionary();
				}
			}
		}
		return false;
	}

	@Override
	public boolean validate(AntologyCommand<Identifiable> command, List<String> messages) {
		
		init();
		boolean valid = true;
		
		return valid;
	}

}
