/*
 * Throttles logging: debug and warn write only when at least delay milliseconds have passed since
 * the last message written through this instance, and otherwise drop the message. Both levels
 * share one timestamp under the instance monitor, and a delay below 1 drops everything.
 */
package tv.tz.util;

import org.slf4j.Logger;

public class DelayedLog {
    private long delay;
    private long lastLogTime = 0;
    private Logger log;

    public DelayedLog(Logger log, long delay) {
        this.log = log;
        this.delay = delay;
    }

    public synchronized boolean isNeedLog() {
        if (delay < 1) return false;
        long curTime = System.currentTimeMillis();
        // lastLogTime starts at 0, so the first call logs. With delay 1000 and a write at 5000, a
        // call at 5999 is dropped and one at 6000 is written.
        if (curTime - lastLogTime >= delay) {
            return true;
        }
        return false;
    }


    public synchronized void debug(String message, Object... args) {
        if (isNeedLog()) {
            log.debug(message, args);
            lastLogTime = System.currentTimeMillis();
        }
    }

    public synchronized void warn(String message, Object... args) {
        if (isNeedLog()) {
            log.warn(message, args);
            lastLogTime = System.currentTimeMillis();
        }
    }

    public long getDelay() {
        return delay;
    }

    public synchronized void setDelay(long delay) {
        this.delay = delay;
    }
}
