/*
 * Generic prototype accessor set up by the caller rather than at startup. init(ItemTypeEnum,
 * String, String) looks up the named property of the given item type and records the tag name,
 * which both getTypeName variants return.
 */
package tv.tzf.anthology.common.accessors;

import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.type.ItemPropertyType;

@Named
@Scope("prototype")
public class SimplePropertyAccessor extends AbstractPropertyAccessor{
    
	 
    private String tagTypeName;

	private ItemTypeEnum targetItemType;

	public void init(ItemTypeEnum itemTypeEnum,String propertyTypeName,String tagTypeName){
    	this.targetItemType=itemTypeEnum;
    	this.tagTypeName=tagTypeName;
        ItemPropertyType propertyType = typeModel.getItemPropertyType(itemTypeEnum.getId(), propertyTypeName);
        // Throws with both names in the message when TypeModel has no such property, so the
        // accessor is never left holding a null type.
        if (propertyType==null) {
            throw new RuntimeException("ItemPropertyType is null "+propertyTypeName+" "+tagTypeName);
        }
    	super.init(propertyType);
    }

    @Override
	 public String getTypeName() {
		 return tagTypeName;
	}
	
	
    @Override
	 public String getTypeName(int contentType) {
		 return getTypeName();
	 
	} 

}
