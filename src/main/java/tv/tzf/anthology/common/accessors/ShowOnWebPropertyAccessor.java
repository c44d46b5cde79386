/*
 * Prototype bean bound to the share item type's "showOnWeb" property once TypeModel is injected.
 * It has no tag name, so both getTypeName variants return null.
 */
package tv.tzf.anthology.common.accessors;

import javax.annotation.PostConstruct;
import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.type.ItemPropertyType;

@Named
@Scope("prototype")
public class ShowOnWebPropertyAccessor extends AbstractPropertyAccessor{
    
	
    @PostConstruct
    public void  init(){
    	  ItemPropertyType itemPropertyType = typeModel.getItemPropertyType(ItemTypeEnum.SHARE.getId(), "showOnWeb");
          super.init(itemPropertyType);
    }
    
    @Override
	 public String getTypeName() {
		 return null;
	}
     
    @Override
	 public String getTypeName(int contentType) {
		 return null;
	} 

}
