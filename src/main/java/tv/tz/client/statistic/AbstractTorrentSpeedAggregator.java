/*
 * Averages speed samples at or above 100000 and discards slower ones; aggregate returns the mean
 * and resets both accumulators.
 */
package tv.tz.client.statistic;

public abstract class AbstractTorrentSpeedAggregator {

    private static final long SPEED_THRESHOLD = 100000L;

    protected long speedSum;
    protected long count;

    public void addRate(long currentSpeed) {
        if (currentSpeed >= SPEED_THRESHOLD) {
            speedSum += currentSpeed;
            count++;
        }
    }

    public boolean isStatReady() {
        if (count > 0) {
            return true;
        }
        return false;
    }

    public Long aggregate() {
        if (count == 0) {
            return null;
        }
        // Integer mean: samples 200000 and 350001 give 275000. Null comes back when no sample
        // passed the threshold.
        long value = speedSum / count;
        speedSum = 0;
        count = 0;
        return value;
    }

}
