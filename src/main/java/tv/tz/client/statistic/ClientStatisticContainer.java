/*
 * Exposes the inherited statistic container unchanged as a named singleton bean for the client.
 */
package tv.tz.client.statistic;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.statistics.StatisticContainer;

@Named
@Singleton
public class ClientStatisticContainer extends StatisticContainer {

}
