/*
 * Event that stores a message and uses the source slot for a Throwable, which getThrowable reads
 * back.
 */
package tv.tz.client.event;

public class ErrorEvent extends AppEvent {
    
    private static final long serialVersionUID = 3187913353338570585L;
    
    private final String message;
    
    public ErrorEvent(String message,Throwable t) {
        super(t);
        this.message = message;
    }

    /**
     * Leaves the message empty. getThrowable still casts whatever source was given, so it throws
     * ClassCastException unless that source is a Throwable.
     */
    public ErrorEvent(Object source) {
        super(source);
        this.message = "";
    }
    
    public String getMessage() {
        return message;
    }
    
    public Throwable getThrowable() {
        return (Throwable) source;
    }
}
