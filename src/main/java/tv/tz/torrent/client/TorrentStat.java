/*
 * Keeps rolling transfer statistics for a torrent. Each update sums download and upload rates over
 * the given peers, counts seeds and non-seeds, and appends one sample per direction to a window of
 * at most eight. getDl and getUl return the mean of that window, so a single spike is smoothed
 * across later updates.
 */
package tv.tz.torrent.client;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import tv.tz.torrent.client.peer.SharingPeer;
import tv.tz.util.ViewBites;

public class TorrentStat {
	/**
	 * Window length: the ninth update drops the oldest sample, so the averages cover the last
	 * eight updates.
	 */
	private static final int queueSize = 8;

	private long seeders;
	private long leechers;
	
	private LinkedList<Float> dlQueue = new LinkedList<>();
	private LinkedList<Float> ulQueue = new LinkedList<>();
	
	public synchronized void update(Collection<SharingPeer> peersCollection) {
		float dl = 0;
		float ul = 0;
		
		this.seeders = 0;
		this.leechers = 0;
		
		// Copying into a set makes a peer that appears twice in the collection count only once
		// toward rates and seed counts.
		Set<SharingPeer> peers = new HashSet<SharingPeer>(peersCollection);
		for (SharingPeer peer : peers) {
			dl += peer.getDLRate().getRate();
			ul += peer.getULRate().getRate();
			
			if (peer.isSeed())
				this.seeders++;
			else
				this.leechers++;
		}
		
		dlQueue.add(Float.valueOf(dl));
		ulQueue.add(Float.valueOf(ul));
		// Both queues grow and shrink together, so checking one size keeps them the same length.
		if (ulQueue.size() > queueSize) {
			ulQueue.removeFirst();
			dlQueue.removeFirst();
		}
	}
	
	public synchronized float getDl() {
		// Before the first update the queue is empty and 0 is returned instead of dividing by
		// zero. With samples 100, 200 and 300 the result is 600 / 3 = 200.
		if (dlQueue.size() == 0) return 0;
		float dl = 0;
		for (Float value : dlQueue) dl += value;
		return dl / dlQueue.size();
	}
	
	public synchronized float getUl() {
		if (ulQueue.size() == 0) return 0;
		float ul = 0;
		for (Float value : ulQueue) ul += value;
		return ul / ulQueue.size();
	}

	public long getSeeders() {
		return seeders;
	}

	public long getLeechers() {
		return leechers;
	}

	@Override
	public String toString() {
		// The averages are truncated to long before formatting.
		return "TorrentStat [" +
				"Download=" + ViewBites.changeViewEng((long) getDl()) +
				", Upload=" + ViewBites.changeViewEng((long) getUl()) +
				", seeders=" + seeders + 
				", leechers=" + leechers + "]";
	}
}
