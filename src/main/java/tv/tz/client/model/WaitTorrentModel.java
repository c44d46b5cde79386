/*
 * Tracks a batch of share ids whose torrent data is awaited, along with flags for how the result
 * will be used. waitTorrents starts a batch and discards any previous one. addTorrent fills or
 * drops a slot and reports whether the batch is complete. poll returns a snapshot and resets
 * everything. Map changes go through the lock on the map, and prototype scope gives each injection
 * its own instance.
 */
package tv.tz.client.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.springframework.context.annotation.Scope;

/**
 * Модель для ожидания создания торрента
 */
@Named
@Scope("prototype")
public class WaitTorrentModel {

    public enum WaitTorrentStatus{
        NONE,
        WAIT,
        COMPLEATE
    }

    /**
     * A null value marks a share still being waited for.
     */
    private Map<Long, byte[]> torrentsByShareId = new HashMap<>();
    private boolean saveAs;
    private boolean forStream;
    private boolean resume;

    public WaitTorrentModel() {
    }

    public void waitTorrents(List<Long> shares){
        waitTorrents(shares, false, false, false);
    }

    /**
     * Clearing first means a new batch replaces the old one entirely; duplicate ids in the list
     * collapse into one key.
     */
    public void waitTorrents(List<Long> shares, boolean saveAs, boolean forStream, boolean resume){
        synchronized (torrentsByShareId) {
            torrentsByShareId.clear();
            this.saveAs = saveAs;
            this.forStream = forStream;

            this.resume = resume;

            for (Long shareId : shares) {
                torrentsByShareId.put(shareId, null);
            }
        }
    }

    /**
     * Добавляет торрент к ожидающим
     * @param shareId
     * @param torrent
     * @return
     */
    public WaitTorrentStatus addTorrent(Long shareId, byte[] torrent){
        synchronized (torrentsByShareId) {
            // Shares outside the current batch return NONE and change nothing.
            if (!torrentsByShareId.containsKey(shareId)) {
                return WaitTorrentStatus.NONE;
            }
            if (torrent != null) {
                // принимаем торрент
                torrentsByShareId.put(shareId, torrent);
            } else {
                // не принимаем торрент
                remove(shareId);
            }
            // Example: wait on shares 1 and 2. Adding bytes for 1 gives WAIT. Adding null for 2
            // removes it, no nulls remain, and the result is COMPLEATE. If every share is
            // rejected, the map is empty and the result is also COMPLEATE.
            if (torrentsByShareId.containsValue(null)) {
                return WaitTorrentStatus.WAIT;
            }
            return WaitTorrentStatus.COMPLEATE;
        }
    }

    /**
     * Получить ожидаемые торренты и очистить модель
     * @return
     */
    public Map<Long, byte[]> poll(){
        synchronized (torrentsByShareId) {
            // The copy is taken before clear, so the caller keeps the results while the model
            // resets, including its flags.
            HashMap<Long, byte[]> res = new HashMap<>(torrentsByShareId);
            clear();
            return res;
        }
    }

    public void remove(long shareId) {
        synchronized (torrentsByShareId) {
            torrentsByShareId.remove(shareId);
        }
    }

    /**
     * Does not lock by itself; poll calls it while holding the lock.
     */
    public void clear(){
        torrentsByShareId.clear();
        saveAs = false;
        forStream = false;
        resume = false;
    }

    public boolean isSaveAs() {
        return saveAs;
    }

    public boolean isForStream() {
        return forStream;
    }

    public boolean isResume() {
        return resume;
    }

    public boolean isEmpty() {
        return torrentsByShareId.isEmpty();
    }
}
