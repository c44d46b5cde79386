/*
 * Concrete batch aggregator, registered as statAggregator. It hands each batch to the controller's
 * periodic send and uses the injected Model as the online-state source that is checked before
 * sending.
 */
package tv.tz.client.statistic;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.content.dto.ClientStatDto;
import tv.tz.client.Controller;
import tv.tz.client.model.AppModel;
import tv.tz.client.model.Model;

@Named("statAggregator")
@Singleton
public class ClientStatAggregatorImpl extends AbstractClientStatAggregatorImpl {

    @Inject
    private Controller controller;

    @Inject
    private Model model;

    @Override
    protected void sendClientPeriodicStat(ClientStatDto toSend) {
        controller.sendClientPeriodicStat(toSend);
    }

    @Override
    protected AppModel getModel() {
        return model;
    }

}
