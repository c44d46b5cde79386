/*
 * Part of the catalog-server stand-in (the real catalog server can't be had): handles one
 * "object:command" of the client's protocol. Returns the reply value (sent with status "ok"), a
 * Reply, or Reply.NONE.
 */
package standin.catalog;

public interface Handler {
	Object handle(ClientConnection connection, Object value) throws Exception;
}
