package com.inet.pool;

/**
 * A connection that reconnects through its <code>FailoverListener</code>s
 * when the link to the server breaks.
 */
public interface TAFConnection {

    /**
     * Adds a <code>FailoverListener</code> to this connection.
     */
    void addFailoverListener(FailoverListener listener);

    /**
     * Removes a <code>FailoverListener</code> from this connection.
     */
    void removeFailoverListener(FailoverListener listener);

    /**
     * Returns all registered <code>FailoverListener</code>s, null if none was added.
     */
    FailoverListener[] getFailoverListener();

    /**
     * Removes all registered <code>FailoverListener</code>s.
     */
    void removeAllFailoverListener();
}
