/*
 * Builds one batch of client statistics per call and sends it when the catalog is online. Each
 * registered value aggregator that is ready and has an entity id is aggregated, and its value is
 * stored under its server parameter with a shared report time. Subclasses decide how the batch is
 * sent and which model reports the online state.
 */
package tv.tz.client.statistic;

import java.util.Calendar;
import java.util.TimeZone;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.catalog.content.dto.ClientStatDto;
import tv.tz.catalog.content.dto.ClientStatValueDto;
import tv.tz.catalog.statistics.AbstractStatAggregatorImpl;
import tv.tz.catalog.statistics.StatValueAggregator;
import tv.tz.client.model.AppModel;

public abstract class AbstractClientStatAggregatorImpl extends AbstractStatAggregatorImpl {

    /**
     * Period read from the client.send.periodic.statistic.m property; it must be set, because
     * getDelay unboxes it to a primitive long.
     */
    @Value("${client.send.periodic.statistic.m}")
    private Long delay;

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void saveStat() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT +0:00"));
        // One timestamp is taken per batch, so every value sent together carries the same report
        // date.
        long time = calendar.getTimeInMillis();

        ClientStatDto toSend = new ClientStatDto();
        for (StatValueAggregator valueAggregator : valueAggregators) {
            try {
                if (valueAggregator.isStatReady()) {
                    if (valueAggregator.getEntityId() != null) {
                        Long aggregate = valueAggregator.aggregate();
                        ClientStatValueDto value = new ClientStatValueDto();
                        value.setReportDate(time);
                        value.setValue(aggregate);
                        toSend.getStat().put(valueAggregator.getServerStatParam(), value);
                    }
                }
            } catch (Throwable t) {
                // Any failure, errors included, is only logged, so one broken aggregator does not
                // stop the rest of the batch.
                log.warn("Error:", t);
            }
        }
        // Aggregation runs before this check, so aggregators that reset in aggregate consume their
        // values even when nothing is sent.
        if (getModel().isCatalogOnline()) {
            sendClientPeriodicStat(toSend);
        }
    }

    @Override
    protected long getDelay() {
        return delay;
    }

    protected abstract void sendClientPeriodicStat(ClientStatDto toSend);
    
    protected abstract AppModel getModel();

}
