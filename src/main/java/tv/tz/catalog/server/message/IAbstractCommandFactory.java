/*
 * Common contract: a factory names its object and builds replies to received messages; also
 * defines shared true/false result values.
 */
package tv.tz.catalog.server.message;

public interface IAbstractCommandFactory {

    String getObjectName();

    Message createResponseMessage(Message message);

    public static final Object RESPONCE_OK  = Boolean.TRUE;
    public static final Object RESPONCE_ERROR  = Boolean.FALSE;

}
