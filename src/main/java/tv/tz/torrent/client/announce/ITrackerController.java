/*
 * Lets callers register and remove an announce loop, keyed by the torrent's hex info hash.
 */
package tv.tz.torrent.client.announce;

public interface ITrackerController {

    void registerTcpAnnounce(String hexInfoHash, AbstractAnnounce announce);

    void unregisterTcpAnnounce(String hexInfoHash);

}
