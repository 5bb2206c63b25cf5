package com.inet.pool;

/**
 * A waiting-time entry of {@link PoolData#getWaitIndex(long, long)}.
 */
class WaitEntry {

    /**
     * Peak count of busy connections up to the time of this entry.
     */
    int maxBusy;

    /**
     * Time of this entry, in milliseconds.
     */
    long time;
}
