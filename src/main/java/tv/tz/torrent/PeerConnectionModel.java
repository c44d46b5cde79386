/*
 * Tracks the connection lifecycle of one peer: its state, its failed-connect count, the time of
 * the last failure and its current channel. LeachConnectionHandler drives the transitions while
 * holding its peers lock; connected resets the count, and unblock resets both the count and the
 * timestamp.
 */
package tv.tz.torrent;

import io.netty.channel.Channel;

import tv.tz.torrent.common.Peer;

public class PeerConnectionModel  {

    private final Peer peer;

    public enum PeerConnectionState {
        IDLE,
        AWAITING_CONNECT,
        AWAITING_HANDSHAKE,
        CONNECTED,
        BLOCKED;
    }


    /**
     * New models start IDLE, so the next sweep connects them.
     */
    private PeerConnectionState state = PeerConnectionState.IDLE;
    /**
     * Set by connectionFailed, by the setter and by unblock (to 0), and never on a successful
     * connect.
     */
    private long lastTryConnectTime;

    private int faildConnnectCount;
    private Channel ioSession;


    public PeerConnectionModel(Peer peer) {

        if (peer.getInfoHash()==null) {
            throw new RuntimeException("Peer infohash can't be null");
        }

        this.peer = peer;
    }



    /**
     * Returns the model to IDLE and drops the channel reference without closing the channel.
     */
    public void connectionFailed() {
        lastTryConnectTime = System.currentTimeMillis();

        faildConnnectCount++;
        state = PeerConnectionState.IDLE;
        ioSession = null;
    }

    public Long getLastTryConnectTime() {
        return lastTryConnectTime;
    }

    public void setLastTryConnectTime(Long lastTryConnectTime) {
        this.lastTryConnectTime = lastTryConnectTime;
    }

    public int getTriesCount() {
        return faildConnnectCount;
    }

    public Peer getPeer() {
        return peer;
    }

    public PeerConnectionState getState() {
        return state;
    }

    /**
     * Compares the time since the last failure with a timeout in milliseconds; for example, 300000
     * ms after a failure with a 300000 timeout returns true.
     */
    public boolean isBlockExpired(Long peerBlacklistTimeout) {

        if (System.currentTimeMillis() - lastTryConnectTime >= peerBlacklistTimeout) {
            return true;
        }
        return false;
    }

    public void unblock() {

        this.faildConnnectCount = 0;
        this.lastTryConnectTime = 0;
        state = PeerConnectionState.IDLE;
    }

    /**
     * Returns true once the failure count reaches the limit; with a limit of 3, counts of 3 or
     * more return true.
     */
    public boolean isNeedToBlock(Long peerTryCount) {
        if(this.faildConnnectCount >= peerTryCount) {
            return true;
        }
        return false;
    }
    public void block() {
        state = PeerConnectionState.BLOCKED;
    }

    public void awaitingHandshake() {
        this.state = PeerConnectionState.AWAITING_HANDSHAKE;
    }

    public void awaitingConnect() {

        this.state = PeerConnectionState.AWAITING_CONNECT;
    }

    public void connected() {

        faildConnnectCount = 0;
        state = PeerConnectionState.CONNECTED;
    }
    @Override
    public String toString() {
        return new StringBuilder("PeerConnectionModel [state=").append(state)
                .append(", lastTryConnectTime=").append(lastTryConnectTime)
                .append(", faildConnnectCount=").append(faildConnnectCount).append("]").toString();
    }

    public Channel getIoSession() {

        return ioSession;
    }

    public void setIoSession(Channel ioSession) {
        this.ioSession = ioSession;
    }

    /**
     * Closes and clears the channel if one is held; the state is left unchanged.
     */
    public void destroy() {
        if(this.ioSession != null) {
            this.ioSession.close();
            ioSession = null;
        }

    }


}
