/*
 * Recycles byte arrays grouped by power-of-two length. allocateArray rounds the requested size up,
 * takes any pooled array of that length or allocates a new one, and stores the requested size as
 * the handle's capacity. free and returnArray put the handle back into the pool under its array
 * length. The pool map is used under the BufferPool monitor. The atomic counters feed toString,
 * which logState writes at debug level at most every 500 ms.
 */
package tv.tz.util;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.MultiValueHashMap;

@Named
@Singleton
public class BufferPool {
	/**
	 * The array may be longer than capacity, the logical size in use; after allocateArray(3000)
	 * the array holds 4096 bytes and getByteBuffer has limit 3000.
	 */
	public class PooledBuffer {
		final byte[] buffer;
		int capacity;

		public PooledBuffer(byte[] buffer, int capacity) {
			this.buffer = buffer;
			this.capacity = capacity;
		}

		public void free() {
			returnArray(this);
		}

		public byte[] getByteArray() {
			return buffer;
		}

		public ByteBuffer getByteBuffer() {
			return ByteBuffer.wrap(buffer, 0, capacity);
		}

		public int capacity() {
			return capacity;
		}

		public int getCapacity() {
			return capacity;
		}

		public void setCapacity(int capacity) {
			this.capacity = capacity;
		}

	}

	private static final Logger log = LoggerFactory.getLogger(BufferPool.class);

	private final AtomicLong allocatedBufferCount = new AtomicLong();
	private final AtomicLong returnedBufferCount = new AtomicLong();
	private final AtomicLong cachedBufferCount = new AtomicLong();

	private long lastLogTime = 0;

	MultiValueHashMap<Integer, PooledBuffer> pool = new MultiValueHashMap<>();

	public synchronized PooledBuffer allocateArray(int size) {
		int normalSize = normalizeCapacity(size);
		// Returns null when no array of this length is pooled.
		PooledBuffer pooledBuffer = pool.removeAny(normalSize);
		if (pooledBuffer == null) {
			pooledBuffer = new PooledBuffer(new byte[normalSize], size);
			allocatedBufferCount.incrementAndGet();
		} else {
			cachedBufferCount.incrementAndGet();
		}
		logState();
		// Set on every allocation because a reused handle still holds the capacity from its
		// earlier use.
		pooledBuffer.setCapacity(size);
		return pooledBuffer;
	}

	public synchronized void returnArray(PooledBuffer pooledBuffer) {
		// Keyed by array length, the same key allocateArray looks up for arrays it allocated.
		// Nothing checks for duplicates, so a handle returned twice is pooled twice.
		pool.put(pooledBuffer.buffer.length, pooledBuffer);
		returnedBufferCount.incrementAndGet();
		logState();
	}

	private void logState() {
		long time = System.currentTimeMillis();
		if (time - lastLogTime > 500) {
			log.debug("{}", this);
			lastLogTime = time;
		}
	}

	// rounds up to the next power of two
	public static int normalizeCapacity(int requestedCapacity) {
		// For 3000, highestOneBit gives 2048, which is below 3000, so the result is 4096; 4096
		// maps to itself and 0 to 0. Above 2^30 the shift overflows to Integer.MIN_VALUE.
		int newCapacity = Integer.highestOneBit(requestedCapacity);
		if (newCapacity < requestedCapacity) {
			return newCapacity << 1;
		}
		return newCapacity;
	}

	@Override
	public String toString() {
		StringBuilder poolsize = new StringBuilder();
		long memUse = 0;
		for (Integer bufferSize : pool.keySet()) {
			int size = pool.size(bufferSize);
			// Widened to long so that count times size cannot overflow int.
			memUse += (long) size * bufferSize;
			poolsize.append(' ').append(bufferSize).append(':').append(size);
		}
		return new StringBuilder("BufferPool [allocatedBufferCount=").append(allocatedBufferCount).append(", returnedBufferCount=").append(returnedBufferCount).append(", cachedBufferCount=")
				.append(cachedBufferCount).append(", poolSize=").append(poolsize).append(", memUse=").append(memUse).append("]").toString();
	}

	public PooledBuffer wrap(ByteBuffer byteBuffer) {
		// The handle is not taken from the pool. Its capacity is remaining(), while getByteBuffer
		// later wraps from index 0 of the backing array. array() throws for buffers without an
		// accessible backing array.
		return new PooledBuffer(byteBuffer.array(), byteBuffer.remaining());
	}

}
