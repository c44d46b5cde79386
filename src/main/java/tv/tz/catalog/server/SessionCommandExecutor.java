/*
 * Runs Runnable commands in order for each session on a shared thread pool, or inline on the
 * caller's thread when getAsyncThreads is zero or less. add puts a command on the session's queue
 * and submits the queue as a task only if it is not already queued. Each task run executes one
 * command and resubmits the queue, which is marked unqueued only once found empty. Both sides hold
 * the queue's monitor, so a command added while the queue drains still gets scheduled. init must
 * run before add, otherwise add executes inline.
 */
package tv.tz.catalog.server;

import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.util.DelayedLog;
import tv.tz.util.ParallelTaskExecutor;

public abstract class SessionCommandExecutor {

	private static final Logger log = LoggerFactory.getLogger(SessionCommandExecutor.class);

	/**
	 * Stays null when no async threads are configured; add and getQueueSize test for this.
	 */
	private ParallelTaskExecutor<SessionCommandQueue<Runnable>> sessionQueue = null;


	@PostConstruct
	public void init() {
		if (getAsyncThreads()>0) {
			log.info("Using {} threads as cluster command thread pool.", getAsyncThreads());

			sessionQueue = new ParallelTaskExecutor<SessionCommandQueue<Runnable>>(getAsyncThreads(),getQueueSizeLogDelay(),"SessionQueue") {
				@Override
				protected void executeTask(SessionCommandQueue<Runnable> commandQueue) throws Throwable  {
					Runnable command = null;
					synchronized (commandQueue) {
						command = commandQueue.takeCommand();
						if (command==null) {
							commandQueue.setQueued(false);
							return;
						}
						// Count of pending commands across all sessions; add increments it and
						// each taken command decrements it.
						commandQueueSize.decrementAndGet();
					}
					try {
						// Runs outside the lock so add can keep filling this queue while the
						// command executes.
						command.run();
					} catch (Throwable t) {
						log.warn("Error:", t);
					} finally {
						// Resubmitted after one command, even when it fails, instead of draining
						// the queue in one run; the run that finds the queue empty clears the
						// flag.
						sessionQueue.addTask(commandQueue);
					}
				}

			};
		} else 
			log.info("Cluster thread pool NOT USED. Executing cluster command from mina threads !");
	}

    protected abstract int getQueueSizeLogDelay();

    protected abstract int getAsyncThreads();

    private AtomicLong commandQueueSize = new AtomicLong();
    private DelayedLog delayedLog = new DelayedLog(log, getQueueSizeLogDelay());

    public void add(SessionCommandQueue<Runnable> sessionCommandQueue, Runnable command) {
		if (sessionQueue!=null) {
            synchronized (sessionCommandQueue) {
                long queueSize = commandQueueSize.incrementAndGet();
                if (delayedLog.isNeedLog())
                    delayedLog.debug("{} size: {} Session queue size: {} ", getQueueName(), queueSize, sessionQueue.getQueueSize());
                sessionCommandQueue.putCommand(command);
				if (!sessionCommandQueue.isQueued()) {
					sessionQueue.addTask(sessionCommandQueue);
					sessionCommandQueue.setQueued(true);
				}
			}
		} else {
			try {
				command.run();
			} catch (Throwable t) {
				log.warn("Error:", t);
			}
		}
	}

    protected abstract String getQueueName();

    /**
     * Counts session queues waiting in the pool, not commands; 0 in inline mode.
     */
    public int getQueueSize() {
		return sessionQueue!=null ? sessionQueue.getQueueSize() : 0;
	}

}
