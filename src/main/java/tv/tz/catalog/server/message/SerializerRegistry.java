/*
 * Maps classes to serializers in a HashMap. Looking up an unregistered class throws a checked
 * Exception naming the class. Registering one class at a time or from a map replaces any earlier
 * entry for the same class.
 */
package tv.tz.catalog.server.message;

import java.util.HashMap;
import java.util.Map;

public class SerializerRegistry {
  private Map<Class, Serializer> serializerRegistry = new HashMap<Class, Serializer>();

  public Serializer getSerializer(Class pClass) throws Exception {
    // containsKey is tested rather than null, so a class registered with a null serializer returns
    // null instead of throwing.
    if (!serializerRegistry.containsKey(pClass)){
      throw new Exception(new StringBuilder().append("can't find serializer for ").append(pClass).toString());
    }
    return serializerRegistry.get(pClass);
  }

  public void registerSerializer(Class pClass, Serializer pSerializer) {
    serializerRegistry.put(pClass, pSerializer);
  }


  public void setSerializers(Map<Class, Serializer> pSerializers) {
    serializerRegistry.putAll(pSerializers);
  }
  
  // Registers each serializer under the runtime class of its key instance
  public void setSerializersWithConvertObj2Class(Map<Object,Serializer> pSerializers) {
      for(Object obj : pSerializers.keySet()) {
          // Two key instances of the same class collapse to one entry; whichever the key set
          // yields later wins.
          serializerRegistry.put(obj.getClass(), pSerializers.get(obj));
      }
  }
}
