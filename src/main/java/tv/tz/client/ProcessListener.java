/*
 * Callback run with a process once that process has finished.
 */
package tv.tz.client;

import java.util.EventListener;

public interface ProcessListener extends EventListener {
	public void processFinished(Process process);
}
