package com.inet.pool;

/**
 * Asks to reconnect again and again, waiting between the attempts, until a total time has passed.
 */
public class RetryFailoverListener implements FailoverListener {

    /**
     * Seconds after the begin of the failover in which attempts are made.
     */
    private final int totalTime;

    /**
     * Milliseconds to wait before the next attempt.
     */
    private final int waitTime;

    /**
     * The system time of the last FO_BEGIN, in milliseconds.
     */
    private long start;

    /**
     * @param totalTime
     *            seconds in which attempts are made (property totalTimeOfAttempts)
     * @param waitTime
     *            milliseconds between two attempts (property waitTimeToNextAttempt)
     */
    public RetryFailoverListener(int totalTime, int waitTime) {
        this.totalTime = totalTime;
        this.waitTime = waitTime;
    }

    public boolean handleFailoverEvent(FailoverEvent event) {
        switch (event.getType()) {
            case FailoverEvent.FO_BEGIN:
                // The clock starts here. Without a prior FO_BEGIN, start is 0 and the first
                // FO_ERROR gives up.
                start = System.currentTimeMillis();
                return true;
            case FailoverEvent.FO_ERROR:
                // Computed in long so the product cannot overflow. E.g. totalTime 30 with waitTime
                // 1000 tries about once a second for 30 seconds.
                if (System.currentTimeMillis() - start >= totalTime * 1000L) {
                    return false;
                }
                // The check comes before the wait, so the last attempt may start up to waitTime
                // after the total time.
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException ex) {
                    // Keeps the interrupt flag set and ends the failover.
                    Thread.currentThread().interrupt();
                    return false;
                }
                return true;
            default:
                // Covers FO_END and unknown types; the answer to FO_END is ignored.
                return true;
        }
    }
}
