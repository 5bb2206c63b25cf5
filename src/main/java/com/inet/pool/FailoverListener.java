package com.inet.pool;

/**
 * Decides whether a <code>TAFConnection</code> reconnects after a communication link failure.
 */
public interface FailoverListener {

    /**
     * Called with FO_BEGIN when a broken connection was detected, with FO_ERROR after each failed
     * attempt and with FO_END after a successful reconnect.
     * 
     * @param event
     *            the failover event
     * @return true to (try again to) reconnect; the answer to FO_END is ignored
     */
    boolean handleFailoverEvent(FailoverEvent event);
}
