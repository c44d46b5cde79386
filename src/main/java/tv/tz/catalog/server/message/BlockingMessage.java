/*
 * Message that also carries a request id and a REQUEST/RESPONSE type, used to match a reply to its
 * waiting BlockingRequestFuture.
 */
package tv.tz.catalog.server.message;

public class BlockingMessage extends Message {

    /**
     * Overwritten by BlockingRequestFuture when sent, and copied into the reply by
     * createResponseMessage.
     */
    private Long requestId;
    private BlockingMessageType type;

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public BlockingMessageType getType() {
        return type;
    }

    public void setType(BlockingMessageType type) {
        this.type = type;
    }

}
