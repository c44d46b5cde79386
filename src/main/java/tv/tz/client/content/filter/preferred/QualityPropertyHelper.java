/*
 * Converts preferred filter settings between a saved string and objects. The format is
 * contentTypeOrdinal:constraintId=itemId,itemId#enabled/, with the part after the colon repeated
 * per constraint and each content type ended by a semicolon. getStrinValues writes it from
 * PreferredInfoField selections, and getPrefferedValues reads it back into one PreferredValue per
 * content type ordinal.
 */
package tv.tz.client.content.filter.preferred;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.util.Utils;

public class QualityPropertyHelper
{
    
    private static final Logger log = LoggerFactory.getLogger(QualityPropertyHelper.class);
    
    /**
     * Example: 0:5=10,11#true/; splits into content type 0, constraint 5, items 10 and 11, enabled
     * true. String.split drops the trailing empty pieces after the last / and ;, so those end
     * markers need no special case.
     */
    public static Map<Integer,PreferredValue> getPrefferedValues(String prefferedString)
    {
        Map<Integer,PreferredValue> res = new HashMap<>();
      
        try
        {
            //TODO refactoring
            if(prefferedString!=null)
            {
                String[] tmp = prefferedString.split(";");
    
                for (String string : tmp)
                {
                    String[] tyoedString = string.split(":");
                    String contentTypeValue = tyoedString[0];
                    Integer contentType = Integer.valueOf(contentTypeValue);
                    String values = tyoedString[1];
                    PreferredValue preferredValue = new PreferredValue(contentType);
                    String[] splittedValues = values.split("/");
                    
                    for (String value : splittedValues)
                    {
                        String[] splitedByType = value.split("=");
                        String relationshipType = splitedByType[0];
                        Long typeId = Long.valueOf(relationshipType);
                        String[] splittedBoolean = splitedByType[1].split("#");
                        // Anything other than true, ignoring case, parses as false, including the
                        // text null written for an unset flag.
                        String booleanValue = splittedBoolean[1];
                        Boolean isEnabled = Boolean.parseBoolean(booleanValue);
                        preferredValue.addPreferredBooleanValue(typeId, isEnabled);
                        String relationValues = splittedBoolean[0];
                        String[] splitedRelationValue = relationValues.split(",");
                        
                        for (String itemId : splitedRelationValue)
                        {
                            preferredValue.addPreferredValue(typeId, Long.valueOf(itemId));                            
                        }
                    }
                    // A repeated content type replaces the earlier entry.
                    res.put(contentType, preferredValue);
                }
            }
            
        }
        catch (Exception e)
        {
            // Any malformed piece, such as a missing colon or #, or a non-numeric id, ends
            // parsing. Content types already put are returned and the one in progress is dropped;
            // an empty string fails at once and yields an empty map.
            log.debug("Exception reading preferred filters",e);
        }
        
        return res;
    }
    
    /**
     * Only fields with at least one selected id are written, and a content type with none of these
     * is left out entirely.
     */
    public static String getStrinValues(MultiValueHashMap<ContentTypeEnum, PreferredInfoField> preferredMap)
    {
        StringBuilder res = new StringBuilder();
        Iterator<ContentTypeEnum> i = preferredMap.keySet().iterator();
        
        while(i.hasNext())
        {
            String subRes = ""; 
            ContentTypeEnum contentType = i.next();
            Collection<PreferredInfoField> preferredTypesCollection = preferredMap.values(contentType);
            
            for (PreferredInfoField abstractInfoField : preferredTypesCollection)
            {
                List<Long> selectedValues = abstractInfoField.getSelectedValues();
                
                if(!selectedValues.isEmpty())
                {
                    subRes += abstractInfoField.getId();
                    subRes += "=";
                    // Ids are joined with commas, which the parser splits on.
                    subRes += Utils.join(selectedValues, ",");
                    subRes += "#";
                    subRes += abstractInfoField.getIsEnabled();
                    subRes += "/";
                }
            }
            
            if(!subRes.isEmpty())
            {
                // The PreferredValue Integer constructor maps this ordinal back to the enum.
                res.append(String.valueOf(contentType.ordinal()));
                res.append(":");
                res.append(subRes);
                res.append(";");
            } 
        }
            
        
        return res.toString();
    }
    
}
