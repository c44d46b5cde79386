/*
 * Single operation for saving gathered statistics, run by the periodic scheduler.
 */
package tv.tz.catalog.statistics;

public interface StatAggregator {

    public void saveStat();

}
