/*
 * Counts events through incrementValue; aggregate returns the count and zeroes it under the same
 * lock, so no increment can fall between the read and the reset.
 */
package tv.tz.client.statistic;

public abstract class AbstractPlayContentStatAgregator extends AbstractClientStatValueAggregator {

    private long value = 0L;

    @Override
    public boolean isStatReady() {
        if (value > 0) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized Long aggregate() {
        long res = value;
        value = 0L;
        return res;
    }

    public synchronized void incrementValue() {
        value++;
    }

}
