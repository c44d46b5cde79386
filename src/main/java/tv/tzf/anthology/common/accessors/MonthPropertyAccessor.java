/*
 * Prototype bean bound to the anthology item type's "releaseMonth" property once TypeModel is
 * injected. Its tag name is a lower-cased Russian label, and it returns that same label for every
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
public class MonthPropertyAccessor extends AbstractPropertyAccessor{
    
	
    public MonthPropertyAccessor() {
    	 
	}
    
    @PostConstruct
    public void  init(){
    	  ItemPropertyType itemPropertyType = typeModel.getItemPropertyType(ItemTypeEnum.ANTHOLOGY.getId(), "releaseMonth");
          super.init(itemPropertyType);
    }
    
    @Override
	 public String getTypeName() {
		 return "Месяц выпуска".toLowerCase();
	}
    
    @Override
	 public String getTypeName(int contentType) {
		 return getTypeName();
	} 

}
