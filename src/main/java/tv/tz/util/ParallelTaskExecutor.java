/*
 * Runs tasks on a fixed set of daemon threads started by the constructor. Each thread takes tasks
 * from a bounded queue and passes them to the subclass's executeTask. addTask counts a task in
 * activeTaskCount before queuing it, and blocks while the queue is full. Workers decrement the
 * count after each run and notify on activeTaskCount's monitor when they find nothing left, which
 * waitForComplete waits on. Workers never exit; they poll with a one-second timeout, so idle
 * threads keep looping and logging.
 */
package tv.tz.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ParallelTaskExecutor<T> {
    private static final Logger log = LoggerFactory.getLogger(ParallelTaskExecutor.class);

    final Thread[] executor;
    final LinkedBlockingQueue<T> linkedBlockingQueue;
    /**
     * Tasks added and not yet finished; the object is also the monitor waitForComplete waits on.
     */
    final AtomicInteger activeTaskCount = new AtomicInteger();
    /**
     * A delay of 0 keeps queue-size logging off until setLogPeriod sets a positive period.
     */
    DelayedLog delayedLog = new DelayedLog(log, 0);
    private String name;

    public ParallelTaskExecutor(int threadCount, int queueSize) {
        this(threadCount, queueSize, "PTaskExec");
    }

    public ParallelTaskExecutor(int threadCount, int queueSize, String name) {
        this.name = name;
        executor = new Thread[threadCount];
        // queueSize must be at least 1 or LinkedBlockingQueue throws IllegalArgumentException;
        // with threadCount 0 tasks are queued but never run.
        linkedBlockingQueue = new LinkedBlockingQueue<T>(queueSize);

        for (int i = 0; i < executor.length; i++) {
            executor[i] = new Thread(name + "_" + i) {
                @Override
                public void run() {
                    work();
                }
            };
            // Daemon threads do not keep the JVM running.
            executor[i].setDaemon(true);
            executor[i].start();
        }
    }

    protected void work() {
        while (true) {
            try {
                // Read before polling so that an idle pass, where poll times out, still checks the
                // current count.
                int taskCount = activeTaskCount.get();
                T task;
                // The one-second timeout keeps the loop turning when idle, so the completion check
                // and logging run regularly.
                if ((task = linkedBlockingQueue.poll(1, TimeUnit.SECONDS)) != null) {
                    try {
                        executeTask(task);
                    } catch (Throwable e) {
                        // A failing task is logged and still counted down below, so
                        // waitForComplete is not held up by it.
                        log.error(new StringBuilder("Error execute task: ").append(task).toString(), e);
                    }
                    taskCount = activeTaskCount.decrementAndGet();
                }
                // wake up waitForComplete when everything is done
                if (linkedBlockingQueue.size() == 0 && taskCount == 0) {
                    synchronized (activeTaskCount) {
                        // notify wakes one waiter. Idle workers repeat this after every poll
                        // timeout, so other waiters are woken on later rounds.
                        activeTaskCount.notify();
                    }
                }
                logQueueSize();
            } catch (Throwable e) {
                log.error("Error:", e);
            }
        }
    }

    private void logQueueSize() {
        delayedLog.debug(new StringBuilder(String.valueOf(name)).append(" queue size ").append(getQueueSize()).toString());
    }

    public void addTask(T task) {
        // Counted from here until its run ends, so waitForComplete never sees a task that has left
        // the queue but has not started yet as done.
        activeTaskCount.incrementAndGet();
        while (true) {
            try {
                // Retries every second until the queue has room; exceptions, including interrupts,
                // are ignored and the loop goes on.
                if (linkedBlockingQueue.offer(task, 1, TimeUnit.SECONDS)) {
                    return;
                }
            } catch (Throwable e) {
                // ignore
            }
        }
    }


    protected abstract void executeTask(T task) throws Throwable;

    public void waitForComplete() {
        synchronized (activeTaskCount) {
            // Returns at once when nothing was added. Otherwise it re-checks the queue and count
            // after each wake-up.
            while (linkedBlockingQueue.size() > 0 || activeTaskCount.get() > 0) {
                try {
                    activeTaskCount.wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }


    public int getQueueSize() {
        return linkedBlockingQueue.size();
    }


    public void setLogPeriod(long logPeriod) {
        // For example, 5000 logs the queue size at most once every five seconds; 0 or less turns
        // it off.
        delayedLog.setDelay(logPeriod);

    }
}
