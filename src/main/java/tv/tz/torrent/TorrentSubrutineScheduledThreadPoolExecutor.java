/*
 * Scheduled thread pool that traces each run of a fixed-delay task by its class name, the running
 * thread and any thrown error. scheduleWithFixedDelay records the command's class name under the
 * returned future's hash code. beforeExecute and afterExecute look that name up from the runnable
 * they receive, which is that future.
 */
package tv.tz.torrent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TorrentSubrutineScheduledThreadPoolExecutor extends
		ScheduledThreadPoolExecutor {
	private static final Logger logger = LoggerFactory.getLogger(TorrentSubrutineScheduledThreadPoolExecutor.class);
	
	/**
	 * Holds names only for tasks scheduled while trace logging was enabled; any other lookup
	 * yields null.
	 */
	private Map<Integer, String> tasks = new HashMap<Integer, String>();
	
	public TorrentSubrutineScheduledThreadPoolExecutor(int corePoolSize) {
		super(corePoolSize);
	}
	
	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		if (logger.isTraceEnabled())
			logger.trace("Before executing {} in thread {}", tasks.get(r.hashCode()), t.getName());
		super.beforeExecute(t, r);
	}
	
	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		if (logger.isTraceEnabled())
			logger.trace("After executing {} in thread {}, error {}", tasks.get(r.hashCode()), Thread.currentThread().getName(), t);
		super.afterExecute(r, t);
	}
	
	@Override
	public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command,
			long initialDelay, long delay, TimeUnit unit) {
		ScheduledFuture<?> scheduleWithFixedDelay = super.scheduleWithFixedDelay(command, initialDelay, delay, unit);
		if (logger.isTraceEnabled()) tasks.put(scheduleWithFixedDelay.hashCode(), command.getClass().getName());
		return scheduleWithFixedDelay;
	}
}
