/*
 * Counts added values and reports them as a per-minute rate over the time since the previous
 * aggregate call.
 */
package tv.tz.catalog.statistics;

import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractStatCounter implements StatValueAggregator   {
 
    private AtomicLong counter = new AtomicLong();

    private long lastTime = System.currentTimeMillis();

    @Override
    public boolean isStatReady() {
        if (counter.get() > 0) return true;
        return false;
    }

    @Override
    public Long aggregate() {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastTime;
        lastTime = currentTime;
        // getAndSet(0) reads and clears the count in one step. For example, 30 added over 30000 ms
        // gives 30*60000/30000 = 60.
        return (counter.getAndSet(0) * 60 * 1000) / timeDiff;
    }

    public void add(long value)
    {
        counter.addAndGet(value);
    }
 
}
