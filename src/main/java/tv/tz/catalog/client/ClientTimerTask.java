/*
 * Runnable whose execute runs at most once and never after cancel. run and cancel both synchronise
 * on the task, so they cannot interleave.
 */
package tv.tz.catalog.client;

public abstract class ClientTimerTask implements Runnable {
    private long scheduleTime;
    private boolean canceled = false;
    private boolean executed = false;
    private ClientTimer timer;

    public ClientTimerTask() {
    }

    @Override
    public void run() {

        synchronized (this) {
            if (!canceled) {
                execute();
                executed = true;
            }
        }
    }

    protected abstract void execute();

    public synchronized boolean cancel() {

        // Cancelling after execution still marks the task cancelled but returns false, and
        // ClientSession logs that as a failed cancel.
        if (executed) {
            canceled = true;
            return false;
        }

        // Needs a prior scheduled call; if no timer is set, this throws NullPointerException.
        timer.cancel(this);

        canceled = true;
        return true;
    }

    public void setTimer(ClientTimer timer) {
        this.timer = timer;
    }

    public void scheduled(ClientTimer timer) {
        setTimer(timer);
        this.scheduleTime = System.currentTimeMillis();
    }

    public long getScheduleTime() {
        return scheduleTime;
    }
}
