/*
 * Prototype bean bound to the share item type's "infohash" property after injection. Its tag name
 * is spelled "info_hash", unlike the property key, and the per-content-type variant returns null.
 */
package tv.tzf.anthology.common.accessors;

import javax.annotation.PostConstruct;
import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.type.ItemPropertyType;

@Named
@Scope("prototype")
public class InfoHashPropertyAccessor extends AbstractPropertyAccessor{
    
	
    @PostConstruct
    public void  init(){
    	  ItemPropertyType itemPropertyType = typeModel.getItemPropertyType(ItemTypeEnum.SHARE.getId(), "infohash");
          super.init(itemPropertyType);
    }
    
    @Override
	 public String getTypeName() {
		 return "info_hash";
	}
     
    @Override
	 public String getTypeName(int contentType) {
		 return null;
	} 

}
