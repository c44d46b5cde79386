/*
 * Command name and builders for the "getsee" object's tracker-user lookup, as a plain or a
 * blocking message.
 */
package tv.tz.catalog.server.message;

public interface GetSeeCommandFactory {
    String OBJECT_NAME = "getsee";
    String GET_TRACKER_USER = "GET_TRACKER_USER";

    Message getTrackerUser(Long tracker);

    BlockingMessage getTrackerUserBlocked(Long trackerId);
}
