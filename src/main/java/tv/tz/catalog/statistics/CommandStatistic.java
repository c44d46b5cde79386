/*
 * Accumulates timing for one command name. Each RuntimeStat sample adds to the count, the totals
 * and the min/max of execution and queue times, all in nanoseconds. log writes one formatted line
 * with averages in milliseconds and a rate over the time since the last reset. All mutators are
 * synchronized, and instances sort by command name.
 */
package tv.tz.catalog.statistics;

public class CommandStatistic implements Comparable<CommandStatistic>
{
    private final String command;
    private long executionCount = 0;
    private long totalExecutionTime = 0; // nanosec
    /**
     * Min starts at Long.MAX_VALUE and max at Long.MIN_VALUE, so the first sample replaces both.
     */
    private long minExecutionTime = Long.MAX_VALUE;
    private long maxExecutionTime = Long.MIN_VALUE;
    private long totalQueueTime = 0; // nanosec
    private long minQueueTime = Long.MAX_VALUE;
    private long maxQueueTime = Long.MIN_VALUE;
    /**
     * nanoTime of the last reset, which marks the start of the window used for the frequency.
     */
    private long time;
    
    public CommandStatistic(String command)
    {
        this.command = command;
        this.reset();
    }
    
    public synchronized void addCommandRuntime(RuntimeStat commandRuntime)
    {
        String otherCommand = commandRuntime.getCommand();
        // A sample for a different command is rejected with a RuntimeException before any total
        // changes.
        if (!otherCommand.equals(command))
            throw new RuntimeException("Command missmatched ! " + command + " != " + otherCommand);
        long executionTime = commandRuntime.getExecTime(); 
        
        if (minExecutionTime > executionTime)
            minExecutionTime = executionTime;
        if (maxExecutionTime < executionTime)
            maxExecutionTime = executionTime;
        totalExecutionTime += executionTime;
        
        long queueTime = commandRuntime.getInQueueTime(); 
        
        if (minQueueTime > queueTime)
            minQueueTime = queueTime;
        if (maxQueueTime < queueTime)
            maxQueueTime = queueTime;
        totalQueueTime += queueTime;

        executionCount ++;
    }
    
    public synchronized void reset()
    {
        executionCount = 0;
        totalExecutionTime = 0; // nanosec
        minExecutionTime = Long.MAX_VALUE;
        maxExecutionTime = Long.MIN_VALUE;
        totalQueueTime = 0; // nanosec
        minQueueTime = Long.MAX_VALUE;
        maxQueueTime = Long.MIN_VALUE;
        time = System.nanoTime();
    }
    
    public String getCommand()
    {
        return command;
    }
    
    public synchronized void log(StringBuilder stringBuilder)
    {
        // Returning on a zero count keeps the sentinel min/max values out of the output and avoids
        // dividing by zero.
        if (executionCount <= 0)
            return;
        
        long totalTime = System.nanoTime() - time;
        
        String log = 
        String.format("%60s  count: %10d    freq: %10.1f exec/sec   avExecT: %10.2f ms    miExecT: %10.2f ms    maExecT: %10.2f ms    avQT: %10.2f ms    miQT: %10.2f ms    maQT: %10.2f ms \n",
                command,
                executionCount,
                executionCount * 1000000000.0D / totalTime,
                totalExecutionTime / 1000000.0D / executionCount,
                minExecutionTime / 1000000.0D,
                maxExecutionTime / 1000000.0F,
                totalQueueTime / 1000000.0D / executionCount,
                minQueueTime / 1000000.0D,
                maxQueueTime / 1000000.0F);

        stringBuilder.append(log);
    }

    @Override
    public int compareTo(CommandStatistic o)
    {
        return command.compareTo(o.getCommand());
    }
    
}
