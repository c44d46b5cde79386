/*
 * Requests-per-minute aggregator built on the inherited counter; it only adds the model's client
 * id as the entity and REQUESTS_PER_MIN as the server parameter.
 */
package tv.tz.client.statistic;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.statistics.AbstractStatCounter;
import tv.tz.catalog.statistics.StatParam;
import tv.tz.client.model.Model;

@Named
@Singleton
public class ClientCPMAggrigator extends AbstractStatCounter {

    @Inject
    private Model model;

    @Override
    public Long getEntityId() {
        return model.getClientId();
    }

    @Override
    public StatParam getServerStatParam() {
        return StatParam.REQUESTS_PER_MIN;
    }

}
