/*
 * Runs a periodic stat save on one background thread. After construction, init schedules a task
 * that looks up the "statAggregator" bean and calls its saveStat. Subclasses supply the delay and
 * the save logic, and read the injected value aggregators in saveStat.
 */
package tv.tz.catalog.statistics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.util.AplicationContextHolder;

public abstract class AbstractStatAggregatorImpl implements StatAggregator {

    protected static final Logger log = LoggerFactory.getLogger(AbstractStatAggregatorImpl.class);

    protected List<StatValueAggregator> valueAggregators = new ArrayList<StatValueAggregator>();

    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("Server stat agregator thread");
            return thread;
        }
    });


    @PostConstruct
    public void init() {
        // getDelay() is used both as the first delay and as the gap between runs, both in minutes.
        executor.scheduleWithFixedDelay(new Runnable() {

            @Override
            public void run() {
                // Catching Throwable stops one failed save from suppressing all later runs, which
                // scheduleWithFixedDelay does when a task throws.
                try {
                    // The bean is fetched by name on each run, so the call goes to whichever bean
                    // holds that name.
                    StatAggregator serverStatAggregator = (StatAggregator) AplicationContextHolder.getBean("statAggregator");
                    serverStatAggregator.saveStat();
                } catch (Throwable t) {
                    log.error("Error on save server stat", t);
                }
            }
        }, getDelay(), getDelay(), TimeUnit.MINUTES);
    }

    protected abstract long getDelay();
    
    @Override
    public abstract void saveStat();

    @Inject
    public void setParamAgregators(Collection<StatValueAggregator> valueAggregators) {
        // Appends every injected aggregator to the existing list instead of replacing it.
        this.valueAggregators.addAll(valueAggregators);
    }

}
