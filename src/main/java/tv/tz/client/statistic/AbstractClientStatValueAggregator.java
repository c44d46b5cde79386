/*
 * Base for client aggregators that reports the injected model's client id as the entity id;
 * subclasses supply readiness, value and parameter.
 */
package tv.tz.client.statistic;

import javax.inject.Inject;

import tv.tz.catalog.statistics.StatValueAggregator;
import tv.tz.client.model.Model;

public abstract class AbstractClientStatValueAggregator implements StatValueAggregator {

    @Inject
    protected Model model;

    @Override
    public Long getEntityId() {
        return model.getClientId();
    }

}
