/*
 * Hands out byte arrays whose length is rounded up to a power of two, each wrapped in a
 * CachedBuffer handle. Handles are tracked in two multi-maps keyed by array length: readyBuffers
 * for idle arrays and busyBuffers for handed-out ones. getBuffer reuses an idle array, or
 * allocates one. Once a size already has maxBufferCount busy handles, it takes over the array of
 * the least recently used busy handle instead. Releasing detaches the array from its handle by
 * setting it to null, and every state change holds the BufferCache monitor, which read also takes.
 */
package tv.tz.util;

import java.util.Collection;
import java.util.Collections;

import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

import tv.tz.catalog.MultiValueHashMap;

@Named
@Singleton
public class BufferCache {
	/**
	 * Handles compare by lastUsed, so Collections.min in getBuffer picks the one read least
	 * recently; a handle never read keeps 0 and is chosen first.
	 */
	public class CachedBuffer implements Comparable<CachedBuffer> {
		byte[] buffer;
		long lastUsed = 0;

		public CachedBuffer(byte buffer[]) {
			this.buffer = buffer;
		}

		public void returnToPool() {
			returnBuffer(this);
		}

		public boolean read(byte dest[], int offset, int length) {
			// Locking the outer cache keeps the array from being detached by releaseBuffer in the
			// middle of the copy.
			synchronized (BufferCache.this) {
				if (buffer == null) {
					return false;
				}
				// Copies length bytes starting at offset in the cached array into dest starting at
				// index 0.
				System.arraycopy(buffer, offset, dest, 0, length);
				lastUsed = System.currentTimeMillis();
				return true;
			}
		}

		public byte[] getByteArray() {
			lastUsed = System.currentTimeMillis();
			return buffer;
		}

		@Override
		public int compareTo(CachedBuffer o) {
			return Long.compare(lastUsed, o.lastUsed);
		}
	}

	private static final Logger log = LoggerFactory.getLogger(BufferCache.class);
	@Value("${max.buffers.count:100}")
	public int maxBufferCount;

	private long lastLogTime = 0;

	/**
	 * Counts arrays ever allocated here; it is not lowered when an array is reused or taken over.
	 */
	private int buffersCount = 0;
	MultiValueHashMap<Integer, CachedBuffer> readyBuffers = new MultiValueHashMap<>();
	MultiValueHashMap<Integer, CachedBuffer> busyBuffers = new MultiValueHashMap<>(MultiValueHashMap.LINKEDLIST_FACTORY);

	public synchronized CachedBuffer getBuffer(int size) {
		// For example, a request for 3000 bytes is served from the 4096-byte group.
		int normalSize = BufferPool.normalizeCapacity(size);
		CachedBuffer buffer = readyBuffers.removeAny(normalSize);
		if (buffer == null) {
			Collection<CachedBuffer> values = busyBuffers.values(normalSize);
			// The limit applies per size: with maxBufferCount 100 and 100 busy 4096-byte handles,
			// the next 4096-byte request takes an existing array rather than allocating.
			if (values != null && values.size() >= maxBufferCount) {
				// limit reached: take over the least recently used busy buffer
				CachedBuffer oldest = Collections.min(values);
				// releaseBuffer nulls the old handle's reference, so that holder's read returns
				// false from now on.
				buffer = new CachedBuffer(releaseBuffer(oldest));
			} else {
				buffer = new CachedBuffer(new byte[normalSize]);
				buffersCount++;
			}
		}

		busyBuffers.put(normalSize, buffer);
		logState();
		return buffer;
	}

	public synchronized byte[] releaseBuffer(CachedBuffer cachedBuffer) {
		byte[] buffer = cachedBuffer.buffer;
		// Removal is keyed by the array length, which equals the normalized size because every
		// array here is allocated at normalSize.
		busyBuffers.remove(buffer.length, cachedBuffer);
		cachedBuffer.buffer = null;
		logState();
		return buffer;
	}

	public synchronized void returnBuffer(CachedBuffer cachedBuffer) {
		// A handle that was already returned or taken over has no array, so a repeated return does
		// nothing.
		if (cachedBuffer.buffer == null) {
			return;
		}
		// The array gets a fresh handle with lastUsed 0, and the caller's old handle is left
		// detached.
		readyBuffers.put(cachedBuffer.buffer.length, new CachedBuffer(releaseBuffer(cachedBuffer)));
		logState();
	}

	private void logState() {
		long time = System.currentTimeMillis();
		// Writes the state at most once per 500 ms, whatever the call rate.
		if (time - lastLogTime > 500) {
			log.debug("{}", this);
			lastLogTime = time;
		}
	}

	@Override
	public String toString() {
		return new StringBuilder("BufferCache [readyBuffers=").append(readyBuffers.size()).append(", busyBuffers=").append(busyBuffers.size()).append(", buffersCount=").append(buffersCount)
				.append("]").toString();
	}

}
