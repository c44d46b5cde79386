/*
 * Converts a message to bytes and back; implementations decide the byte format.
 */
package tv.tz.catalog.server.message;

public interface Serializer {
  public byte[] serialize(Message pMessage);
  public Message deserialize(byte[] pBuf);
}
