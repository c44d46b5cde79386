/*
 * Collects per-command timings in a map of CommandStatistic keyed by command name. Each
 * addCommandRuntime call stops the sample's timer and records it in that command's entry, creating
 * the entry on first use. Once a minute has passed since the last reset, it writes a sorted debug
 * report and resets every entry. Entries stay in the map after a reset and are only zeroed.
 */
package tv.tz.catalog.statistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class StatisticContainer
{
    private static final Logger log = LoggerFactory.getLogger(StatisticContainer.class);
    
    /**
     * Nanoseconds, because it is compared with System.nanoTime differences: 60*1000*1000000 = 6e10
     * ns, which is one minute.
     */
    public static final long LOG_PERIOD = 60L * 1000L * 1000000L; // 1 minute
    
    private final Map<String, CommandStatistic> commands = new ConcurrentHashMap<>();
    
    private long lastLogTime;
    
    public StatisticContainer()
    {
        reset();
    }
    
    public void reset()
    {
        lastLogTime = System.nanoTime();
        for (CommandStatistic commandStatistic : commands.values())
        {
            commandStatistic.reset();
        }
    }

    public synchronized void addCommandRuntime(RuntimeStat commandRuntime)
    {
        // stop must run before the sample is recorded, because it fixes the end time used for the
        // execution time.
        commandRuntime.stop();
        String command = commandRuntime.getCommand();
        CommandStatistic commandStatistic = commands.get(command);
        // The lookup and put both run under the method lock, so concurrent first samples of one
        // command create only one entry.
        if (commandStatistic == null)
        {
            commandStatistic = new CommandStatistic(command);
            commands.put(command, commandStatistic);
        }
        commandStatistic.addCommandRuntime(commandRuntime);
        
        if (System.nanoTime() - lastLogTime >= LOG_PERIOD)
        {
            logStatistic();
            reset();
        }
    }
    
    protected void logStatistic()
    {
        // Skips building the report unless debug logging is on; the caller still resets
        // afterwards.
        if (!log.isDebugEnabled())
            return;
        
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n---------------- Command statistic-------------------\n");
        ArrayList<CommandStatistic> commandsList = new ArrayList<>(commands.values());
        if (!commandsList.isEmpty())
        {
            Collections.sort(commandsList);
            
            for (CommandStatistic commandStatistic : commandsList)
            {
                try
                {
                    commandStatistic.log(stringBuilder);
                }
                catch (Throwable e)
                {
                    log.warn("Error:", e);
                }
            }
        }
        
        
        stringBuilder.append("\n-----------------------------------------------------\n");
        log.debug(stringBuilder.toString());
    }
}
