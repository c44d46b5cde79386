/*
 * Spring prototype bean bound to the anthology item type's "covers" property, which it looks up
 * once TypeModel is injected. It has no tag name, so both getTypeName variants return null.
 */
package tv.tzf.anthology.common.accessors;

import javax.annotation.PostConstruct;
import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.type.ItemPropertyType;

@Named
@Scope("prototype")
public class CoverPropertyAccessor extends AbstractPropertyAccessor{
     
    @PostConstruct
    public void init(){
         ItemPropertyType itemPropertyType = typeModel.getItemPropertyType(ItemTypeEnum.ANTHOLOGY.getId(), "covers");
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
