/*
 * Declares an empty class in the statistics package, with no fields or methods.
 */
package tv.tz.client.statistic;

public class DownloadedStatAggregator {

}
