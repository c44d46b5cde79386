/*
 * Delivers each fired event to the listeners registered under the event's runtime class, in two
 * groups. Listeners that checkInstance accepts run on the Swing event thread through invokeLater.
 * All others run, in order, on one private daemon worker thread. The listener map is shared by
 * addListener, removeListener and fireEvent, and each of them locks it. Handlers are called only
 * after that lock is released, from lists copied out of the map, so a handler may add or remove
 * listeners without changing the batch already under way.
 */
package tv.tz.client.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.MultiValueHashMap;

public class AbstractEventDispatcher {
	private static final Logger log = LoggerFactory.getLogger(AbstractEventDispatcher.class);

	private ExecutorService executorService;
	protected MultiValueHashMap<Class<? extends AppEvent>, AppEventListener> map;

	public AbstractEventDispatcher() {
		map = new MultiValueHashMap<Class<? extends AppEvent>, AppEventListener>();
		// A single worker thread means non-view batches from successive events run strictly in
		// firing order, and one slow handler delays every later non-view batch.
		executorService = Executors.newSingleThreadExecutor(new SimpleThreadFactory());
	}

	 public void addListener(Class<? extends AppEvent> p_event, AppEventListener appEventListener){
		 synchronized (map) {
		   map.put(p_event, appEventListener);
		}
	   }

	  public void removeListener(Class<? extends AppEvent> p_event, AppEventListener appEventListener){
		  synchronized (map) {
			  map.remove(p_event, appEventListener);
			}
	   }

	   public void fireEvent(final AppEvent evt){
		   final ArrayList<AppEventListener> arrayList = new ArrayList<AppEventListener>();
		   final ArrayList<AppEventListener> arrayListView = new ArrayList<AppEventListener>();
		   synchronized (map) {
			   // The key is evt.getClass(), so only listeners registered under that exact class
			   // key are matched; a null result means none are registered.
			   Collection<AppEventListener> values = map.values(evt.getClass());
			   if(values != null)
			   {
				   for (AppEventListener listener: values) {
					   if(checkInstance(listener))
						   arrayListView.add(listener);
					   else {
							  arrayList.add(listener);
					   }
				   }
			   }
		}
		   // The two empty checks avoid queuing a task when a group has no listeners.
		   if(!arrayList.isEmpty())
		   {
			   executorService.execute(new Runnable() {
					@Override
					public void run() {
						for(AppEventListener appEventListener: arrayList)
						{
							// Each handler is wrapped on its own, so one throwing listener is
							// logged and the rest of its batch still run.
							try {
								appEventListener.handleAppEvent(evt);
							} catch (Throwable t) {
								log.error("Error :", t);
							}
						}
					}
				});
		   }
		   if(!arrayListView.isEmpty())
		   {
			   SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						for(AppEventListener appEventListener: arrayListView)
						{
							try {
								appEventListener.handleAppEvent(evt);
							} catch (Throwable t) {
								log.error("Error :", t);
							}
						}
					}
				});
		   }
	  }

	/**
	 * A protected hook that subclasses may override to choose which listeners go to the Swing
	 * thread; by default it picks implementers of AppEventViewListener.
	 */
	protected boolean checkInstance(AppEventListener listener) {
		return listener instanceof AppEventViewListener;
	}

	class SimpleThreadFactory implements ThreadFactory {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			thread.setName("EventDispatcher thread");
			// Daemon, so the worker does not keep the JVM alive at exit; tasks still queued then
			// are dropped.
			thread.setDaemon(true);
			return thread;
		}
	}

}
