package com.inet.pool;

import java.util.EventObject;

/**
 * Event that a <code>TAFConnection</code> sends to its <code>FailoverListener</code>s.
 */
public class FailoverEvent extends EventObject {

    /** A broken connection was detected; the failover begins. */
    public static final int FO_BEGIN = 1;

    /** The connection and its statements were restored. */
    public static final int FO_END = 2;

    /** An attempt to reconnect failed. */
    public static final int FO_ERROR = 3;

    private final int type;

    private final Exception exception;

    /**
     * Constructs an event of the given type without an exception.
     */
    public FailoverEvent(Object source, int type) {
        // EventObject throws IllegalArgumentException for a null source.
        super(source);
        // The type is not checked; any int is kept and returned by getType.
        this.type = type;
        this.exception = null;
    }

    /**
     * Constructs an FO_ERROR event for the exception of a failed attempt.
     */
    public FailoverEvent(Object source, Exception exception) {
        super(source);
        this.type = FO_ERROR;
        // May be null; getException returns whatever was passed here.
        this.exception = exception;
    }

    /**
     * Returns FO_BEGIN, FO_END or FO_ERROR.
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the exception of a failed attempt, null for the other types.
     */
    public Exception getException() {
        return exception;
    }
}
