/*
 * Prototype bean bound to the share item type's "screenshots" property after injection. Both tag
 * name variants return null.
 */
package tv.tzf.anthology.common.accessors;

import java.util.ArrayList;

import javax.annotation.PostConstruct;
import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.type.ItemPropertyType;

@Named
@Scope("prototype")
public class ScreenshotsPropertyAccessor extends AbstractPropertyAccessor{
   
	
	
    @PostConstruct
    public void init(){
        ItemPropertyType itemPropertyType = typeModel.getItemPropertyType(ItemTypeEnum.SHARE.getId(), "screenshots");
        super.init(itemPropertyType);
	      
    }
    
    /**
     * Turns a comma-separated id list into Longs and skips empty pieces, so "12,,34," gives [12,
     * 34]. A non-numeric piece makes Long.valueOf throw NumberFormatException, and a null argument
     * throws on split.
     */
    private ArrayList<Long> parseImgeIdList(String splitedScreenshotsBySize){
    	String[] splitedScreenshots = splitedScreenshotsBySize.split(",");
    	ArrayList<Long> res=new ArrayList<Long>(splitedScreenshots.length);
    	for (String screenshot : splitedScreenshots) {
    		if (screenshot!=null && !screenshot.isEmpty()) {
    		  res.add(Long.valueOf(screenshot));	
    		}
		}
    	
    	return res;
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
