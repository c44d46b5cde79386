/*
 * Singleton scheduler for ClientTimerTask instances, backed by a pool of seven daemon threads, so
 * pending timers do not keep the JVM alive. Each schedule call first gives the task its timer and
 * start time, then delays the task in milliseconds. Tasks cancel themselves by calling cancel,
 * which removes them from the executor.
 */
package tv.tz.catalog.client;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@Singleton
public class ClientTimer {

    private static final Logger log = LoggerFactory.getLogger(ClientTimer.class);

    private ScheduledExecutorService scheduledExecutorService;

    public ClientTimer() {
        scheduledExecutorService = Executors.newScheduledThreadPool(7,
                new SimpleThreadFactory());   
    }

    public ScheduledFuture<?> schedule(ClientTimerTask task, long delay) {
        if (log.isDebugEnabled())
            log.trace("scheduled task - " + task.getClass().getName());

        task.scheduled(this);
        return scheduledExecutorService.schedule(task, delay,
                TimeUnit.MILLISECONDS);
    }

    public ScheduledFuture<?> scheduleWithFixedDelay(ClientTimerTask task,
            long initialDelay, long period) {
        if (log.isDebugEnabled())
            log.trace("scheduled at fixed rate task - " + task);
        task.scheduled(this);
        return scheduledExecutorService.scheduleWithFixedDelay(task,
                initialDelay, period, TimeUnit.MILLISECONDS);
    }

    public boolean cancel(ClientTimerTask timerTask) {
        // The cast relies on newScheduledThreadPool returning a ScheduledThreadPoolExecutor.
        boolean remove = ((ScheduledThreadPoolExecutor) scheduledExecutorService)
                .remove(timerTask);
        return remove;

    }

    class SimpleThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            // Every pool thread gets this same name.
            thread.setName("Client Timer thread");
            return thread;
        }

    }

    public ScheduledExecutorService getScheduledExecutorService() {
        return scheduledExecutorService;
    }

    public void destroy() {
        // Under the executor's default policy, delayed tasks that are already queued still run
        // after shutdown. Any schedule call after this throws NullPointerException.
        scheduledExecutorService.shutdown();
        scheduledExecutorService = null;
    }

}
