/*
 * Prototype bean bound to the share item type's "downloads" property after injection. Its tag name
 * is "downloads", and it gives no per-content-type name, returning null for any content type.
 */
package tv.tzf.anthology.common.accessors;

import javax.annotation.PostConstruct;
import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.type.ItemPropertyType;

@Named
@Scope("prototype")
public class DownloadsPropertyAccessor extends AbstractPropertyAccessor{
    
	
    @PostConstruct
    public void  init(){
    	  ItemPropertyType itemPropertyType = typeModel.getItemPropertyType(ItemTypeEnum.SHARE.getId(), "downloads");
          super.init(itemPropertyType); 
    }
    
    @Override
	 public String getTypeName() {
		 return "downloads";
	}
     
    @Override
	 public String getTypeName(int contentType) {
		 return null;
	} 

}
