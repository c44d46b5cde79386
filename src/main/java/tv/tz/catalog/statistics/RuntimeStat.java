/*
 * Times one command in nanoseconds. Construction marks when it was queued, start marks when
 * execution began and stop marks the end. Queue time is start minus creation, and execution time
 * is end minus start.
 */
package tv.tz.catalog.statistics;

public class RuntimeStat
{
    final String command;
    
    long queueTime;
    long startExecTime;
    long endExecTime;
    
    
    public RuntimeStat(String command)
    {
        this.command = command;
        queueTime = System.nanoTime();
        // If start is never called, queue time stays near zero.
        startExecTime = System.nanoTime();
    }
    
    public void start()
    {
        startExecTime = System.nanoTime();
    }
    
    protected void stop()
    {
        endExecTime = System.nanoTime();
    }

    public String getCommand()
    {
        return command;
    }

    public long getInQueueTime()
    {
        return startExecTime - queueTime;
    }

    public long getExecTime()
    {
        return endExecTime - startExecTime;
    }
    
    
}
