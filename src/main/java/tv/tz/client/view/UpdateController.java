/*
 * Coalesces update requests: update() schedules one run of the updater after delay, and calls made
 * while a run is pending are ignored. When the timer task fires, doUpdate clears the pending
 * future and hands the updater to the Swing event thread. init must come before update, since
 * delay and updater are read when scheduling.
 */
package tv.tz.client.view;

import java.util.concurrent.ScheduledFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.SwingUtilities;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.client.ClientTimerTask;

@Named
@Singleton
public class UpdateController {
	@Inject
	ClientTimer clientTimer; 
	private ScheduledFuture<?> scheduledFuture;  
	private Runnable updater;  
	private long delay; 
  
	public void init(Runnable updater, long delay) {  
		this.updater = updater;  
		this.delay = delay;  
	}  
  
	public synchronized void update() {      
		if (scheduledFuture == null) {  
			scheduledFuture = clientTimer.schedule(new ClientTimerTask()  {
				@Override
				protected void execute() {
					doUpdate();
				}
			}, delay);
		}
	}  
  
	/**
	 * Clearing the future first lets the next update() schedule again; both methods lock this
	 * controller so the check and the reset cannot interleave.
	 */
	protected synchronized void doUpdate() { 
		scheduledFuture = null;  
		SwingUtilities.invokeLater(updater);
	}  
}
