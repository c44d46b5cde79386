/*
 * Counts requests per torrent piece and simulates a two-level FIFO cache to estimate how much
 * traffic caches of various sizes would serve. handleRequest maps a byte offset to a 512 KiB piece
 * and counts it both in an unbounded map and in the simulated cache. New pieces enter L0, and busy
 * ones are promoted to L1 when they leave L0. A single scheduled thread calls run every minute,
 * which logs the report built by toString and resets counters every sixtieth run.
 */
package tv.tz.torrent.stat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TorrentStat implements Runnable{

	
	private static final long CACHE_PIECE_SIZE = 512*1024;
	private static final long BLOCK_SIZE = 512*1024;
	private static final long CACHE_SIZE = 100 * 1024;
	
	/**
	 * Capacities in entries: L0 holds 25600 pieces and L1 holds 76800.
	 */
	private static final long L0_SIZE = (CACHE_SIZE*25)/100;
	private static final long L1_SIZE = (CACHE_SIZE*75)/100;

	private static final Logger log = LoggerFactory.getLogger(TorrentStat.class);
	HashMap<StatKey, StatElement> hashMap = new HashMap<StatKey, StatElement>();

	//================ cache ==============//
	HashMap<StatKey, StatElement> cache = new HashMap<StatKey, StatElement>();
	/**
	 * Pieces in either queue stay in the cache map, so later requests for them count as cache
	 * hits; both queues evict from the head.
	 */
	LinkedList<StatElement> fifoL0 = new LinkedList<StatElement>();
	LinkedList<StatElement> fifoL1 = new LinkedList<StatElement>();
	//=============== end cache ==========//

	public final static TorrentStat instance = new TorrentStat();
	
	/**
	 * Candidate cache sizes in bytes; dividing by BLOCK_SIZE gives how many of the hottest pieces
	 * each can hold, from 1024 to 204800.
	 */
	private static final long[] CacheSize = new long[]{
		BLOCK_SIZE*1024,
		BLOCK_SIZE*2*1024,
		BLOCK_SIZE*4*1024,
		BLOCK_SIZE*10*1024,
		BLOCK_SIZE*20*1024,
		BLOCK_SIZE*30*1024,
		BLOCK_SIZE*40*1024,
		BLOCK_SIZE*100*1024,
		BLOCK_SIZE*150*1024,
		BLOCK_SIZE*200*1024,
	};
	
	private static final long DELAY = 60;
	private int cleanDelay;
	private ScheduledExecutorService executor = Executors
			.newSingleThreadScheduledExecutor();
	private int cacheHits;
	private long cachePutCount;
	private int cacheRemoveCount;
	private long totalLiveTime;

	private TorrentStat() {
		super(); 
		// The first report comes DELAY seconds after the singleton is created, then DELAY seconds
		// after each run ends.
		executor.scheduleWithFixedDelay(this, DELAY, DELAY, TimeUnit.SECONDS);
	}

	public synchronized void handleRequest(String infohash, long offset) {
		// Offset 1300000 gives piece 2, since 2*524288 <= 1300000 < 3*524288.
		int piece = (int) (offset / BLOCK_SIZE);
		
		StatKey statKey = new StatKey(infohash, piece);
		
		handle_unlim(statKey);
		handle_cache(statKey);
		
	}

	private void handle_cache(StatKey statKey){
		StatElement statElement = cache.get(statKey);
		if (statElement == null){
			statElement = new StatElement(statKey);
			addToCache(statElement);
		}
		// Also counts the request that just inserted the piece, so hit traffic includes that first
		// read.
		cacheHits++;
		statElement.hit();
	}

	private boolean addToCache(StatElement statElement) {
		if (fifoL0.size() >= L0_SIZE){
			
			// average hits scaled by 100, with a floor
			long avarageHit = Math.max(getAvarageHit(fifoL0), 3200);
			
			StatElement oldElement = fifoL0.removeFirst();

			// Promotes only if hits*100 exceeds the larger of L0's scaled average and 3200, so at
			// least 33 hits are needed; with an average of 50 hits (5000), an entry with 40 hits
			// (4000) is dropped.
			if (oldElement.getHitCount()*100 > avarageHit) {
				addToL1(oldElement);
			} else {
				removeElement(oldElement);
			}
		}
		fifoL0.add(statElement);
		addElement(statElement);
		return true;
	}

	private void addElement(StatElement statElement) {
		cache.put(statElement.getKey(), statElement);
		cachePutCount ++;
	}

	private void removeElement(StatElement element) {
		cache.remove(element.getKey());
		// Sums each removed entry's lifetime in milliseconds for the report's average live time.
		totalLiveTime += System.currentTimeMillis()-element.getCreated();
		cacheRemoveCount ++;
	}

	private void addToL1(StatElement element) {
		// A full L1 drops its oldest entry from the cache map before taking the promoted one.
		if (fifoL1.size() >= L1_SIZE){
			removeElement(fifoL1.removeFirst());
		}
		fifoL1.add(element);
	}

	private long getAvarageHit(LinkedList<StatElement> fifo) {
		if (fifo.size() < 1){
			return 0;
		}
		
		long hitCount = 0;
		
		for (StatElement statElement : fifo) {
			hitCount += statElement.getHitCount();
		}
		// Mean scaled by 100: hits 3, 4 and 5 give 1200/3 = 400; an empty queue gives 0.
		return hitCount*100/fifo.size();
	}

	private void handle_unlim(StatKey statKey) {
		StatElement statElement = hashMap.get(statKey);
		if (statElement == null){
			statElement = new StatElement(statKey);
			hashMap.put(statKey, statElement);
		}
		statElement.hit();
	}

	@Override
	public synchronized String toString() {
		ArrayList<StatElement> elementList = new ArrayList<StatElement>(
				hashMap.values());
		// Hottest pieces come first, so each cache-size row counts what a cache keeping the top
		// pieces would serve.
		Collections.sort(elementList, new Comparator<StatElement>() {
			@Override
			public int compare(StatElement o1, StatElement o2) {
				return o2.getHitCount() - o1.getHitCount();
			}
		});

		StringBuilder builder = new StringBuilder();
		
		builder.append(
				"---------------- Torrent Request Stat ------------------")
				.append("\r\n");
		
		
		
		
		if (!hashMap.isEmpty()) {
			
			long totalDataSize = getTotalDataSize();
			long totalTraffic = getTotalTraffic();
			
			builder.append(
					"total data size = ")
					.append(totalDataSize)
					.append("\r\n");			
			
			builder.append(
					"total traffic = ")
					.append(totalTraffic)
					.append("\r\n");			

			// Sums the traffic of the top pieces until one more would exceed the size; the clean
			// ratio subtracts the size itself, the bytes needed to fill that cache.
			for (int i = 0; i < CacheSize.length; i++) {
				long traffic = 0;
				long count = 0;
				for (StatElement statElement : elementList) {
					count++;
					if (count * BLOCK_SIZE > CacheSize[i]) {
						break;
					}
					traffic += statElement.getHitCount() * BLOCK_SIZE;
				}

				builder.append(
						"For cache size= ").append(CacheSize[i]);
				builder.append(
						" traffic  ").append(traffic);
				// totalTraffic is positive here because every element in a non-empty hashMap has
				// at least one hit.
				builder.append(
						" traffic ratio ").append(
						traffic * 100 / totalTraffic);
				builder.append(
				" traffic clean ratio ").append(
				(traffic - CacheSize[i]) * 100 / totalTraffic);
				builder.append("\r\n");

			}
			
			builder.append(
					"For Real cache size= ").append(53687091200L);
			
			long cacheHitTraffic = cacheHits * CACHE_PIECE_SIZE;
			
			builder.append(
					" disk read traffic  ").append(cachePutCount * CACHE_PIECE_SIZE);
			builder.append(
					" traffic  ").append(cacheHitTraffic);
			builder.append(
					" clean traffic  ").append(cacheHitTraffic-cachePutCount * CACHE_PIECE_SIZE);
			builder.append(
					" traffic ratio ").append(
					cacheHitTraffic * 100 / totalTraffic);
			builder.append(
					" clean traffic ratio ").append(
					(cacheHitTraffic-cachePutCount * CACHE_PIECE_SIZE) * 100 / totalTraffic);
			if (cacheRemoveCount > 0){
				builder.append(
						" avarage live time= ").append(
						totalLiveTime/cacheRemoveCount);
			}
			builder.append("\r\n");

			
			builder.append(
					" cachePutCount= ").append(
					cachePutCount);
			builder.append(
					" cacheRemoveCount= ").append(
					cacheRemoveCount);
			builder.append(
					" L0 avarageHit= ").append(
					getAvarageHit(fifoL0)).append("%");
			builder.append(
					" L1 avarageHit= ").append(
					getAvarageHit(fifoL1)).append("%");
			builder.append("\r\n");
				
			builder.append(
					" L0 size= ").append(
					fifoL0.size()).append("/").append(L0_SIZE);
			builder.append(
					" L1 size= ").append(
					fifoL1.size()).append("/").append(L1_SIZE);
			builder.append("\r\n");
				
			
		} else {
			builder.append(
					"empty").append("\r\n");
		}
		return builder.toString();
	}

	private long getTotalDataSize() {
		return hashMap.size()*BLOCK_SIZE;
	}

	private long getTotalTraffic() {
		long res = 0;
		for (StatElement statElement : hashMap.values()) {
			res += statElement.getHitCount()*BLOCK_SIZE;
		}
		return res;
	}

	@Override
	public void run() {
		// Catching Throwable keeps an escaping error from cancelling later scheduled runs.
		try {
			log.warn(toString());
			cleanDelay ++;
			// Only the request map and the counters reset; the simulated queues and cache map keep
			// their contents.
			if (cleanDelay >= DELAY){
				hashMap.clear();
				cacheHits = 0;
				totalLiveTime = 0;
				cacheRemoveCount = 0;
				cachePutCount = 0;
				cleanDelay = 0;
			}
		} catch (Throwable t) {
			log.warn("Error", t);
		}
	}
}
