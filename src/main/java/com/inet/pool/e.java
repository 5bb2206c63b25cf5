package com.inet.pool;

/**
 * A waiting-time entry of {@link PoolData#getWaitIndex(long, long)}.
 */
class e {

    /**
     * Peak count of busy connections up to the time of this entry.
     */
    int a;

    /**
     * Time of this entry, in milliseconds.
     */
    long b;
}
