/*
 * Injectable singleton that builds the tracker-user lookup for the "getsee" object; both forms
 * carry the tracker id as command value.
 */
package tv.tz.catalog.server.message;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class GetSeeCommandFactoryImpl extends AbstractCommandFactory implements GetSeeCommandFactory {

    @Override
    public String getObjectName() {
        return OBJECT_NAME;
    }

    @Override
    public Message getTrackerUser(Long tracker) {
        Message message = createMessage(GET_TRACKER_USER);
        message.setCommandValue(tracker);
        return message;
    }

    @Override
    public BlockingMessage getTrackerUserBlocked(Long trackerId) {
        // createBlockingMessage sets the type to REQUEST.
        BlockingMessage message = createBlockingMessage(GET_TRACKER_USER);
        // Replaced by the future's own id when the message goes through
        // BlockingRequestFuture.sendBlockingRequest.
        message.setRequestId(100L);
        message.setCommandValue(trackerId);
        return message;
    }

}
