/*
 * Prototype bean bound to the anthology item type's "releaseYear" property after injection.
 * getTypeName() gives a fixed lower-cased label, while getTypeName(int) picks a label from
 * YEAR_TAG_NAME by content type.
 */
package tv.tzf.anthology.common.accessors;

import javax.annotation.PostConstruct;
import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.type.ItemPropertyType;

@Named
@Scope("prototype")
public class YearPropertyAccessor extends AbstractPropertyAccessor{
    
	// Year tag name indexed by content type
	String[] YEAR_TAG_NAME={"Год выхода","Год запуска сезона/серии","Год выхода","Год выхода альбома","Год выхода","Год выхода","Год издания",null,null,"Год выхода","Год запуска сезона/серии","Год выхода","Год выпуска"};
	
    public YearPropertyAccessor() {
    	 
	}
    
    @PostConstruct
    public void  init(){
    	  ItemPropertyType yearPropertyType = typeModel.getItemPropertyType(ItemTypeEnum.ANTHOLOGY.getId(), "releaseYear");
          super.init(yearPropertyType);
    }
    
    @Override
	 public String getTypeName() {
		 return "Год выхода".toLowerCase();
	}
    
    @Override
	 public String getTypeName(int contentType) {
		 // contentType must be 0 to 12, or the array access throws ArrayIndexOutOfBoundsException.
		 // Entries 7 and 8 are null, and these labels keep their capital letter, unlike
		 // getTypeName().
		 return YEAR_TAG_NAME[contentType];
	} 

}
