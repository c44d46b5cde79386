/*
 * Contract for objects that expose their serializer and can turn themselves into bytes.
 */
package tv.tz.catalog.server.message;

public interface ProtocolObject {
  Serializer getSerializer();
  byte[] serialize();
}
