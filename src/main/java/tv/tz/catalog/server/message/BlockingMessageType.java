/*
 * Direction of a BlockingMessage: a request awaiting a reply, or that reply.
 */
package tv.tz.catalog.server.message;

public enum BlockingMessageType {
    REQUEST,RESPONSE
}
