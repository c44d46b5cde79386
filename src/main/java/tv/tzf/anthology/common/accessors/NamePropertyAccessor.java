/*
 * Prototype bean bound to the anthology item type's "name" property once TypeModel is injected.
 * Its tag name is a lower-cased Russian title label, and it returns that same label whatever the
 * content type.
 */
package tv.tzf.anthology.common.accessors;

import javax.annotation.PostConstruct;
import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.type.ItemPropertyType;

@Named
@Scope("prototype")
public class NamePropertyAccessor extends AbstractPropertyAccessor{
    
	
    @PostConstruct
    public void  init(){
    	  ItemPropertyType namePropertyType = typeModel.getItemPropertyType(ItemTypeEnum.ANTHOLOGY.getId(), "name");
          super.init(namePropertyType);
    }
   
    @Override
	 public String getTypeName() {
		 return "Название РУС".toLowerCase();
	}
    
    @Override
	 public String getTypeName(int contentType) {
		 return getTypeName();
	} 

}
