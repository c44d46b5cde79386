/*
 * Each debug, info or warn call appends two values to its message: the milliseconds since the
 * previous call or construction, and the change in used heap since then. It then moves both
 * baselines to now, so successive calls measure back-to-back intervals. Instances hold mutable
 * baselines with no synchronization.
 */
package tv.tz.util;

import java.text.DecimalFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs elapsed time and used memory difference between calls.
 */
public class LogTime {
    long startTime;
    long usedMemory;
    private final Logger log;

    public LogTime(Class clazz) {
        this(LoggerFactory.getLogger(clazz));
    }

    public LogTime(Logger log) {
        this.log = log;
        startTime = System.currentTimeMillis();
        // Used heap is total minus free JVM memory.
        usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }


    public void debug(Object message) {
        long currentTimeMillis = System.currentTimeMillis();
        // The message is built before the logger checks its level, so the baselines advance even
        // when debug is disabled. The elapsed value is printed in milliseconds with no unit.
        log.debug(message + " Takes " + (currentTimeMillis - startTime) + printFreeMemory());
        startTime = currentTimeMillis;
    }


    public void info(Object message) {
        long currentTimeMillis = System.currentTimeMillis();
        log.info(message + " Takes " + (currentTimeMillis - startTime) + printFreeMemory());
        startTime = currentTimeMillis;
    }

    public void warn(Object message) {
        long currentTimeMillis = System.currentTimeMillis();
        log.warn(message + " Takes " + (currentTimeMillis - startTime) + printFreeMemory());
        startTime = currentTimeMillis;
    }


    private String printFreeMemory() {
        long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        String result = new StringBuilder(" Free memory diff ").append(readableBytes(usedMemory - this.usedMemory)).toString();
        this.usedMemory = usedMemory;
        return result;
    }

    private String readableBytes(long size) {
        // Zero or negative differences, such as after a collection frees memory, print as "0". For
        // 1,572,864 bytes, log10 ratio 2.06 gives group 2, printed as 1.5 MB.
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new StringBuilder(new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups))).append(" ").append(units[digitGroups]).toString();
    }

}
