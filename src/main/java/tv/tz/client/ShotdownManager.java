/*
 * Keeps a list of runnables that processShotdown runs in the order they were added. Both adding
 * and running lock the same list, so a listener registered on another thread during shutdown waits
 * until the run is over.
 */
package tv.tz.client;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class ShotdownManager {
	private List<Runnable> shotdownlisteners = new LinkedList<Runnable>();
	
	public ShotdownManager() {
	}

	public void processShotdown() {
		synchronized (shotdownlisteners) {
			for (Runnable listener : shotdownlisteners) {
				listener.run();
			}
		}
	}
	
	public void addListener(Runnable listner){
		synchronized (shotdownlisteners) {
			shotdownlisteners.add(listner);
		}
	}
}
